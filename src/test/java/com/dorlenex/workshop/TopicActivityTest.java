/*
 * Checks the topic screen reached by tapping a tile on the main screen. It covers the title, the
 * up arrow, the practice rows with their type icon and completion mark, and where a row tap, the
 * arrow and Back lead. row builds a row straight from the list's adapter, so any position can be
 * inspected whether or not the ListView has laid it out.
 */
package com.dorlenex.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {
    private static View row(TopicActivity topic, int position) {
        ListView list = topic.findViewById(R.id.listPractice);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Leaving a topic must start MainActivity with exactly NEW_TASK and CLEAR_TASK, which rebuilds
     * the main screen on a fresh task, and must finish the topic screen.
     */
    private static void assertMainRestarted(TopicActivity topic) {
        Intent main = shadowOf(topic).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(topic.isFinishing());
    }

    @Test
    public void listsTheTopicsPracticesAndOpensOne() {
        // Tile index 1 is topic 2, whose two rows are practices 3 and 4.
        TopicActivity topic = App.openTopic(App.start(), 1);
        assertEquals("CSS selectors", topic.getSupportActionBar().getTitle().toString());
        assertTrue((topic.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ListView list = topic.findViewById(R.id.listPractice);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(topic, 0);
        assertEquals("Text colour", ((TextView) first.findViewById(R.id.list_text)).getText().toString());
        assertEquals(R.drawable.ic_css3, shadowOf(((ImageView) first.findViewById(R.id.task_type)).getDrawable()).getCreatedFromResId());

        // Tapping row 1 starts practice 4 with its id, title and type, and finishes the topic
        // screen.
        list.performItemClick(null, 1, 1);
        Intent practice = shadowOf(topic).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(4, practice.getIntExtra("pid", 0));
        assertEquals("Classes", practice.getStringExtra("title"));
        assertEquals("CSS", practice.getStringExtra("type"));
        assertTrue(topic.isFinishing());
    }

    @Test
    public void arrowAndBackRestartTheMainScreen() {
        TopicActivity topic = App.openTopic(App.start(), 0);
        App.tapArrow(topic);
        assertMainRestarted(topic);

        topic = App.openTopic(App.start(), 0);
        topic.onBackPressed();
        assertMainRestarted(topic);
    }

    @Test
    public void completionMarkIsGreenOnlyForACompletedPractice() {
        App.start();
        // The mark is set after the first install and before the topic is opened. Practice 1's
        // completion mark is then tinted green, while practice 2's carries the background colour.
        new AppDatabaseHelper(App.context()).markPracticeCompleted(1);
        TopicActivity topic = App.openTopic(App.start(), 0);
        assertEquals(R.drawable.ic_html5, shadowOf(((ImageView) row(topic, 0).findViewById(R.id.task_type)).getDrawable()).getCreatedFromResId());
        assertEquals(App.tint(R.color.green), ((ImageView) row(topic, 0).findViewById(R.id.list_completed)).getColorFilter());
        assertEquals(App.tint(R.color.background), ((ImageView) row(topic, 1).findViewById(R.id.list_completed)).getColorFilter());
    }
}
