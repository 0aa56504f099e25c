/*
 * Tests the diary widget under Robolectric by storing a streak and day statuses in the
 * "diary_widget" preferences, placing a widget through the shadow AppWidgetManager, and reading
 * its cells and tap intents back through the WidgetLauncher helpers. Every test calls place first,
 * which overwrites both preference keys and creates a fresh widget, so the tests do not depend on
 * each other's stored values.
 */
package com.teldabex.idiary.widget;

import static com.teldabex.idiary.widget.WidgetLauncher.shown;
import static com.teldabex.idiary.widget.WidgetLauncher.shows;
import static com.teldabex.idiary.widget.WidgetLauncher.tap;
import static com.teldabex.idiary.widget.WidgetLauncher.text;
import static java.util.Calendar.DAY_OF_MONTH;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.teldabex.idiary.MainActivity;
import com.teldabex.idiary.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class DiaryWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * The day of the month when the test runs; the stored list puts it in the third entry, which
     * is the cell the fallback test expects to match today.
     */
    private final int today = Calendar.getInstance().get(DAY_OF_MONTH);
    /**
     * Single quotes keep the JSON readable and are turned into double quotes by place. Entry B has
     * no 'checked' key, so it is expected to draw white, and the fourth entry lies past the three
     * cells.
     */
    private final String stored = "[{'checked':true,'weekday':'A','day':1},{'weekday':'B','day':2},{'checked':true,'weekday':'C','day':" + today + "},{}]";

    private int place(String statuses) {
        // A null statuses value is passed to putString, which the SharedPreferences editor treats
        // as removing the key.
        app.getSharedPreferences("diary_widget", 0).edit().putInt("continuous_days", 5)
                .putString("day_statuses", statuses == null ? null : statuses.replace('\'', '"')).commit();
        return launcher.createWidget(DiaryWidgetProvider.class, R.layout.widget_diary);
    }

    @Test
    public void showsStoredStreakAndFirstThreeDays() {
        assertEquals("streak 5, A 1 circle_check, B 2 circle_white, C " + today + " circle_check", shows(launcher.getViewFor(place(stored))));
    }

    @Test
    public void fallsBackToLastThreeCalendarDays() {
        String calendar = "streak 0";
        // Running i from -2 to 0 builds the cells in widget order: the day before yesterday,
        // yesterday, then today, each with its weekday in the default locale's short form.
        for (int i = -2; i <= 0; i++) {
            Calendar day = Calendar.getInstance();
            day.add(DAY_OF_MONTH, i);
            calendar += ", " + new SimpleDateFormat("E").format(day.getTime()) + " " + day.get(DAY_OF_MONTH) + " circle_white";
        }
        // Cases in order: no key, a third day that is never today (for example 28 % 28 + 1 = 1),
        // only two entries, a non-object entry, and text that is not JSON. Each case is expected
        // to show streak 0 even though place stores 5.
        for (String statuses : new String[] {null, "[{},{},{'day':" + (today % 28 + 1) + "}]", "[{},{'day':" + today + "}]", "[{},{},1]", "x"}) {
            assertEquals(calendar, shows(launcher.getViewFor(place(statuses))));
        }
    }

    @Test
    public void dayCellOpensItsTabAndDate() throws Exception {
        View widget = launcher.getViewFor(place(stored));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and then parsing "yyyy-MM-dd" drops the time of day, giving today's local
        // midnight in milliseconds.
        long midnight = format.parse(format.format(Calendar.getInstance().getTime())).getTime();
        Intent first = tap(widget, "day0Area"), last = tap(widget, "day2Area");
        assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("calendar", first.getStringExtra("open_tab"));
        // The first cell is expected to carry the date two days back, at 86400000 ms per day.
        assertEquals(midnight - 2 * 86400000L, first.getLongExtra("selected_date", 0));
        assertEquals("home", last.getStringExtra("open_tab"));
        assertEquals(midnight, last.getLongExtra("selected_date", 0));
        assertEquals("home " + format.format(midnight), shown(last));
    }

    @Test
    public void titleOpensHome() {
        Intent intent = tap(launcher.getViewFor(place(stored)), "widgetTitle");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("home", intent.getStringExtra("open_tab"));
        // An intent with no extras should open the home tab; only the first word is compared
        // because the date part follows the clock.
        assertEquals("home", shown(new Intent(app, MainActivity.class)).split(" ")[0]);
    }

    @Test
    public void launcherUpdateRedrawsEveryWidget() {
        int first = place(stored), second = place(stored);
        // The streak changes only after both widgets are placed, so a 6 can appear only if the
        // update broadcast redraws them.
        app.getSharedPreferences("diary_widget", 0).edit().putInt("continuous_days", 6).commit();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {first, second}));
        // Running the main looper until it is idle delivers the queued broadcast before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6", text(launcher.getViewFor(first), "continuousDays"));
        assertEquals("6", text(launcher.getViewFor(second), "continuousDays"));
    }
}
