/* The app's entry that the widget opens; it shows only the tab and day it is asked for. */
package com.teldabex.idiary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String openTab = getIntent().getStringExtra("open_tab");
        TextView textView = new TextView(this);
        textView.setId(android.R.id.text1);
        textView.setText((openTab == null ? "home" : openTab) + " " + new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(getIntent().getLongExtra("selected_date", System.currentTimeMillis()))));
        setContentView(textView);
    }
}
