/*
 * Drives the main screen the way a user does. It checks that the topic tiles come from the
 * database two to a row, ordered by topic_order, and that each drawer item starts an outside
 * intent. pick opens the drawer, fires the item through the NavigationView menu, runs the looper
 * for a second so the drawer closes, and returns the intent the activity started. The last test
 * leaves a browser as the only target that resolves, so the rate item has to fall back to the
 * store's web page.
 */
package com.dorlenex.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.dorlenex.workshop";

    /**
     * Each row is a LinearLayout of tile views, and each tile holds its title in
     * R.id.content_title.
     */
    private static String tile(LinearLayout list, int row, int column) {
        return ((TextView) ((LinearLayout) list.getChildAt(row)).getChildAt(column).findViewById(R.id.content_title)).getText().toString();
    }

    @Test
    public void tilesShowTopicsTwoARowAndOpenTheTopic() {
        MainActivity main = App.start();
        LinearLayout list = main.findViewById(R.id.listTopic);
        // three topics: two rows, the odd last tile alone in the second
        assertEquals(2, list.getChildCount());
        assertEquals("HTML basics", tile(list, 0, 0));
        assertEquals("CSS selectors", tile(list, 0, 1));
        assertEquals("Layout", tile(list, 1, 0));
        assertEquals(1, ((LinearLayout) list.getChildAt(1)).getChildCount());
        ImageView icon = ((LinearLayout) list.getChildAt(0)).getChildAt(1).findViewById(R.id.content_icon);
        // The second tile's icon must come from R.drawable.topic_css, so each topic brings its own
        // image.
        assertEquals(R.drawable.topic_css, shadowOf(icon.getDrawable()).getCreatedFromResId());

        ((LinearLayout) list.getChildAt(0)).getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tapped tile passes its topic id and title as the "id" and "title" extras.
        assertEquals(TopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", 0));
        assertEquals("CSS selectors", intent.getStringExtra("title"));
    }

    @Test
    public void tilesFollowTopicOrderNotIds() {
        App.start();
        // Setting topic_order to 4 - topic_id gives ids 1, 2 and 3 the orders 3, 2 and 1, so the
        // tiles must come out reversed. The fresh start below rebuilds the screen from the changed
        // file.
        App.sql("UPDATE topic SET topic_order = 4 - topic_id");
        LinearLayout list = App.start().findViewById(R.id.listTopic);
        assertEquals("Layout", tile(list, 0, 0));
        assertEquals("CSS selectors", tile(list, 0, 1));
        assertEquals("HTML basics", tile(list, 1, 0));
    }

    /** Opens the drawer, picks the item through the NavigationView and returns what it started. */
    private static Intent pick(MainActivity main, int item) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer visible at once, so the assertion below
        // proves the pick closed it.
        drawer.openDrawer(Gravity.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Advances the main looper by one second of clock time so the queued close can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // lets the closing slide settle
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerItemsSendTheirIntentsAndCloseTheDrawer() {
        MainActivity main = App.start();
        // The feedback item sends a SENDTO mail intent, with the subject both in the mailto query
        // and in EXTRA_SUBJECT.
        Intent mail = pick(main, R.id.nav_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@codeshop.example?subject=Workshop-Feedback"), mail.getData());
        assertEquals("Workshop-Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The share item wraps a plain-text SEND that carries the store link inside a chooser
        // titled "Share via".
        Intent chooser = pick(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));

        // Rating, the developer's other apps and the website each start a VIEW intent whose data
        // string is asserted in turn.
        assertEquals("market://details?id=com.dorlenex.workshop", pick(main, R.id.nav_rate).getDataString());
        assertEquals("market://developer?id=codeshop.example", pick(main, R.id.nav_app).getDataString());
        assertEquals("https://codeshop.example", pick(main, R.id.nav_site).getDataString());
    }

    @Test
    public void rateFallsBackToTheWebWhenNoMarketTakesIt() {
        MainActivity main = App.start();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        // Registers a browser only for the web store URL and turns on activity checking, so a
        // started intent must resolve. The market link then finds no taker, and the rate item has
        // to start the web URL instead.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(main.getApplication()).checkActivities(true);

        assertEquals(STORE, pick(main, R.id.nav_rate).getDataString());
    }
}
