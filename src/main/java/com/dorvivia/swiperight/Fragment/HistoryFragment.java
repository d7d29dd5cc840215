/*
 * Builds a grid over UserData's likedProfiles list and keeps a static handle to its adapter. Code
 * outside the fragment can then call refreshHistory after changing that list. Each onCreateView
 * replaces the static adapter with a new one for the new view. A tap looks the profile up by
 * position in the same list and opens ProfileDetailActivity marked "history".
 */
package com.dorvivia.swiperight.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.Activity.ProfileDetailActivity;
import com.dorvivia.swiperight.Model.Profile;
import com.dorvivia.swiperight.Utils.EventTracker;
import com.dorvivia.swiperight.Utils.UserData;

import unnamed.ProfileAdapter;

/**
 * Grid of profiles already liked or passed, newest first. A tap opens the profile's detail, where
 * the swipe can be undone.
 */
public class HistoryFragment extends Fragment {
    /**
     * Static so refreshHistory can reach it without an instance. Null until the first onCreateView.
     */
    public static ProfileAdapter historyAdapter;
    GridView historyGrid;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Records in the saved state which tab this is.
        outState.putString("tab", "HistoryFragment");
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        historyGrid = (GridView) rootView.findViewById(R.id.history_grid);
        // The adapter is built over UserData's likedProfiles, the same list the click handler
        // indexes.
        historyAdapter = new ProfileAdapter(getActivity(), UserData.getInstance().likedProfiles);
        historyGrid.setAdapter(historyAdapter);
        historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is read from the list given to the adapter, so a tap maps to the
                // profile shown only while the list has not changed since the last refresh.
                Profile profile = UserData.getInstance().likedProfiles.get(position);
                Intent detailIntent = new Intent(getActivity(), ProfileDetailActivity.class);
                detailIntent.putExtra("item_id", profile.id);
                detailIntent.putExtra("profile_type", "history");
                startActivity(detailIntent);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume. ProfileListActivity also calls onResume when this tab is
        // selected, so the grid is current whenever it comes into view.
        refreshHistory();
        EventTracker.trackScreen("History");
    }

    /**
     * Callable before any view exists, e.g. from UserData.addLikedProfile.
     */
    public static void refreshHistory() {
        // Does nothing when no view exists yet, since the next onCreateView builds a new adapter
        // from the current list anyway.
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }
}
