/*
 * Draws a home-screen widget showing a streak count and three day cells (two days ago, yesterday,
 * today) from values stored in the "diary_widget" shared preferences. onUpdate hands each widget
 * id to updateWidget, which reads the stored count and a JSON array of day statuses. Stored
 * statuses are used only when there are at least three and the third entry's day matches today's
 * day of month. Otherwise the cells are built from the system calendar, all unchecked, and the
 * streak shows 0. Each cell and the title get pending intents that open MainActivity.
 */
package com.teldabex.idiary.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.teldabex.idiary.MainActivity;
import com.teldabex.idiary.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiaryWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Builds a fresh RemoteViews each call and pushes it to the single widget id, so every cell,
     * label and click target must be set here on each update.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("diary_widget", Context.MODE_PRIVATE);
        int continuousDays = prefs.getInt("continuous_days", 0);
        String statusesJson = prefs.getString("day_statuses", "[]");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_diary);

        views.setTextViewText(R.id.continuousDays, String.valueOf(continuousDays));

        // Midnight of the current day
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long todayTimestamp = cal.getTimeInMillis();
        // Index order matches the cells: 0 is two days before today, 2 is today. Each value
        // becomes the selected_date extra for that cell's click.
        long[] timestamps = {
            todayTimestamp - 2L * 24 * 60 * 60 * 1000,
            todayTimestamp - 1L * 24 * 60 * 60 * 1000,
            todayTimestamp
        };
        // Only the day of month is kept for checking the stored statuses, so today on the 15th
        // accepts a third entry whose day is 15.
        int today = cal.get(Calendar.DAY_OF_MONTH);

        // Parse statuses and find matching views
        int[] dayAreaIds = {R.id.day0Area, R.id.day1Area, R.id.day2Area};
        int[] dayIds = {R.id.day0Background, R.id.day1Background, R.id.day2Background};
        int[] weekdayIds = {R.id.day0Weekday, R.id.day1Weekday, R.id.day2Weekday};
        int[] dateIds = {R.id.day0Date, R.id.day1Date, R.id.day2Date};
        boolean needFallback = false;
        try {
            JSONArray statusArray = new JSONArray(statusesJson);
            // For example, a two-entry array, or a third entry with day 14 while today is the
            // 15th, switches to the fallback. A non-object third entry throws and is caught below.
            if (statusArray.length() < 3 || (statusArray.getJSONObject(2).optInt("day", 0) != today)) {
                needFallback = true;
            }
            if (!needFallback) {
                // Length is at least three on this path, so this always covers exactly entries 0
                // to 2 and ignores any later ones.
                for (int index = 0; index < Math.min(statusArray.length(), 3); index++) {
                    JSONObject status = statusArray.getJSONObject(index);
                    boolean checked = status.optBoolean("checked", false);
                    String weekday = status.optString("weekday", "");
                    int day = status.optInt("day", 0);
                    // Missing fields default to an unchecked circle, an empty weekday and a day of
                    // 0.
                    views.setImageViewResource(dayIds[index], checked ? R.drawable.circle_check : R.drawable.circle_white);
                    views.setTextViewText(weekdayIds[index], weekday);
                    views.setTextViewText(dateIds[index], String.valueOf(day));
                }
            }
        } catch (Exception e) {
            // If statuses are invalid, treat as fallback
            needFallback = true;
        }
        if (needFallback) {
            // Fallback: Only show real three days with correct date/day, all unchecked
            DateFormat weekdayFormat = new SimpleDateFormat("E", Locale.getDefault());
            Calendar fallbackCal = Calendar.getInstance();
            // Fills from today (index 2) backwards, stepping the calendar back one day after each
            // cell. The "E" pattern gives the short weekday name in the device locale.
            for (int i = 2; i >= 0; i--) {
                String weekday = weekdayFormat.format(fallbackCal.getTime());
                int day = fallbackCal.get(Calendar.DAY_OF_MONTH);
                views.setImageViewResource(dayIds[i], R.drawable.circle_white);
                views.setTextViewText(weekdayIds[i], weekday);
                views.setTextViewText(dateIds[i], String.valueOf(day));
                fallbackCal.add(Calendar.DAY_OF_MONTH, -1);
            }
            // Replaces the stored streak count written earlier, since the stored data could not be
            // used.
            views.setTextViewText(R.id.continuousDays, "0");
        }

        // Set click listeners for each day
        for (int i = 0; i < 3; i++) {
            // Tapping today opens the home tab; the two earlier days open the calendar tab.
            boolean isToday = (i == 2);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("open_tab", isToday ? "home" : "calendar");
            intent.putExtra("selected_date", timestamps[i]);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request codes 0 to 2 keep each cell's PendingIntent separate. Intents that differ
            // only in extras would otherwise match, and FLAG_UPDATE_CURRENT would overwrite one
            // cell's date with another's.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, i, intent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(dayAreaIds[i], pendingIntent);
        }

        // Set click listener for the widget title
        Intent headerIntent = new Intent(context, MainActivity.class);
        headerIntent.putExtra("open_tab", "home");
        headerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 100 stays clear of the cells' codes 0 to 2, so the title's intent is not
        // merged with a cell's.
        PendingIntent headerPendingIntent = PendingIntent.getActivity(context, 100, headerIntent, 
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widgetTitle, headerPendingIntent);

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
