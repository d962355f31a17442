/*
 * Drives MainActivity under Robolectric and checks pop counting, label editing, sign-in,
 * leaderboard and achievement updates, and rewarded-ad effects through its views. The tests also
 * read the "popcat" SharedPreferences and the in-memory Play Games clients. Ad loads and sign-in
 * results arrive as work posted to the main looper, so the helpers drain it after each step that
 * starts such work. Timer tests combine real sleeps with looper draining, while the hold test
 * advances a paused clock in fixed steps. Sign-in goes through the activity-result path: clicking
 * connect starts a screen for result, and the test answers it with an intent whose "id" and
 * "displayName" extras form the account.
 */
package com.mp.popcatmeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume. idleMainLooper then runs the
     * posted RewardedAd.load answer, so the ad has loaded or failed, with its toast, before a test
     * acts.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        return activity;
    }

    /**
     * Tests seed the count under "pop" and the label under "popS" before start(), and read "pop"
     * back after a pop to check it was saved.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("popcat", Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the cat's current drawable was inflated from, so frames can be
     * compared with R.drawable constants.
     */
    private static int catFrame(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.cat)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sleeps in real time so that work scheduled off the main thread can fire, then runs whatever
     * it posted to the main looper; idling alone would not let wall-clock time pass.
     */
    private static void waitForTimers(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idleMainLooper();
    }

    /**
     * Advances the main looper clock in 5 ms steps, so 300 ms is 60 steps; a value that is not a
     * multiple of 5 is rounded up to the next step.
     */
    private static void holdFor(long millis) {
        for (long held = 0; held < millis; held += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    /**
     * GoogleSignIn builds the account only when the "id" extra is present; an intent without it
     * makes getSignedInAccountFromIntent fail with SIGN_IN_REQUIRED.
     */
    private static Intent account(String id) {
        return new Intent().putExtra("id", id).putExtra("displayName", "Player " + id);
    }

    /**
     * Must run after start(): it answers the screen that the connect click started for result with
     * the given code and intent, then drains the looper so the activity's handling has finished.
     */
    private static void signIn(MainActivity activity, Intent result, int resultCode) {
        activity.findViewById(R.id.connect).performClick();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, resultCode, result);
        idleMainLooper();
    }

    /**
     * Scores sit in a static map keyed by "playerId/leaderboardId", so a client built here for the
     * same id reads and writes the same entries as the activity's client. Games ignores the
     * activity argument, so null is accepted.
     */
    private static LeaderboardsClient leaderboard(String id) {
        GoogleSignInAccount player = GoogleSignIn.getSignedInAccountFromIntent(account(id)).getResult();
        return Games.getLeaderboardsClient(null, player);
    }

    /**
     * For a player with no entry the loaded data is null, so calling this before any score is
     * submitted throws NullPointerException.
     */
    private static long leaderboardScore(Activity activity, String id) {
        return leaderboard(id).loadCurrentPlayerLeaderboardScore(activity.getString(R.string.leaderboard_id),
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).getResult().get().getRawScore();
    }

    @Test
    public void startShowsSavedCountAndLabelUnderTheActionBarAndLoadsAds() {
        // commit() stores the values synchronously, so they are in place before start() reads
        // them.
        preferences().edit().putInt("pop", 41).putString("popS", "MEOW").commit();
        MainActivity activity = start();
        assertEquals("Popcat Meme", activity.getSupportActionBar().getTitle());
        assertEquals("POP 41", text(activity, R.id.scroreText));
        assertEquals("MEOW", text(activity, R.id.popE));
        // The AdView sets its text to "Ad" only inside loadAd, so this shows the banner was
        // requested.
        assertEquals("Ad", text(activity, R.id.adView));
        // The rewarded ad's answer is posted, and start() has already drained it, so the loaded-ad
        // toast is the latest one.
        assertEquals("Ad is ready to play.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popCountsSavesFloatsTheLabelSwitchesTheCatAndPlaysSounds() throws Exception {
        MainActivity activity = start();
        RelativeLayout labels = activity.findViewById(R.id.scroreLin);
        activity.findViewById(R.id.cat).performClick();
        assertEquals("POP 1", text(activity, R.id.scroreText));
        assertEquals(1, preferences().getInt("pop", 0));
        assertEquals("POP", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.cat1, catFrame(activity));
        // Reads the activity's private field by name; renaming that field breaks this lookup.
        SoundPool sounds = ReflectionHelpers.getField(activity, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.pop3));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.close1));
        // After 150 ms the cat shows its second frame. A further 700 ms, 850 ms in total, removes
        // the floating label and restores the first frame.
        waitForTimers(150);
        assertEquals(R.drawable.cat2, catFrame(activity));
        waitForTimers(700);
        assertEquals(0, labels.getChildCount());
        assertEquals(R.drawable.cat1, catFrame(activity));
    }

    @Test
    public void holdingTheCatPopsOnlyDuringFastTap() {
        // Frames wait for the clock, as on a device, and it moves in 5 ms steps so that a layout
        // pass is drawn before the next pop is due.
        ShadowChoreographer.setPaused(true);
        MainActivity activity = start();
        View cat = activity.findViewById(R.id.cat);
        // The view stays pressed through every holdFor below until it is released. Without fast
        // tap, 300 ms of holding leaves the count at 0.
        cat.setPressed(true);
        cat.performLongClick();
        holdFor(300);
        assertEquals("POP 0", text(activity, R.id.scroreText));

        // After fast tap starts, 100 ms of holding gives 1 pop and 200 ms gives 3. Releasing then
        // stops the count for the next 300 ms.
        activity.findViewById(R.id.tPop).performClick();
        cat.performLongClick();
        holdFor(100);
        assertEquals("POP 1", text(activity, R.id.scroreText));
        holdFor(100);
        assertEquals("POP 3", text(activity, R.id.scroreText));
        cat.setPressed(false);
        holdFor(300);
        assertEquals("POP 3", text(activity, R.id.scroreText));
    }

    @Test
    public void settingTogglesTheLabelEditor() {
        MainActivity activity = start();
        View editor = activity.findViewById(R.id.edit);
        activity.findViewById(R.id.setting).performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());
        activity.findViewById(R.id.setting).performClick();
        assertEquals(View.GONE, editor.getVisibility());
    }

    @Test
    public void savedLabelIsUsedAndKeptAndAnEmptyOneFallsBackToPop() {
        MainActivity activity = start();
        activity.findViewById(R.id.setting).performClick();
        ((EditText) activity.findViewById(R.id.popE)).setText("MEOW");
        // Saving also hides the editor again, and the next pop floats the new label.
        activity.findViewById(R.id.save).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.edit).getVisibility());
        activity.findViewById(R.id.cat).performClick();
        RelativeLayout labels = activity.findViewById(R.id.scroreLin);
        assertEquals("MEOW", ((TextView) labels.getChildAt(0)).getText().toString());

        // A second activity reads the same preferences, so the saved label shows there.
        MainActivity restarted = start();
        assertEquals("MEOW", text(restarted, R.id.popE));
        ((EditText) restarted.findViewById(R.id.popE)).setText("");
        restarted.findViewById(R.id.save).performClick();
        // After an empty label is saved, a fresh start shows "POP".
        assertEquals("POP", text(start(), R.id.popE));
    }

    @Test
    public void signInShowsTheGameButtonsAndWelcomesThePlayer() {
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.achievement).getVisibility());
        signIn(activity, account("ann"), Activity.RESULT_OK);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.achievement).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.leaderBoard).getVisibility());
        assertEquals("Welcome : Player ann", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInKeepsTheHigherOfTheLocalAndLeaderboardCounts() {
        preferences().edit().putInt("pop", 10).commit();
        MainActivity activity = start();
        // Bob's entry holds 500 against a local count of 10, and the higher value is shown after
        // sign-in.
        leaderboard("bob").submitScore(activity.getString(R.string.leaderboard_id), 500);
        signIn(activity, account("bob"), Activity.RESULT_OK);
        assertEquals("POP 500", text(activity, R.id.scroreText));

        // cid has no leaderboard entry yet.
        MainActivity other = start();
        // With no entry for cid, the local 10 stays and is submitted as cid's score.
        signIn(other, account("cid"), Activity.RESULT_OK);
        assertEquals("POP 10", text(other, R.id.scroreText));
        assertEquals(10, leaderboardScore(other, "cid"));
    }

    @Test
    public void signInWithoutAnAccountToastsTheErrorAndCancellingChangesNothing() {
        MainActivity activity = start();
        // A cancelled result adds no toast, so the latest toast is still the ad one.
        signIn(activity, account("eve"), Activity.RESULT_CANCELED);
        assertEquals("Ad is ready to play.", ShadowToast.getTextOfLatestToast());
        // An intent without an id makes the sign-in task fail with ApiException, whose name
        // appears in the toast; the game buttons stay hidden.
        signIn(activity, new Intent(), Activity.RESULT_OK);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ApiException"));
        assertEquals(View.GONE, activity.findViewById(R.id.achievement).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.leaderBoard).getVisibility());
    }

    @Test
    public void signedInPopIsSubmittedAndUnlocksTheAchievementShownOnItsScreen() {
        MainActivity activity = start();
        signIn(activity, account("dan"), Activity.RESULT_OK);
        activity.findViewById(R.id.cat).performClick();
        // One pop after sign-in submits 1 to dan's leaderboard entry.
        assertEquals(1, leaderboardScore(activity, "dan"));
        activity.findViewById(R.id.achievement).performClick();
        idleMainLooper();
        // The "unlocked" extra is a copy of dan's list at call time, so its first entry is the
        // achievement that the pop unlocked.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.getAction());
        assertEquals(activity.getString(R.string.achievement_id), screen.getStringArrayListExtra("unlocked").get(0));
    }

    @Test
    public void leaderboardButtonOpensTheLeaderboardsScreen() {
        MainActivity activity = start();
        signIn(activity, account("fay"), Activity.RESULT_OK);
        activity.findViewById(R.id.leaderBoard).performClick();
        idleMainLooper();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rewardAddsTwoHundredPopsAndLoadsTheNextAd() {
        MainActivity activity = start();
        // Each loaded ad pays its reward once, so the second click needs the next ad.
        // idleMainLooper delivers that ad's posted load before the second click.
        activity.findViewById(R.id.rPop).performClick();
        assertEquals("POP 200", text(activity, R.id.scroreText));
        idleMainLooper();
        activity.findViewById(R.id.rPop).performClick();
        assertEquals("POP 400", text(activity, R.id.scroreText));
    }

    @Test
    public void fastTapRewardCountsDown() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.tPop).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timer).getVisibility());
        // After 1300 ms of real time, the countdown shows 0:19.
        waitForTimers(1300);
        assertEquals("0:19", text(activity, R.id.timer));
    }

    @Test
    public void withoutNetworkTheAdFailsAndRewardsDoNothing() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, RewardedAd.load fails with "No network connection.", so neither
        // reward button changes the count or shows the timer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals("Can't load ad :No network connection.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rPop).performClick();
        activity.findViewById(R.id.tPop).performClick();
        assertEquals("POP 0", text(activity, R.id.scroreText));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.timer).getVisibility());
    }
}
