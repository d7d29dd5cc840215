/*
 * Exercises the Liker tab. Most tests sign in through openLiker, tap the like button and then
 * check UserData counters, views, toasts, alarms and the service starts that Robolectric records.
 * startedLikes empties that record, so calling it once before a click throws away earlier starts
 * and the next call sees only that click's. Services never run by themselves here: a test builds
 * one and feeds it a recorded intent through onStartCommand.
 */
package com.dorvivia.swiperight.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.Activity.ProfileListActivity;
import com.dorvivia.swiperight.Activity.SpecialOfferActivity;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.AppTestCase;
import com.dorvivia.swiperight.Model.Profile;
import com.dorvivia.swiperight.Utils.ApiManager;
import com.dorvivia.swiperight.Utils.GetProfilesService;
import com.dorvivia.swiperight.Utils.LikeProfileService;
import com.dorvivia.swiperight.Utils.NotificationAlarmReceiver;
import com.dorvivia.swiperight.Utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LikerTest extends AppTestCase {

    private static List<Intent> startedLikes() {
        List<Intent> likes = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop empties the record.
        // Starts of other services are dropped too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(LikeProfileService.class.getName())) {
                likes.add(intent);
            }
        }
        return likes;
    }

    private static void clickLike(ProfileListActivity activity) {
        activity.findViewById(R.id.like_button).performClick();
    }

    /** Job 4: the Liker tab fetches recs into the grid; the background service fetches again. */
    @Test
    public void likerFetchesProfilesIntoTheGrid() throws Exception {
        ProfileListActivity activity = openLiker("fb-token-alice").get();
        assertEquals(9, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("Like These 9", ((Button) activity.findViewById(R.id.like_button)).getText().toString());

        final String id = UserData.getInstance().profilesToShow.getFirst().id;
        // Calling onStartCommand by hand runs the background fetch. Each fetch that returns a
        // profile raises its count in PROFILE_COUNT_MAP, so a count of 2 proves a second fetch.
        Robolectric.buildService(GetProfilesService.class).create().get().onStartCommand(new Intent(), 0, 1);
        waitFor("the background fetch", () -> UserData.getInstance().PROFILE_COUNT_MAP.get(id) == 2);
    }

    @Test
    public void staleTokenReauthenticates() throws Exception {
        signIn("fb-token-bob");
        // Reauth counts as done once the stored token is no longer the planted "stale" one and no
        // auth is running.
        Callable<Boolean> reauthenticated = () -> !"stale".equals(AppController.getSessionManager().getTinderToken())
                && !UserData.getInstance().authInProgress;
        AppController.getSessionManager().addTinderToken("stale");
        ApiManager.getProfiles(null);
        waitFor("a new token", reauthenticated);
        assertTrue(AppController.getSessionManager().hasTinderToken());

        // Same check for the pass path, so both API calls must recover from a rejected token.
        AppController.getSessionManager().addTinderToken("stale");
        ApiManager.likePassProfile("p01", false);
        waitFor("a new token after the pass", reauthenticated);
    }

    @Test
    public void anAccountNotRegisteredWithTheServiceIsToldHowToSignUp() throws Exception {
        signIn("fb-token-erin");
        Robolectric.buildActivity(ProfileListActivity.class).setup();
        // Waits until four toasts in all have been shown; the last of them carries the sign-up
        // help.
        waitFor("the sign-up help", () -> ShadowToast.shownToastCount() == 4);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Make sure that you have already signed up for Tinder"));
        assertTrue(AppController.getSessionManager().hasTinderToken());
        // A token is kept, but the profile buffer stays empty.
        assertTrue(UserData.getInstance().retrievedProfiles.isEmpty());
    }

    /** Job 5: a batch is sent, moved to history and counted. */
    @Test
    public void likeBatchSendsAndCountsTheProfiles() throws Exception {
        ProfileListActivity activity = openLiker("fb-token-carol").get();
        List<Profile> shown = new ArrayList<>(UserData.getInstance().profilesToShow);
        // Discards the service starts made while the tab opened.
        startedLikes();

        clickLike(activity);

        // Trace: a batch of 9 from a quota of 250 leaves 250 − 9 = 241. That one batch also sets
        // the rate to 9 likes per second.
        assertEquals(9, UserData.getInstance().likeCount);
        assertEquals(241, UserData.getInstance().likesLeft);
        assertEquals("241", ((TextView) activity.findViewById(R.id.like_quota)).getText().toString());
        assertEquals("9 likes/sec", ((TextView) activity.findViewById(R.id.likes_per_sec)).getText().toString());
        // The first shown profile is expected as the last entry of likedProfiles, already marked
        // processed.
        assertEquals(shown.get(0).id, UserData.getInstance().likedProfiles.getLast().id);
        assertTrue(UserData.getInstance().likedProfiles.getLast().processed);
        List<Intent> likes = startedLikes();
        assertEquals(9, likes.size());
        // One service start per profile, in display order, each carrying the profile id as the
        // "id" extra.
        assertEquals(shown.get(0).id, likes.get(0).getStringExtra("id"));

        for (Intent like : likes) {
            Robolectric.buildService(LikeProfileService.class).create().get().onStartCommand(like, 0, 1);
        }
        // The answers are done once no profile of the batch is left in PROFILE_COUNT_MAP.
        waitFor("the API's answers", () -> shown.stream().noneMatch(p -> UserData.getInstance().PROFILE_COUNT_MAP.containsKey(p.id)));
        assertTrue(UserData.getInstance().likesRemaining < 100);
    }

    @Test
    public void reachingTheQuotaStartsTheRefillClock() throws Exception {
        ProfileListActivity activity = openLiker("fb-token-bob").get();
        // 5 likes left is fewer than a batch of 9, so this click hits the quota.
        UserData.getInstance().likesLeft = 5;
        long before = System.currentTimeMillis();

        clickLike(activity);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You're out of likes! 250 likes will be refilled in 60 minutes."));
        assertEquals(0, UserData.getInstance().likesLeft);
        assertTrue(UserData.getInstance().hitQuotaTime >= before);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The refill alarm must be at least 60 × 60 × 1000 = 3,600,000 ms after the click.
        assertTrue(alarm.getTriggerAtMs() >= before + 60 * 60 * 1000);
        assertEquals(NotificationAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noLikesLeftBlocksWithTheMinutesToWait() throws Exception {
        ProfileListActivity activity = openLiker("fb-token-alice").get();
        UserData.getInstance().likesLeft = 0;
        // Trace: the quota was hit 10 minutes 1 second ago, which leaves 49 min 59 s. The toast
        // shows 49, so part minutes are dropped.
        UserData.getInstance().hitQuotaTime = System.currentTimeMillis() - 10 * 60 * 1000 - 1000;

        clickLike(activity);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You're out of likes! 250 likes will be refilled in 49 minutes."));
        // A blocked click leaves the batch on screen and counts nothing.
        assertEquals(9, UserData.getInstance().profilesToShow.size());
        assertEquals(0, UserData.getInstance().likeCount);

        // 59 min 30 s ago leaves 30 s, so the toast switches to the "less than a minute" text.
        UserData.getInstance().hitQuotaTime = System.currentTimeMillis() - 59 * 60 * 1000 - 30 * 1000;
        clickLike(activity);
        assertEquals("You're out of likes for now! Your 250 likes will be refilled in less than a minute.", ShadowToast.getTextOfLatestToast());

        // Ultimate mode has no quota: the batch goes through, nothing is charged or counted.
        UserData.getInstance().ultimateMode = true;
        // Nothing about this click may add a toast.
        int toasts = ShadowToast.shownToastCount();
        clickLike(activity);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(9, UserData.getInstance().likedProfiles.size());
        assertEquals(0, UserData.getInstance().likesLeft);
        assertEquals(0, UserData.getInstance().likeCount);
    }

    /** The rate is batches per second times the batch size; it falls to 0 after five idle seconds. */
    @Test
    public void quickBatchesRaiseTheRateUntilAPause() throws Exception {
        ProfileListActivity activity = openLiker("fb-token-carol").get();
        TextView rate = (TextView) activity.findViewById(R.id.likes_per_sec);
        // Two batches 100 ms apart: the rate must be at least 2 × 9 = 18 and a multiple of the
        // batch size, and it also becomes the recorded peak.
        clickLike(activity);
        Thread.sleep(100);
        clickLike(activity);

        int perSecond = Integer.parseInt(rate.getText().toString().replace(" likes/sec", ""));
        assertTrue(perSecond >= 18 && perSecond % 9 == 0);
        assertEquals(perSecond, UserData.getInstance().peakRate);
        // Five seconds of looper time with no click bring the shown rate back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("0 likes/sec", rate.getText().toString());
    }

    /** Job 6: a tap on a profile's mark turns it to pass, and the button counts it out. */
    @Test
    public void markingAProfileAsPassUpdatesTheButton() throws Exception {
        ProfileListActivity activity = openLiker("fb-token-alice").get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // getView with a null convertView builds a new row for profile 0. Clicking its mark
        // changes the shared profile, not only that one view.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.profile_mark).performClick();

        assertFalse(UserData.getInstance().profilesToShow.getFirst().shouldLike);
        assertEquals("Like These 8", ((Button) activity.findViewById(R.id.like_button)).getText().toString());
        startedLikes();
        clickLike(activity);
        // The passed profile still gets a service start, with shouldLike set to false.
        assertFalse(startedLikes().get(0).getBooleanExtra("shouldLike", true));
        // Only likes are counted: 9 − 1 passed = 8.
        assertEquals(8, UserData.getInstance().likeCount);
    }

    /** Job 7: the alarm posts the refill notification and credits the quota. */
    @Test
    public void refillAlarmNotifiesAndCreditsTheQuota() {
        // Trace: 3 + 250 = 253. The receiver also clears hitQuotaTime and saves the new count in
        // the preferences.
        UserData.getInstance().likesLeft = 3;
        UserData.getInstance().hitQuotaTime = 1000;
        new NotificationAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("You just got refilled with 250 likes!", shadowOf(notification).getContentText().toString());
        assertEquals(253, UserData.getInstance().likesLeft);
        assertEquals(0, UserData.getInstance().hitQuotaTime);
        assertEquals(253, UserData.getInstance().mPrefs.getInt(UserData.KEY_LIKES_LEFT, 0));
    }

    @Test
    public void anHourPastTheQuotaCreditsItOnResume() throws Exception {
        UserData.getInstance().likesLeft = 0;
        // 61 minutes is past the one-hour refill, so opening the tab credits 0 + 250 and clears
        // the quota time.
        UserData.getInstance().hitQuotaTime = System.currentTimeMillis() - 61 * 60 * 1000;
        ProfileListActivity activity = openLiker("fb-token-alice").get();
        assertEquals(250, UserData.getInstance().likesLeft);
        assertEquals(0, UserData.getInstance().hitQuotaTime);
        assertEquals("250", ((TextView) activity.findViewById(R.id.like_quota)).getText().toString());
    }

    /** Job 8: profiles seen four times count in the prompt; with the boost they go first, marked. */
    @Test
    public void profilesSeenFourTimesLikedYou() throws Exception {
        ProfileListActivity activity = openLiker("fb-token-bob").get();
        // Every profile of the first batch has been seen once. The loop fetches three more times
        // and waits each time until every count equals the fetch number, ending at 4.
        int recs = UserData.getInstance().PROFILE_COUNT_MAP.size();
        for (int fetch = 2; fetch <= 4; fetch++) {
            ApiManager.getProfiles(null);
            final int seen = fetch;
            waitFor("fetch " + fetch, () -> UserData.getInstance().PROFILE_COUNT_MAP.values().stream().allMatch(n -> n == seen));
        }
        TextView prompt = (TextView) activity.findViewById(R.id.upgradePrompt);
        // The prompt counts every profile that reached four sightings.
        assertEquals(recs + " people already liked you! Upgrade to see who!", prompt.getText().toString());

        // With the reciprocal-like boost, the next fetch puts the four-times profiles first and
        // flags them.
        UserData.getInstance().hasRecipLike = true;
        Profile buffered = UserData.getInstance().retrievedProfiles.getFirst();
        ApiManager.getProfiles(null);
        waitFor("the promotion", () -> UserData.getInstance().profilesToShow.getFirst().recipLike);
        // The promoted list has one entry per counted profile, and it includes the one that sat
        // first in the buffer.
        assertEquals(recs, UserData.getInstance().profilesToShow.size());
        assertTrue(UserData.getInstance().profilesToShow.stream().anyMatch(p -> p.id.equals(buffered.id)));
        assertEquals(UserData.getInstance().upgradePrompt, prompt.getText().toString());
    }

    /** A profile fetched again is kept once; its count stops at four, and one person reads as one. */
    @Test
    public void aProfileIsKeptOnceAndCountedUpToFour() {
        ProfileListActivity activity = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        for (int fetch = 0; fetch < 5; fetch++) {
            // The same id is added five times.
            UserData.getInstance().addProfile(new Profile("p01", "Marco", "1994-03-12", "http://127.0.0.1:8765/photo/p01.png"));
        }
        assertEquals(1, UserData.getInstance().retrievedProfiles.size());
        // The count stops at 4, not 5, and the buffer keeps a single copy.
        assertEquals(4, (int) UserData.getInstance().PROFILE_COUNT_MAP.get("p01"));
        // One counted profile gives the singular wording.
        assertEquals("1 person already liked you! Upgrade to see who!",
                ((TextView) activity.findViewById(R.id.upgradePrompt)).getText().toString());
    }

    /** Job 16: the 395th like click opens the special offer once. */
    @Test
    public void the395thClickOpensTheSpecialOffer() throws Exception {
        ProfileListActivity activity = openLiker("fb-token-alice").get();
        // 394 earlier clicks, so this click is the 395th.
        UserData.getInstance().offerCounter = 394;
        clickLike(activity);

        assertEquals(SpecialOfferActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The stored counter becomes −1, which stops the offer from opening again.
        assertEquals(-1, UserData.getInstance().mPrefs.getInt(UserData.KEY_OFFER_COUNTER, 0));
        // The click that opens the offer sends no batch.
        assertEquals(9, UserData.getInstance().profilesToShow.size());
    }

    /** Job 17: enough clicks show the interstitial instead of liking, unless ads are removed. */
    @Test
    public void interstitialTakesTheClickUnlessAdsAreRemoved() throws Exception {
        ProfileListActivity activity = openLiker("fb-token-carol").get();
        // At this counter value the click shows the interstitial instead: the counter resets to 0
        // and the batch stays.
        UserData.getInstance().likeCounter = 9;
        clickLike(activity);
        assertEquals(0, UserData.getInstance().likeCounter);
        assertEquals(9, UserData.getInstance().profilesToShow.size());

        UserData.getInstance().likeCounter = 9;
        // With ads removed, the same counter lets the click go through and all 9 profiles count as
        // likes.
        UserData.getInstance().hideAds = true;
        clickLike(activity);
        assertNotEquals(0, UserData.getInstance().likeCounter);
        assertEquals(9, UserData.getInstance().likeCount);
    }
}
