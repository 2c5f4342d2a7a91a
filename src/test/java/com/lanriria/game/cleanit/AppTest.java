package com.lanriria.game.cleanit;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * What the app's tests share: a fresh process for each test, the launcher's start, a finger.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	/** The app's singletons outlive a Robolectric test; a new process starts without them. */
	@Before
	public void newProcess() throws Exception {
		// These names must match private statics in Times and Settings; a rename there fails only
		// here, at run time.
		for (String name : new String[] {"sTimesEasy", "sTimesMedium", "sTimesHard"}) {
			setStatic(Times.class, name, null);
		}
		setStatic(Settings.class, "sInstance", null);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static ActivityController<CleanIt> launch(Intent intent) {
		return Robolectric.buildActivity(CleanIt.class, intent).setup();
	}

	/** A launch after the first one, which has shown the intro. */
	static CleanIt launchAgain() {
		// The full lifecycle through destroy lets the first launch, with its intro, finish before
		// the second starts.
		launch(LAUNCHER).pause().stop().destroy();
		return launch(LAUNCHER).get();
	}

	/** Installs another app that shares plain text. */
	public static void installShareApp() throws Exception {
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("text/plain");
		installAppFor(send);
	}

	/** Installs another app that writes emails. */
	public static void installMailApp() throws Exception {
		IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
		mail.addDataScheme("mailto");
		installAppFor(mail);
	}

	private static void installAppFor(IntentFilter filter) throws Exception {
		// Implicit activity starts carry CATEGORY_DEFAULT, so a filter without it would match
		// nothing.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName app = new ComponentName("org.example.other", "org.example.other.Main");
		// Both installers use the same component; IfNotPresent lets a test call both.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	/** A private field of the app's, as the app holds it. */
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view of parent that shows the text, as a finger would. */
	static void click(View parent, int text) {
		// The first view in depth order showing the text is clicked, so a text shown twice hits
		// the first.
		View view = find(parent, parent.getContext().getString(text));
		if (view == null) {
			throw new AssertionError("no view shows " + parent.getContext().getString(text));
		}
		view.performClick();
		idle();
	}

	static View find(View view, String text) {
		// contentEquals also matches styled or other non-String CharSequences.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Screen screen(CleanIt activity) {
		return (Screen) ((ViewGroup) activity.findViewById(R.id.game)).getChildAt(0);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Rubs the whole fog in rows, as often as it takes to end the game, and waits for the result. */
	static void rubClean(CleanIt activity) throws InterruptedException {
		Screen screen = screen(activity);
		View cleaned = activity.findViewById(R.id.cleaned);
		// At most 8 passes, stopping once the cleaned overlay shows.
		for (int pass = 0; pass < 8 && cleaned.getVisibility() != View.VISIBLE; pass++) {
			// Odd passes start 10 px lower, so rows 20 px apart fill the previous pass's gaps:
			// y=0,20,40… then y=10,30,50….
			for (int y = pass % 2 * 10; y < screen.getHeight(); y += 20) {
				touch(screen, MotionEvent.ACTION_DOWN, 0, y);
				for (int x = 20; x <= screen.getWidth(); x += 20) {
					touch(screen, MotionEvent.ACTION_MOVE, x, y);
				}
				touch(screen, MotionEvent.ACTION_UP, screen.getWidth(), y);
			}
			// This waits up to 20 x 50 ms, about a second, of real time. Idle alone does not let
			// real time pass.
			for (int wait = 0; wait < 20 && cleaned.getVisibility() != View.VISIBLE; wait++) {
				Thread.sleep(50);
				idle();
			}
		}
	}
}
