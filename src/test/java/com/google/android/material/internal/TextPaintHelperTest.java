/*
 * Tests TextPaintHelper under Robolectric: one test checks that a measured width is reused for
 * other strings until marked dirty. The other checks that applying a text appearance sets the
 * paint's size and notifies a delegate once, and that repeating it notifies nothing.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.material.resources.TextAppearance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextPaintHelperTest {
    /**
     * Counts the helper's callbacks so tests can assert how often each fired; it reports an empty
     * state and never claims a state change.
     */
    private static final class Delegate implements TextPaintHelper.TextDrawableDelegate {
        int redraws;
        int stateChanges;

        @Override
        public void onTextSizeChange() {
            redraws++;
        }

        @Override
        public boolean onStateChange(int[] state) {
            stateChanges++;
            return false;
        }

        @Override
        public int[] getState() {
            return new int[0];
        }
    }

    @Test
    public void widthIsKeptUntilMarkedDirty() {
        TextPaintHelper helper = new TextPaintHelper(null);
        float shortWidth = helper.getTextWidth("ab");
        assertEquals(helper.getTextPaint().measureText("ab"), shortWidth, 0f);
        // The width measured for "ab" comes back for "abcdef" as well, because the stored width
        // stays until the dirty flag is set.
        assertEquals(shortWidth, helper.getTextWidth("abcdef"), 0f);
        helper.setTextWidthDirty(true);
        float longWidth = helper.getTextWidth("abcdef");
        assertEquals(helper.getTextPaint().measureText("abcdef"), longWidth, 0f);
        assertTrue(longWidth > shortWidth);
    }

    @Test
    public void newAppearanceIsAppliedAndToldOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Delegate delegate = new Delegate();
        TextPaintHelper helper = new TextPaintHelper(delegate);
        TextAppearance appearance = new TextAppearance(context, android.R.style.TextAppearance_Large);
        helper.setTextAppearance(appearance, context);
        assertEquals(appearance.textSize, helper.getTextPaint().getTextSize(), 0f);
        assertEquals(1, delegate.redraws);
        assertEquals(1, delegate.stateChanges);
        // Applying the same appearance again must leave both counters at 1.
        helper.setTextAppearance(appearance, context);
        assertEquals(1, delegate.redraws);
        assertEquals(1, delegate.stateChanges);
    }
}
