/*
 * Drives the game's activity as a player would and checks what each action shows or stores. This
 * covers the intro and the tip on launch, difficulty and vibration kept across restarts, the menu,
 * about, times, pause and end overlays, pausing on leaving, sharing a best time, feedback mail,
 * the ad banner and interstitial, and the screen names sent to analytics. Each test starts through
 * AppTest, whose setup clears the Times and Settings singletons, so state does not carry from one
 * test to the next. Buttons are found by the text they show and then clicked, and the main looper
 * is run idle so that posted work is done before the checks.
 */
package com.lanriria.game.cleanit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.lanriria.game.cleanit.tools.AnalyticsTools;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CleanItTest extends AppTest {

	@Test
	public void firstLaunchShowsTheMenuAndTheIntro() {
		CleanIt activity = launch(LAUNCHER).get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());

		AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_name), shadowOf(intro).getTitle().toString());
		assertEquals(activity.getString(R.string.description_short), shadowOf(intro).getMessage().toString());
		// Dismissing the intro with its positive button leads to the about screen.
		intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.about).getVisibility());
	}

	@Test
	public void laterLaunchesShowTheWidgetTipUntilItIsTurnedOff() {
		CleanIt activity = launchAgain();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.tip), shadowOf(tip).getTitle().toString());
		((CheckBox) shadowOf(tip).getView().findViewById(R.id.dont_show)).setChecked(true);
		// Ticking the box is enough on its own, without dismissing the dialog; reset forgets the
		// latest dialog, so the null below means no new one was shown.
		ShadowAlertDialog.reset();

		launch(LAUNCHER);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void difficultyAndVibrationStayChosenAfterARestart() {
		ActivityController<CleanIt> controller = launch(LAUNCHER);
		CleanIt activity = controller.get();
		click(activity.findViewById(R.id.menu), R.string.hard);
		activity.findViewById(R.id.btn_vibrate).performClick();
		// The new activity has to rebuild the menu from the stored settings.
		controller.pause().stop().destroy();

		activity = launch(LAUNCHER).get();
		// The chosen difficulty's button gets the normal colour and the other two get the disabled
		// one.
		assertEquals(activity.getColor(R.color.btn), background(activity.findViewById(R.id.difficulty_hard)));
		assertEquals(activity.getColor(R.color.btn_disabled), background(activity.findViewById(R.id.difficulty_easy)));
		assertEquals(activity.getColor(R.color.btn_disabled), background(activity.findViewById(R.id.difficulty_medium)));
		FloatingActionButton vibrate = (FloatingActionButton) activity.findViewById(R.id.btn_vibrate);
		// Vibration is on by default, so the single click turned it off and the button is tinted
		// as no.
		assertEquals(activity.getColor(R.color.btn_no), vibrate.getBackgroundTintList().getDefaultColor());
		assertEquals(Difficulty.HARD, Settings.getInstance(activity).getDifficulty());
		assertFalse(Settings.getInstance(activity).getVibrate());
	}

	private static int background(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void turningVibrationOnBuzzesOnceAndNoVibratorHidesTheButton() {
		CleanIt activity = launchAgain();
		View button = activity.findViewById(R.id.btn_vibrate);
		Vibrator vibrator = activity.getSystemService(Vibrator.class);
		button.performClick();
		// Vibration starts on, so the first click turns it off without a buzz; the second click
		// turns it on, buzzes once and shows a toast.
		assertFalse(shadowOf(vibrator).isVibrating());
		button.performClick();
		assertTrue(Settings.getInstance(activity).getVibrate());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(activity.getString(R.string.vibrate), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getColor(R.color.btn), ((FloatingActionButton) button).getBackgroundTintList().getDefaultColor());

		shadowOf(vibrator).setHasVibrator(false);
		// Without a vibrator, the next launch hides the button.
		activity = launch(LAUNCHER).get();
		assertEquals(View.GONE, activity.findViewById(R.id.btn_vibrate).getVisibility());
	}

	@Test
	public void everyScreenOpensFromItsButtonAndBackLeadsHome() {
		CleanIt activity = launchAgain();
		View menu = activity.findViewById(R.id.menu);
		click(menu, R.string.about);
		assertShown(activity, R.id.about);
		// The about screen shows the long description.
		assertEquals(View.VISIBLE, find(activity.findViewById(R.id.about), activity.getString(R.string.description)).getVisibility());
		activity.onBackPressed();
		assertShown(activity, R.id.menu);

		click(menu, R.string.times);
		assertShown(activity, R.id.times);
		assertEquals(activity.getString(R.string.easy), text(activity.findViewById(R.id.times_title)));
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.timeList);
		// The times list has ten rows numbered up to 10., an empty slot shows --.--, and share
		// stays hidden when no time is saved.
		assertEquals(10, list.getChildCount());
		assertEquals("10.", text(list.getChildAt(9).findViewById(R.id.time_number)));
		assertEquals("--.--", text(list.getChildAt(0).findViewById(R.id.time_value)));
		assertEquals(View.GONE, activity.findViewById(R.id.times).findViewById(R.id.buttonShare).getVisibility());
		activity.onBackPressed();

		click(menu, R.string.clean_it);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.begin).getVisibility());
		// Starting the game hides the menu and shows the begin view.
		assertEquals(View.INVISIBLE, menu.getVisibility());
		activity.onBackPressed();
		// Back during a game pauses it instead of leaving.
		assertShown(activity, R.id.pause);
		assertEquals(activity.getString(R.string.paused), text(activity.findViewById(R.id.pause).findViewById(R.id.text)));

		activity.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exit_question), shadowOf(exit).getMessage().toString());
		// Back on the pause screen asks whether to exit; declining keeps the activity running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		click(activity.findViewById(R.id.pause), R.string.cancel);
		assertShown(activity, R.id.menu);
		activity.onBackPressed();
		// Back on the menu asks as well, and accepting finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	static void assertShown(CleanIt activity, int overlay) {
		for (int id : new int[] {R.id.menu, R.id.about, R.id.times, R.id.pause, R.id.cleaned}) {
			// Only the given overlay is visible and the other four are invisible; passing 0, which
			// is never a resource id, asserts that all five are hidden.
			assertEquals(id == overlay ? View.VISIBLE : View.INVISIBLE, activity.findViewById(id).getVisibility());
		}
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void theScreenSurvivesARotation() {
		ActivityController<CleanIt> controller = launch(LAUNCHER);
		click(controller.get().findViewById(R.id.menu), R.string.times);
		controller.recreate();
		// The overlay that was showing comes back after the activity is recreated.
		assertShown(controller.get(), R.id.times);
	}

	@Test
	public void leavingOrLosingFocusMidGamePausesAndATouchOnTheFogResumes() {
		ActivityController<CleanIt> controller = launch(LAUNCHER);
		CleanIt activity = controller.get();
		click(activity.findViewById(R.id.menu), R.string.clean_it);
		controller.pause();
		// Leaving the activity mid game puts up the pause overlay.
		assertShown(activity, R.id.pause);
		controller.resume();

		View window = activity.getWindow().getDecorView();
		touch(window, MotionEvent.ACTION_DOWN, 5, 5);
		touch(window, MotionEvent.ACTION_UP, 5, 5);
		// A tap on the window resumes the game, with no overlay showing and the menu still hidden.
		assertShown(activity, 0);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.menu).getVisibility());

		activity.onWindowFocusChanged(false);
		// Losing window focus pauses the game, just as leaving does.
		assertShown(activity, R.id.pause);
	}

	@Test
	public void sharingFromTheTimesSharesTheBestTimeWithTheStoreLink() throws Exception {
		installShareApp();
		CleanIt activity = launchAgain();
		Times.saveTime(12345, activity, Difficulty.EASY);
		Times.saveTime(23456, activity, Difficulty.EASY);
		click(activity.findViewById(R.id.menu), R.string.times);
		View times = activity.findViewById(R.id.times);
		LinearLayout list = (LinearLayout) times.findViewById(R.id.timeList);
		// Times are saved in milliseconds and shown in seconds to two places: 12345 shows as 12.35
		// sec and 23456 as 23.46 sec.
		assertEquals("12.35 sec", text(list.getChildAt(0).findViewById(R.id.time_value)));
		assertEquals("23.46 sec", text(list.getChildAt(1).findViewById(R.id.time_value)));
		assertEquals("--.--", text(list.getChildAt(2).findViewById(R.id.time_value)));
		// The last saved time is shown apart from the list.
		assertEquals("23.46 sec", text(times.findViewById(R.id.timeLast).findViewById(R.id.time_value)));

		click(times, R.string.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = shared.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text carries the best time with the game's name and difficulty, and ends with
		// the store link.
		assertTrue(text, text.contains(" 12.35 sec (Clean It EASY) "));
		assertTrue(text, text.endsWith(activity.getString(R.string.playstore_url)));
	}

	@Test
	public void feedbackWritesToTheFeedbackAddressOrSaysThatNoMailAppExists() throws Exception {
		CleanIt activity = launchAgain();
		click(activity.findViewById(R.id.menu), R.string.about);
		click(activity.findViewById(R.id.about), R.string.feedback);
		assertEquals(activity.getString(com.lanriria.android.R.string.lib_email_no_app), ShadowToast.getTextOfLatestToast());
		// Without a mail app only a toast appears, and no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		installMailApp();
		click(activity.findViewById(R.id.about), R.string.feedback);
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// With a mail app installed, the chooser wraps an email to the feedback address.
		assertEquals("mailto:games@studio.example;", email.getDataString());
	}

	@Test
	public void aLoadedBannerShowsOnEveryScreenButTheGame() {
		CleanIt activity = launchAgain();
		AdView banner = (AdView) activity.findViewById(R.id.adView);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		// The banner stays invisible until its listener hears that an ad has loaded.
		banner.getAdListener().onAdLoaded();
		assertEquals(View.VISIBLE, banner.getVisibility());
		click(activity.findViewById(R.id.menu), R.string.clean_it);
		// During the game the banner is hidden, and going back to the pause screen shows it again.
		assertEquals(View.INVISIBLE, banner.getVisibility());
		activity.onBackPressed();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// No ad-free purchase exists, so the ads stay.
		assertFalse(Settings.hasAdFree());
	}

	@Test
	public void aFailedInterstitialIsLoadedAgainAMinuteLaterAndAClosedOneAtOnce() throws Exception {
		CleanIt activity = launchAgain();
		InterstitialAd interstitial = (InterstitialAd) field(activity, "mInterstitialAd");
		// A load of the interstitial starts at launch.
		assertTrue(interstitial.isLoading());
		waitForTheFailedLoad(interstitial);
		// After a failed load nothing is retried by 30 seconds, but by 61 seconds a new load has
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(interstitial.isLoading());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(interstitial.isLoading());

		waitForTheFailedLoad(interstitial);
		// Closing an ad starts the next load at once, without the minute's wait.
		interstitial.getAdListener().onAdClosed();
		assertTrue(interstitial.isLoading());
	}

	/**
	 * No ad can load here: the SDK gives up after about a minute, on a time-out that its own thread
	 * posts to the main looper in real time. Time passes a second at a time, as on a device, until
	 * the load has failed (a few seconds of real time at most).
	 */
	private static void waitForTheFailedLoad(InterstitialAd interstitial) throws InterruptedException {
		// Gives up after five seconds of real time; the assertion below then fails if the ad is
		// still loading.
		long end = System.nanoTime() + 5000000000L;
		while (interstitial.isLoading() && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The short sleep gives the SDK's thread time to post its time-out to the looper.
			Thread.sleep(20);
		}
		assertFalse(interstitial.isLoading());
	}

	@Test
	public void screenViewsGoToTheTrackerOfAppTracker() throws Exception {
		CleanIt activity = launchAgain();
		// The tracker is read from the activity's private analytics field.
		Tracker tracker = ((AnalyticsTools) field(activity, "mAnalytics")).get(AnalyticsTools.Target.APP);
		assertEquals("UA-00000000-1", tracker.get("&tid"));
		click(activity.findViewById(R.id.menu), R.string.clean_it);
		// Each screen that is shown sets the tracker's screen name, read back through &cd: Game
		// when play starts, and Menu after cancelling from pause.
		assertEquals("Game", tracker.get("&cd"));
		activity.onBackPressed();
		click(activity.findViewById(R.id.pause), R.string.cancel);
		assertEquals("Menu", tracker.get("&cd"));
	}
}
