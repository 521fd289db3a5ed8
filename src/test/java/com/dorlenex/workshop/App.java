package com.dorlenex.workshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: walks the app from its launcher the way a user does. */
final class App {
    private App() {
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the launcher, which installs or upgrades the database, and returns the main screen. */
    static MainActivity start() {
        // setup() runs the splash through create, start and resume. Its startActivity() intent is
        // recorded rather than launched and is then replayed into MainActivity.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Taps the topic tile at index and opens the topic screen that the tap asks for. */
    static TopicActivity openTopic(MainActivity main, int index) {
        // Tiles sit two per row, so index 2 means row 1, column 0.
        LinearLayout list = main.findViewById(R.id.listTopic);
        ((LinearLayout) list.getChildAt(index / 2)).getChildAt(index % 2).performClick();
        return Robolectric.buildActivity(TopicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens the practice with that id from its topic's list, as a user's tap does. */
    static PracticeActivity openPractice(int practiceId) {
        AppDatabaseHelper helper = new AppDatabaseHelper(context());
        MainActivity main = start();
        // This assumes topic ids are 1-based and match tile order, which holds only while
        // topic_order keeps topics in id order.
        TopicActivity topic = openTopic(main, helper.getTopicIdOfPractice(practiceId) - 1);
        ListView list = topic.findViewById(R.id.listPractice);
        int row = 0;
        // The row is found by title. A title not in the list makes getItemAtPosition() fail once
        // row passes the last item.
        while (!list.getItemAtPosition(row).equals(helper.getPracticeTitle(practiceId))) {
            row++;
        }
        // No row view is passed; both position and id are the row index.
        list.performItemClick(null, row, row);
        return launch(shadowOf(topic).getNextStartedActivity());
    }

    static PracticeActivity launch(Intent intent) {
        PracticeActivity practice = Robolectric.buildActivity(PracticeActivity.class, intent).setup().get();
        // Drains the main looper so work posted during setup runs before the test inspects the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return practice;
    }

    /** Taps the toolbar's back arrow. */
    static void tapArrow(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton child is clicked, not only the first.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** The tint that the app gives a mark of that colour. */
    static PorterDuffColorFilter tint(int color) {
        // color is a resource id and is resolved first. SRC_ATOP must match the app's tint, or
        // filter equality fails.
        return new PorterDuffColorFilter(ContextCompat.getColor(context(), color), PorterDuff.Mode.SRC_ATOP);
    }

    /** Runs SQL on the installed database file, as a changed or older install would hold it. */
    static void sql(String sql, Object... args) {
        String path = context().getDatabasePath(context().getString(R.string.database)).getPath();
        // Opens the file directly, bypassing the helper. Without OPEN_CREATE the file must already
        // exist, so App.start() has to run first.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        // Closed right away so the next helper or start sees the change.
        db.close();
    }
}
