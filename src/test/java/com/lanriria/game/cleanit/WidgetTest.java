/*
 * Checks the home-screen widget through Robolectric's shadow AppWidgetManager: it shows the best
 * time of the chosen difficulty until a slower game is saved, then that game's time, and a tap on
 * it opens CleanIt with an intent that starts a game or returns to a paused one.
 */
package com.lanriria.game.cleanit;

import static com.lanriria.game.cleanit.CleanItTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTest {

	@Test
	public void showsTheBestTimeThenTheLastGamesTime() {
		Application app = RuntimeEnvironment.getApplication();
		// MEDIUM is chosen so the EASY time below must be ignored.
		Settings.setDifficulty(app, Difficulty.MEDIUM);
		Times.saveTime(4000, app, Difficulty.MEDIUM);
		Times.saveTime(9000, app, Difficulty.EASY);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(Widget.class, R.layout.widget);
		assertEquals(app.getString(R.string.best_time), text(widgets.getViewFor(id).findViewById(R.id.text)));
		// 4000 ms shows as 4.00, without a unit.
		assertEquals("4.00", text(widgets.getViewFor(id).findViewById(R.id.time)));

		// Slower than the best, so the widget is expected to switch to the last game's time once
		// the queued work runs.
		Times.saveTime(5000, app, Difficulty.MEDIUM);
		idle();
		assertEquals(app.getString(R.string.last_time), text(widgets.getViewFor(id).findViewById(R.id.text)));
		assertEquals("5.00", text(widgets.getViewFor(id).findViewById(R.id.time)));
	}

	@Test
	public void aTapStartsAGameOrKeepsThePausedOne() {
		ActivityController<CleanIt> controller = launch(LAUNCHER);
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		View widget = widgets.getViewFor(widgets.createWidget(Widget.class, R.layout.widget));
		widget.performClick();
		// The widget's tap intent, kept to launch CleanIt with below.
		Intent tap = shadowOf(app).getNextStartedActivity();
		// The first activity is torn down so the tap starts a fresh one.
		controller.pause().stop().destroy();

		controller = launch(tap);
		CleanIt activity = controller.get();
		CleanItTest.assertShown(activity, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.begin).getVisibility());

		activity.onBackPressed();
		// Delivered while paused, the same tap must keep the pause panel rather than begin anew.
		controller.newIntent(tap);
		CleanItTest.assertShown(activity, R.id.pause);
	}
}
