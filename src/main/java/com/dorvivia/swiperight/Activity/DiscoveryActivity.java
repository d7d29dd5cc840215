/*
 * Shows a screen for the user's discovery filters (gender, age range and distance), prefilled from
 * UserData and sent to the server through ApiManager when the save action is chosen. The activity
 * adds one DiscoveryFragment on first creation. The fragment publishes its spinner and two range
 * bars in static fields, and the static savePreferences reads them from the activity's options
 * handler, so saving works only while a fragment view exists. A failed prefill reports the
 * exception to Crashlytics and logs the user out.
 */
package com.dorvivia.swiperight.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.appfactory.swipely.R;
import com.crashlytics.android.Crashlytics;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.Utils.ApiManager;
import com.dorvivia.swiperight.Utils.RangeSeekBar;
import com.dorvivia.swiperight.Utils.UserData;

public class DiscoveryActivity extends FragmentActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);

        // The fragment manager restores the fragment itself after recreation, so adding it only
        // when there is no saved state avoids a second fragment stacked in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DiscoveryFragment())
                    .commit();
        }

        // Set back button in the action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
    }

    public static class DiscoveryFragment extends Fragment  {

        public DiscoveryFragment() {
        }

        /**
         * These are static so the static savePreferences can read them. They point at the views
         * of the most recently created fragment view, until that view is destroyed.
         */
        public static Spinner genderSpinner;
        public static RangeSeekBar ageFilterBar;
        public static RangeSeekBar distanceFilterBar;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_discovery, container, false);

            distanceFilterBar = (RangeSeekBar)rootView.findViewById(R.id.distanceFilterValue);
            ageFilterBar = (RangeSeekBar)rootView.findViewById(R.id.ageFilterValue);

            genderSpinner = (Spinner) rootView.findViewById(R.id.genderPrefSpinner);

            // A NullPointerException here, such as when UserData holds no user, is treated as a
            // broken session: it is reported and the user is logged out, yet the inflated view is
            // still returned.
            try {
                // The spinner position is the stored gender filter plus one, and savePreferences
                // subtracts the one again; a stored 0 selects position 1 and saves back as 0.
                setGenderSelection( UserData.getInstance().user.gender_filter + 1 );
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
                AppController.getSessionManager().logoutUser();
                e.printStackTrace();
            }

            // Distance is held only by the bar's upper thumb, while the age bar gets both thumbs,
            // from the stored minimum and maximum.
            try {
                distanceFilterBar.setSelectedMaxValue(UserData.getInstance().user.distance_filter);
                ageFilterBar.setSelectedMinValue(UserData.getInstance().user.age_filter_min);
                ageFilterBar.setSelectedMaxValue(UserData.getInstance().user.age_filter_max);
            } catch (Exception e) {
                Crashlytics.logException(e);
                AppController.getSessionManager().logoutUser();
                e.printStackTrace();
            }

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Released so the finished screen is not kept reachable, unless a newer view took over.
            if (genderSpinner == getView().findViewById(R.id.genderPrefSpinner)) {
                genderSpinner = null;
                ageFilterBar = null;
                distanceFilterBar = null;
            }
        }

        private void setGenderSelection(int i) {
            genderSpinner.setSelection(i);
        }

        /**
         * Reads the live widgets, so it requires a fragment view whose fields have not been
         * cleared by onDestroyView. Example: spinner position 2 sends gender filter 1, followed by
         * the age bar's two thumbs and the distance bar's upper thumb, each cut to an int.
         */
        public static void savePreferences() {

            int genderFilter = genderSpinner.getSelectedItemPosition() - 1;

            ApiManager.updatePreferences(genderFilter,
                    ageFilterBar.getSelectedMinValue().intValue(),
                    ageFilterBar.getSelectedMaxValue().intValue(),
                    distanceFilterBar.getSelectedMaxValue().intValue());
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as Back, save stores the filters and closes the screen, and any other item
        // goes to the superclass, whose answer is returned.
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // app icon in action bar clicked; go home
            onBackPressed();
        } else if (id == R.id.action_save_discovery) {
            DiscoveryFragment.savePreferences();
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_discovery, menu);
        return true;
    }
}
