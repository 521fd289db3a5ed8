/*
 * Checks the helpers in SharedViewUtils: dp to px conversion, reading a background colour, summing
 * ancestor elevation, tint mode parsing, and the window-insets listener with its padding copy.
 * Each test builds plain views on the Robolectric application context.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SharedViewUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPxFollowsTheDensity() {
        // At xhdpi the density is 2, so 8 dp gives 16 px.
        assertEquals(16f, SharedViewUtils.dpToPx(context, 8), 0f);
    }

    @Test
    public void backgroundColourOnlyFromAColorDrawable() {
        View view = new View(context);
        // The result is null with no background and also for a GradientDrawable; only a
        // ColorDrawable yields its colour.
        assertNull(SharedViewUtils.getBackgroundColor(view));
        view.setBackground(new GradientDrawable());
        assertNull(SharedViewUtils.getBackgroundColor(view));
        view.setBackground(new ColorDrawable(Color.RED));
        assertEquals(Integer.valueOf(Color.RED), SharedViewUtils.getBackgroundColor(view));
    }

    @Test
    public void elevationAddsUpTheAncestorsOnly() {
        FrameLayout outer = new FrameLayout(context);
        FrameLayout inner = new FrameLayout(context);
        View view = new View(context);
        outer.setElevation(3);
        inner.setElevation(2);
        view.setElevation(5);
        outer.addView(inner);
        inner.addView(view);
        // The ancestors' elevations add up to 3 + 2 = 5.
        assertEquals(5f, SharedViewUtils.getParentAbsoluteElevation(view), 0f);
    }

    @Test
    public void tintModeValuesAndTheDefault() {
        // Each code is checked against the mode at the same index; in the last pair, DST is both
        // the expected mode and the default passed in.
        int[] values = {3, 5, 9, 14, 15, 16, 7};
        PorterDuff.Mode[] modes = {PorterDuff.Mode.SRC_OVER, PorterDuff.Mode.SRC_IN, PorterDuff.Mode.SRC_ATOP,
                PorterDuff.Mode.MULTIPLY, PorterDuff.Mode.SCREEN, PorterDuff.Mode.ADD, PorterDuff.Mode.DST};
        for (int i = 0; i < values.length; i++) {
            assertEquals(modes[i], SharedViewUtils.parseTintMode(values[i], PorterDuff.Mode.DST));
        }
    }

    @Test
    public void insetsListenerGetsAFreshCopyOfTheInitialPadding() {
        View view = new View(context);
        view.setPaddingRelative(1, 2, 3, 4);
        List<SharedViewUtils.RelativePadding> seen = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        // The listener records each padding it receives and then sets start to 99. Both calls
        // still see 1, so each call gets a new copy of the padding captured when the listener was
        // set.
        SharedViewUtils.doOnApplyWindowInsets(view, (v, insets, padding) -> {
            seen.add(padding);
            starts.add(padding.start);
            padding.start = 99;
            return insets;
        });
        // Set after registration, so the listener must not see these 9s.
        view.setPaddingRelative(9, 9, 9, 9);
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder().build();
        ViewCompat.dispatchApplyWindowInsets(view, insets);
        ViewCompat.dispatchApplyWindowInsets(view, insets);
        assertEquals(2, seen.size());
        assertNotSame(seen.get(0), seen.get(1));
        assertEquals(List.of(1, 1), starts);
        // The other sides also keep their values from registration: 2, 3 and 4.
        SharedViewUtils.RelativePadding padding = seen.get(1);
        assertEquals(2, padding.top);
        assertEquals(3, padding.end);
        assertEquals(4, padding.bottom);
    }
}
