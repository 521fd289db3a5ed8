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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {
    /** The page of the pager at position, the fragment's own view. */
    private static View page(PracticeActivity practice, int position) {
        return practice.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void cssPracticeTabsEditorAndCheck() {
        PracticeActivity practice = App.openPractice(3);
        assertEquals("Text colour", practice.getSupportActionBar().getTitle().toString());
        TabLayout tabs = practice.findViewById(R.id.tabs);
        ViewPager2 pager = practice.findViewById(R.id.pager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("CSS", tabs.getTabAt(0).getText().toString());
        assertEquals("Result", tabs.getTabAt(2).getText().toString());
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
        assertEquals(View.GONE, html.findViewById(R.id.check).getVisibility());

        editor.setSelection(4);
        css.findViewById(R.id.css1).performClick();
        assertEquals("h1 {{}\n}\n", editor.getText().toString());
        assertEquals(5, editor.getSelectionStart());
        css.findViewById(R.id.css2).performClick();
        assertEquals("h1 {{:}\n}\n", editor.getText().toString());
        assertEquals(6, editor.getSelectionStart());
        css.findViewById(R.id.reset).performClick();
        assertEquals("h1 {\n}\n", editor.getText().toString());

        css.findViewById(R.id.hint).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("Write color: red; between the braces of h1.", text(hint.findViewById(android.R.id.message)));
        hint.dismiss();

        editor.setText("h1 {\n  color: red;\n}\n");
        css.findViewById(R.id.validate).performClick();
        ImageView icon = tasks.getChildAt(0).findViewById(R.id.task_icon);
        assertEquals(R.drawable.ic_ok, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(tint(R.color.green), icon.getColorFilter());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Well done!", text(ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)));
    }

    private static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(ContextCompat.getColor(App.context(), color), PorterDuff.Mode.SRC_ATOP);
    }
}
