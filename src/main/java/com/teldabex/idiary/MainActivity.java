/*
 * The app's entry that the widget opens: it shows the tab named by "open_tab" ("home" when absent)
 * and the day of "selected_date" (today when absent). The diary itself is not part of this project.
 */
package com.teldabex.idiary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String openTab = getIntent().getStringExtra("open_tab");
        long selectedDate = getIntent().getLongExtra("selected_date", System.currentTimeMillis());
        TextView textView = new TextView(this);
        textView.setId(android.R.id.text1);
        textView.setText((openTab == null ? "home" : openTab) + " "
                + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(selectedDate)));
        setContentView(textView);
    }
}
