/* The README's start, not a test: places, prints and taps the widget as the launcher would. */
package com.teldabex.idiary.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldabex.idiary.MainActivity;
import com.teldabex.idiary.R;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetLauncher {

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Every input is an optional system property, and values are stored as given, without the
        // quote swap the tests apply.
        String days = System.getProperty("continuous_days"), statuses = System.getProperty("day_statuses"), tap = System.getProperty("tap");
        if (days != null) app.getSharedPreferences("diary_widget", 0).edit().putInt("continuous_days", Integer.parseInt(days)).commit();
        if (statuses != null) app.getSharedPreferences("diary_widget", 0).edit().putString("day_statuses", statuses).commit();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(DiaryWidgetProvider.class, R.layout.widget_diary);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        System.out.println(shows(widget));
        // With no tap property, only the widget is printed.
        if (tap == null) return;
        Intent intent = tap(widget, tap);
        System.out.println("tap " + tap + ": open_tab=" + intent.getStringExtra("open_tab") + " selected_date="
                + (intent.hasExtra("selected_date") ? new Date(intent.getLongExtra("selected_date", 0)) : "none"));
        System.out.println("MainActivity shows: " + shown(intent));
    }

    static View view(View widget, String name) {
        // The id is looked up by name in the app package at runtime, so the name must match an id
        // in the widget layout.
        return widget.findViewById(widget.getResources().getIdentifier(name, "id", widget.getContext().getPackageName()));
    }

    static String text(View widget, String name) {
        return ((TextView) view(widget, name)).getText().toString();
    }

    static Intent tap(View widget, String name) {
        view(widget, name).performClick();
        // Clicking fires the cell's pending intent; getNextStartedActivity removes that intent
        // from the queue, so each tap returns its own intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String shown(Intent intent) {
        // setup takes the activity through creation and resume before its android.R.id.text1 label
        // is read.
        return ((TextView) Robolectric.buildActivity(MainActivity.class, intent).setup().get().findViewById(android.R.id.text1)).getText().toString();
    }

    /** The streak, then each cell as "weekday day circle". */
    static String shows(View widget) {
        String shown = "streak " + text(widget, "continuousDays");
        for (int i = 0; i < 3; i++) {
            // getCreatedFromResId gives the resource the background image was set from, and its
            // entry name (such as circle_check) is what shows prints.
            int circle = shadowOf(((ImageView) view(widget, "day" + i + "Background")).getDrawable()).getCreatedFromResId();
            shown += ", " + text(widget, "day" + i + "Weekday") + " " + text(widget, "day" + i + "Date") + " " + widget.getResources().getResourceEntryName(circle);
        }
        return shown;
    }
}
