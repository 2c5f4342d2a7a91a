/*
 * Home-screen widget that shows either the best or the last time for the difficulty currently
 * chosen in Settings, and launches CleanIt when tapped. System update requests go through onUpdate
 * and show the best time. The app's own broadcast with the update action arrives in onReceive with
 * no manager or ids, and shows the last time on every placed instance of this provider.
 */
package com.lanriria.game.cleanit;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class Widget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	                     int[] appWidgetIds) {
		update(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null) {
			String action = intent.getAction();

			// Only the app's own action is handled here; any other action goes to the base class,
			// which dispatches the system's widget update to onUpdate.
			if (WIDGET_UPDATE.equals(action)) {
				update(context, null, null);
			} else {
				super.onReceive(context, intent);
			}
		}
	}

	private void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (context != null) {
			// Without a manager the update was requested by the app itself, so show the last time
			boolean last = appWidgetManager == null;
			if (appWidgetManager == null) {
				appWidgetManager = AppWidgetManager.getInstance(context);
			}
			// When no ids were passed, looks up all ids of this provider, so one broadcast
			// refreshes every placed widget.
			if (appWidgetIds == null) {
				ComponentName widgetComponent = new ComponentName(context.getPackageName(), getClass().getName());
				appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
			}

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

			Uri.Builder uriBuilder = new Uri.Builder();
			// This query parameter marks the launched activity as opened from the widget.
			uriBuilder.appendQueryParameter(CleanIt.STARTED_FROM_WIDGET, "");

			Intent intent = new Intent(context, CleanIt.class);
			intent.setData(uriBuilder.build());

			views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0, intent, 0));

			Settings settings = Settings.getInstance(context);
			Difficulty difficulty = settings.getDifficulty();

			if (last) {
				views.setTextViewText(R.id.text, context.getString(R.string.last_time));
				views.setTextViewText(R.id.time, Times.getTimeText(Times.getLastTimeMillis(context, difficulty), null));
			} else {
				views.setTextViewText(R.id.text, context.getString(R.string.best_time));
				views.setTextViewText(R.id.time, Times.getTimeText(Times.getBestTimeMillis(context, difficulty), null));
			}

			// Pushes the same views to every id in a single call.
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		}
	}

	public final static String WIDGET_UPDATE = "update";
}
