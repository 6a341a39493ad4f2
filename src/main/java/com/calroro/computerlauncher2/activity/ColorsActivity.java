/*
 * Shows the colours of R.array.colors in a grid; ColorsAdapter handles the tap, and the activity
 * itself keeps no state.
 */
package com.calroro.computerlauncher2.activity;

import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.adapters.ColorsAdapter;

/**
 * Start-menu colour picker: a tap stores "color_pos" (ColorsAdapter) and closes; MainActivity
 * colours the start menu when it resumes.
 */
public class ColorsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colors);
        GridView gridView = findViewById(R.id.gv_colors);
        // The raw strings are passed unchanged; the adapter decides how each one is drawn and
        // stored.
        gridView.setAdapter(new ColorsAdapter(this, getResources().getStringArray(R.array.colors)));
    }
}
