/*
 * Exercises the practice screen as opened from its topic list. It covers the tabs and pager, the
 * editors and their insert buttons, task checking with per-row marks and the success dialog, the
 * Result preview, the advert counter, and the way back to the topic. A CSS practice gets three
 * tabs and an HTML practice two, and in both the Result page sits at the pager's last position.
 * Several tests first use App.sql to rewrite a practice_script after App.start has installed the
 * database. That feeds the screen broken or partial task JSON.
 */
package com.dorlenex.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {
    /** The page of the pager at position, the fragment's own view. */
    private static View page(PracticeActivity practice, int position) {
        // Relies on the fragment adapter tagging each page "f" plus its item id. That id equals
        // the position as long as ids are not overridden.
        return practice.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void cssPracticeTabsEditorAndCheck() {
        // Practice 3 is a CSS practice in topic 2; its title goes to the action bar.
        PracticeActivity practice = App.openPractice(3);
        assertEquals("Text colour", practice.getSupportActionBar().getTitle().toString());
        TabLayout tabs = practice.findViewById(R.id.tabs);
        ViewPager2 pager = practice.findViewById(R.id.pager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("CSS", tabs.getTabAt(0).getText().toString());
        assertEquals("Result", tabs.getTabAt(2).getText().toString());
        // Selecting a tab moves the pager, and moving the pager selects the tab, so the two stay
        // linked both ways.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());

        View css = page(practice, 0);
        LinearLayout tasks = css.findViewById(R.id.task);
        assertEquals("Make the h1 heading red", text(tasks.getChildAt(0).findViewById(R.id.task_text)));
        EditText editor = css.findViewById(R.id.CSS);
        assertEquals("h1 {\n}\n", editor.getText().toString());
        View html = page(practice, 1);
        assertEquals("<h1>Title</h1>\n<p>Some text</p>", text(html.findViewById(R.id.HTML)));
        // On a CSS practice the HTML page shows the given markup and hides its check button, so
        // only the CSS page checks answers.
        assertEquals(View.GONE, html.findViewById(R.id.check).getVisibility());

        // With the caret after "h1 {" at offset 4, css1 inserts "{}" and leaves the caret between
        // the braces at 5. css2 then inserts ":" at 5 and moves the caret to 6. Reset brings back
        // the starting code.
        editor.setSelection(4);
        css.findViewById(R.id.css1).performClick();
        assertEquals("h1 {{}\n}\n", editor.getText().toString());
        assertEquals(5, editor.getSelectionStart());
        css.findViewById(R.id.css2).performClick();
        assertEquals("h1 {{:}\n}\n", editor.getText().toString());
        assertEquals(6, editor.getSelectionStart());
        css.findViewById(R.id.reset).performClick();
        assertEquals("h1 {\n}\n", editor.getText().toString());

        // The hint button opens a dialog whose message is the practice's hint text.
        css.findViewById(R.id.hint).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("Write color: red; between the braces of h1.", text(hint.findViewById(android.R.id.message)));
        hint.dismiss();

        // A matching answer turns the task's icon into ic_ok with a green tint, and shows a dialog
        // titled "Well done!".
        editor.setText("h1 {\n  color: red;\n}\n");
        css.findViewById(R.id.validate).performClick();
        ImageView icon = tasks.getChildAt(0).findViewById(R.id.task_icon);
        assertEquals(R.drawable.ic_ok, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(App.tint(R.color.green), icon.getColorFilter());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Well done!", text(ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)));
    }

    @Test
    public void htmlPracticeEditorTagsAndNext() {
        PracticeActivity practice = App.openPractice(1);
        TabLayout tabs = practice.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("HTML", tabs.getTabAt(0).getText().toString());
        View html = page(practice, 0);
        EditText editor = html.findViewById(R.id.HTML);
        // On an HTML practice the first page is an enabled HTML editor with the tips row visible.
        assertTrue(editor.isEnabled());
        assertEquals("<h1></h1>", editor.getText().toString());
        assertEquals(View.VISIBLE, html.findViewById(R.id.tips).getVisibility());
        LinearLayout tasks = html.findViewById(R.id.task);
        assertEquals("Write Hello in the h1 heading", text(tasks.getChildAt(0).findViewById(R.id.task_text)));

        // Same caret rule as for CSS: tag1 at offset 4 inserts "<>" and leaves the caret inside it
        // at 5.
        editor.setSelection(4);
        html.findViewById(R.id.tag1).performClick();
        assertEquals("<h1><></h1>", editor.getText().toString());
        assertEquals(5, editor.getSelectionStart());
        html.findViewById(R.id.reset).performClick();
        assertEquals("<h1></h1>", editor.getText().toString());
        assertTrue(html.findViewById(R.id.hint).isEnabled());

        // Spaces around Hello still pass, so the check does not demand the exact text.
        editor.setText("<h1> Hello </h1>");
        html.findViewById(R.id.validate).performClick();
        assertEquals(R.drawable.ic_ok, shadowOf(((ImageView) tasks.getChildAt(0).findViewById(R.id.task_icon)).getDrawable()).getCreatedFromResId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The page's own next button starts practice 2 and passes its type along.
        html.findViewById(R.id.next).performClick();
        Intent next = shadowOf(practice).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("pid", 0));
        assertEquals("HTML", next.getStringExtra("type"));
    }

    @Test
    public void wrongAnswerFailsItsRowAndShowsNoDialog() {
        View html = page(App.openPractice(2), 0);
        ((EditText) html.findViewById(R.id.HTML)).setText("<p>text</p><a>link</a>");
        html.findViewById(R.id.validate).performClick();
        LinearLayout tasks = html.findViewById(R.id.task);
        assertEquals(R.drawable.ic_ok, shadowOf(((ImageView) tasks.getChildAt(0).findViewById(R.id.task_icon)).getDrawable()).getCreatedFromResId());
        ImageView failed = tasks.getChildAt(1).findViewById(R.id.task_icon);
        assertEquals(R.drawable.ic_error, shadowOf(failed.getDrawable()).getCreatedFromResId());
        assertEquals(App.tint(R.color.red), failed.getColorFilter());
        assertNotNull(tasks.getChildAt(1).getAnimation());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void practiceWithoutHintOrReadableTasks() {
        App.start();
        // With a cut-off script, the task list holds a single row showing the R.string.JSON text,
        // and the hint button is disabled.
        App.sql("UPDATE practice SET practice_script = ? WHERE practice_id = 4", "{\"task\": [");
        View css = page(App.openPractice(4), 0);
        assertFalse(css.findViewById(R.id.hint).isEnabled());
        LinearLayout tasks = css.findViewById(R.id.task);
        assertEquals(1, tasks.getChildCount());
        assertEquals(App.context().getString(R.string.JSON), text(tasks.getChildAt(0)));
    }

    @Test
    public void taskMissingAFieldKeepsTheRowsBeforeItCheckable() {
        App.start();
        // Each script has one good task followed by one that lacks a field: "assert" in the CSS
        // script, "string" in the HTML one. The good row stays and is checked, while the bad one
        // is replaced by an R.string.JSON row. The doubled Java escapes reach the JSON as
        // backslashes before the dot and the brace.
        App.sql("UPDATE practice SET practice_script = ? WHERE practice_id = 4",
                "{\"task\":[{\"string\":\"Rule\",\"assert\":\"\\\\.note\\\\{\"},{\"string\":\"Bold\"}]}");
        App.sql("UPDATE practice SET practice_script = ? WHERE practice_id = 2",
                "{\"task\":[{\"string\":\"Paragraph\",\"assert\":\"<p>\"},{\"assert\":\"<a\"}]}");
        for (int id : new int[] {4, 2}) {
            View page = page(App.openPractice(id), 0);
            ((EditText) page.findViewById(id == 4 ? R.id.CSS : R.id.HTML)).setText(".note{}<p>");
            page.findViewById(R.id.validate).performClick();
            LinearLayout tasks = page.findViewById(R.id.task);
            assertEquals(2, tasks.getChildCount());
            assertEquals(R.drawable.ic_ok, shadowOf(((ImageView) tasks.getChildAt(0).findViewById(R.id.task_icon)).getDrawable()).getCreatedFromResId());
            assertEquals(App.context().getString(R.string.JSON), text(tasks.getChildAt(1)));
        }
    }

    private static String preview(PracticeActivity practice) {
        ViewPager2 pager = practice.findViewById(R.id.pager);
        // Switching to the last page, the Result tab, has the activity load the preview. The
        // shadow's last loadDataWithBaseURL call holds the page it built.
        pager.setCurrentItem(pager.getAdapter().getItemCount() - 1);
        return shadowOf((WebView) practice.findViewById(R.id.browser)).getLastLoadDataWithBaseURL().data;
    }

    private static boolean follow(WebView browser, String url) {
        // Calls the WebViewClient directly with a minimal main-frame GET request, since no link
        // can be tapped in the rendered page. The result tells whether the WebView was kept from
        // loading the URL.
        return shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    @Test
    public void resultTabPreviewsThePageAndHandsOnWebLinks() {
        PracticeActivity practice = App.openPractice(3);
        ((EditText) page(practice, 0).findViewById(R.id.CSS)).setText("h1{color:red}");
        // For a CSS practice the preview puts the CSS in a style element in the head and the
        // practice's HTML in the body.
        assertEquals("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Example</title><style>h1{color:red}</style>"
                + "</head><body><h1>Title</h1>\n<p>Some text</p></body></html>", preview(practice));
        WebView browser = practice.findViewById(R.id.browser);
        assertTrue(follow(browser, "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(App.context()).getNextStartedActivity().getDataString());
        assertFalse(follow(browser, "file:///android_asset/www/page.html"));

        practice = App.openPractice(1);
        String page = "<!DOCTYPE html><html><body><h1>Hello</h1></body></html>";
        ((EditText) page(practice, 0).findViewById(R.id.HTML)).setText(page);
        // For HTML practice 1, a full document typed by the user passes through to the preview
        // unchanged.
        assertEquals(page, preview(practice));
    }

    /** Passes the practice's tasks with answer and returns the success dialog. */
    private static AlertDialog complete(PracticeActivity practice, String answer) {
        View css = page(practice, 0);
        ((EditText) css.findViewById(R.id.CSS)).setText(answer);
        css.findViewById(R.id.validate).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void successMarksCompletedAndOffersTheNextPractice() {
        PracticeActivity practice = App.openPractice(3);
        AlertDialog dialog = complete(practice, "h1 { color: red; }");
        // Passing marks the practice completed, so its entry in topic 2's list gains the "~1"
        // suffix.
        assertTrue(new AppDatabaseHelper(App.context()).getPracticesByTopic(2).get(3).endsWith("~1"));
        // The positive button, "Next task", starts practice 4 with its title once the looper has
        // run.
        Button next = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Next task", next.getText().toString());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(practice).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("pid", 0));
        assertEquals("Classes", intent.getStringExtra("title"));

        PracticeActivity last = App.openPractice(5);
        // On practice 5, the last one, the page's next button is disabled. Its success dialog
        // hides the positive button and leaves only the negative one.
        assertFalse(page(last, 0).findViewById(R.id.next).isEnabled());
        dialog = complete(last, "div{text-align:center}");
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    private static Object ad(PracticeActivity practice) throws ReflectiveOperationException {
        // Reads the private interstitialAd field by reflection; a different object after a choice
        // counts as an advert shown.
        Field field = PracticeActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return field.get(practice);
    }

    @Test
    public void adShownOnFourthNextChoiceThenEveryThird() throws ReflectiveOperationException {
        PracticeActivity practice = App.openPractice(3);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(practice);
        StringBuilder shown = new StringBuilder();
        // Seven Next choices on one screen give "---A--A": an advert comes with the fourth choice
        // and then with every third one after it. After the seventh choice, "counterAd" stands at
        // 1.
        for (int choice = 1; choice <= 7; choice++) {
            Object before = ad(practice);
            complete(practice, "h1{color:red}").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shown.append(ad(practice) != before ? "A" : "-");
        }
        assertEquals("---A--A", shown.toString());
        assertEquals(1, prefs.getInt("counterAd", -1));

        // With "ads" true and the counter at 3, a further choice leaves the counter at 3, so that
        // flag stops the counting.
        prefs.edit().putBoolean("ads", true).putInt("counterAd", 3).apply();
        practice = App.openPractice(3);
        complete(practice, "h1{color:red}").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt("counterAd", -1));
    }

    /**
     * Both ways back must start TopicActivity for topic 2 with its title and also finish the
     * practice.
     */
    private static void assertTopicOpened(PracticeActivity practice) {
        Intent topic = shadowOf(practice).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(2, topic.getIntExtra("id", 0));
        assertEquals("CSS selectors", topic.getStringExtra("title"));
        assertTrue(practice.isFinishing());
    }

    @Test
    public void arrowAndBackReturnToThePracticesTopic() {
        PracticeActivity practice = App.openPractice(4);
        App.tapArrow(practice);
        assertTopicOpened(practice);
        practice = App.openPractice(4);
        practice.onBackPressed();
        assertTopicOpened(practice);
    }
}
