package com.dorvivia.swiperight;

import static org.junit.Assert.assertNotNull;

import com.dorvivia.swiperight.Activity.FacebookLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        FacebookLoginActivity a = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
        assertNotNull(a.findViewById(com.appfactory.swipely.R.id.notification));
    }
}
