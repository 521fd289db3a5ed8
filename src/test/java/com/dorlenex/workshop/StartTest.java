/*
 * Starts the app from the launch intent that the package manager gives, so the launcher is found
 * the way the system finds it. After setup, the database file exists, "db_ver" is 10, and the
 * launcher has finished after starting MainActivity. The main screen, built from that intent, must
 * show the three topic titles in order.
 */
package com.dorlenex.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start job: the launcher that the manifest names prepares the database and opens the topics. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherInstallsDatabaseAndOpensTopics() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertTrue(context.getDatabasePath(context.getString(R.string.database)).exists());
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(context).getInt("db_ver", 0));
        // The launcher finishes itself, so Back from the main screen does not return to it.
        assertTrue(splash.isFinishing());
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        LinearLayout list = main.findViewById(R.id.listTopic);
        List<String> tiles = new ArrayList<>();
        // Tiles are collected row by row and left to right within each row, so the list follows
        // reading order across the two-column grid.
        for (int row = 0; row < list.getChildCount(); row++) {
            LinearLayout tilesInRow = (LinearLayout) list.getChildAt(row);
            for (int i = 0; i < tilesInRow.getChildCount(); i++) {
                tiles.add(((TextView) tilesInRow.getChildAt(i).findViewById(R.id.content_title)).getText().toString());
            }
        }
        assertEquals(List.of("HTML basics", "CSS selectors", "Layout"), tiles);
    }
}
