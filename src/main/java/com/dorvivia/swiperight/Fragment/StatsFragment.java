/*
 * Lists the like statistics from the UserData singleton, rebuilt on every resume, followed by a
 * row that opens an email chooser. That last row is found by its exact text in both getView, for
 * styling, and onListItemClick, for the action, so its wording must change in all three places
 * together.
 */
package com.dorvivia.swiperight.Fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.Utils.EventTracker;
import com.dorvivia.swiperight.Utils.UserData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.analytics.Tracker;

public class StatsFragment extends ListFragment {
    /**
     * Backing list handed to the adapter; populateItems clears and refills it in place so the
     * adapter keeps seeing the same list.
     */
    List<String> items;
    ArrayAdapter<String> adapter;
    Tracker tracker;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", "StatsFragment");
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        items = new ArrayList<String>();

        tracker = AppController.getInstance().getTracker();
        tracker.setScreenName("Stats");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle in) {
        View rootView = inflater.inflate(R.layout.fragment_stats, null);

        // getView restyles each row and relies on simple_list_item_1 holding a TextView with the
        // id text1.
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setPadding(40, 60, 40, 60);
                text.setTypeface(Typeface.DEFAULT);
                text.setTextColor(Color.parseColor("#555555"));

                // Only the feedback row gets the red bold style.
                if (getItem(position).equals("Have questions or feedback? Email us!")) {
                    text.setTextColor(Color.parseColor("#f6514b"));
                    text.setTypeface(Typeface.DEFAULT_BOLD);
                }

                return view;
            }
        };
        setListAdapter(adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Sets a light grey divider 2 px high between rows.
        getListView().setDivider(new ColorDrawable(0xffe6e6e6));
        getListView().setDividerHeight(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        populateItems();
        EventTracker.trackScreen("Stats");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {
        super.onListItemClick(list, v, position, id);

        if (items.get(position).equals("Have questions or feedback? Email us!")) {
            EventTracker.track(tracker, true, "Stats", "Tapped email");

            // Get app version
            String version = "";
            // If the package lookup fails the version stays empty and the footer simply lacks it.
            try {
                version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that send email.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"team@feedback.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Tinder Liker Feedback");
            // The body opens with blank lines and a rule, then the app name, its version and the
            // Android release.
            i.putExtra(Intent.EXTRA_TEXT   , "\n\n_________________________________\n" + getResources().getString(R.string.app_name) + " " + version + " - Android " + android.os.Build.VERSION.RELEASE);
            startActivity(Intent.createChooser(i, "Send Email"));
        }
    }

    /**
     * Rebuilt from scratch each time so the figures match UserData when the tab resumes.
     */
    private void populateItems() {
        items.clear();

        NumberFormat nf = NumberFormat.getIntegerInstance();

        String s = "Liked: " + nf.format(UserData.getInstance().likeCount);
        items.add(s);

        s = "Peak likes / sec: " + UserData.getInstance().peakRate;
        items.add(s);

        s = "Likes refilled per period: " + UserData.getInstance().likeQuota;
        items.add(s);

        // The one-hour text is fixed and is not read from the refill period used by
        // ProfileListFragment.
        s = "Time for likes to refill: " + "1 hour";
        items.add(s);

        items.add("Have questions or feedback? Email us!");

        // Needed because the list was changed in place and the adapter doesn't see that on its
        // own.
        adapter.notifyDataSetChanged();
    }
}
