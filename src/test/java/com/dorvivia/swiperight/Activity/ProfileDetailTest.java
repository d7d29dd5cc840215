/*
 * Robolectric tests of the profile detail screen, opened from the main grid and from History. They
 * check the detail fields, the photo pager size and the ad banner, then the undo flow. With
 * hasUndo the button flips shouldLike, starts a service that resends the choice and finishes the
 * screen; without it only a toast shows. One test also rebuilds UserData to check that swiped
 * profiles and their flipped flags come back.
 */
package com.dorvivia.swiperight.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.AppTestCase;
import com.dorvivia.swiperight.Model.Profile;
import com.dorvivia.swiperight.Utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProfileDetailTest extends AppTestCase {

    /**
     * Reads a TextView's text by id, for comparison against profile fields.
     */
    private static String text(ProfileDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Job 9: a grid tap opens the profile with its photos, details and the banner. */
    @Test
    public void gridTapOpensTheProfileDetail() throws Exception {
        ProfileListActivity main = openLiker("fb-token-alice").get();
        // The first profile to show is the one a grid tap at position 0 opens.
        Profile profile = UserData.getInstance().profilesToShow.getFirst();
        ((GridView) main.findViewById(R.id.gridView)).performItemClick(null, 0, 0);

        Intent intent = nextStartedActivity();
        // The intent identifies the profile only by item_id, which the detail screen looks up.
        assertEquals(profile.id, intent.getStringExtra("item_id"));
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().get();
        assertEquals(profile.getNameAndAge(), text(detail, R.id.profile_detail));
        // Distance and last-active time vary, so only their fixed wording is checked.
        assertTrue(text(detail, R.id.distance).endsWith(" miles away"));
        assertTrue(text(detail, R.id.last_active).startsWith("Active "));
        assertEquals(profile.bio, text(detail, R.id.bio));
        // A profile opened from the main grid has its undo button hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.undo_button).getVisibility());
        // The pager holds one page per photo URL, as ProfilePhotoAdapter.getCount returns.
        assertEquals(profile.photos.size(), ((ViewPager) detail.findViewById(R.id.image_pager)).getAdapter().getCount());
        ViewGroup ad = (ViewGroup) detail.getSupportFragmentManager().findFragmentById(R.id.ad_fragment).getView();
        // The ad fragment's first child must be the same AdView the activity exposes.
        assertSame(detail.getAdView(), ad.getChildAt(0));
    }

    @Test
    public void noBannerOnceAdsAreRemoved() {
        // With hideAds set, the activity creates no ad view, even when the item id matches no
        // profile.
        UserData.getInstance().hideAds = true;
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class,
                new Intent().putExtra("item_id", "none").putExtra("profile_type", "profile")).setup().get();
        assertNull(detail.getAdView());
    }

    /** Job 10: History lists the swiped batch, kept across a restart; undo flips and resends. */
    @Test
    public void historyKeepsSwipedProfilesAndUndoFlipsThem() throws Exception {
        ActivityController<ProfileListActivity> main = openLiker("fb-token-carol");
        main.get().findViewById(R.id.like_button).performClick();
        // Tab 1 is History; after one like press it holds the nine processed profiles.
        GridView history = (GridView) tab(main.get(), 1).getView().findViewById(R.id.history_grid);
        assertEquals(9, history.getAdapter().getCount());
        Profile liked = UserData.getInstance().likedProfiles.getFirst();

        history.performItemClick(null, 0, 0);
        Intent intent = nextStartedActivity();
        assertEquals(liked.id, intent.getStringExtra("item_id"));
        // hasUndo is set before the detail screen is built.
        UserData.getInstance().hasUndo = true;
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.likeDetailStatus).getVisibility());
        Button undo = (Button) detail.findViewById(R.id.undo_button);
        // The label names the opposite of the current choice, so a liked profile offers Undo and
        // Pass.
        assertEquals("Undo and Pass", undo.getText().toString());
        // Drains services started earlier, so the next one read is the resend caused by undo.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        undo.performClick();
        assertFalse(liked.shouldLike);
        // Undo starts a service carrying the profile id and the new shouldLike value.
        Intent resend = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(liked.id, resend.getStringExtra("id"));
        assertFalse(resend.getBooleanExtra("shouldLike", true));
        assertTrue(detail.isFinishing());

        // The main screen is paused before UserData is rebuilt; the reload must give back all nine
        // profiles, with processed set and the flipped flag.
        main.pause();
        restartUserData();
        assertEquals(9, UserData.getInstance().likedProfiles.size());
        // LIKED_PROFILE_MAP is keyed by profile id.
        Profile restored = UserData.getInstance().LIKED_PROFILE_MAP.get(liked.id);
        assertTrue(restored.processed);
        assertFalse(restored.shouldLike);
    }

    @Test
    public void undoWithoutTheBoostOnlyToasts() {
        // A new Profile starts with shouldLike false here, so this passed profile offers Undo and
        // Like.
        Profile passed = new Profile("p40", "Zoe", "1990-01-01", "http://127.0.0.1:8765/photo/p40.png");
        UserData.getInstance().addLikedProfile(passed);
        // Profile type history opens the screen as from the History tab, where the undo button is
        // shown.
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class,
                new Intent().putExtra("item_id", "p40").putExtra("profile_type", "history")).setup().get();
        Button undo = (Button) detail.findViewById(R.id.undo_button);
        assertEquals("Undo and Like", undo.getText().toString());
        undo.performClick();
        // Without hasUndo the tap only shows a toast: the flag stays false and the screen stays
        // open.
        assertEquals("Please enable this feature in the Boosts tab", ShadowToast.getTextOfLatestToast());
        assertFalse(passed.shouldLike);
        assertFalse(detail.isFinishing());
    }
}
