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
public class n_2Test {
    private static final class Delegate implements n_2.b_2 {
        int redraws;
        int stateChanges;

        @Override
        public void a() {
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
        n_2 helper = new n_2(null);
        float shortWidth = helper.f("ab");
        assertEquals(helper.e().measureText("ab"), shortWidth, 0f);
        assertEquals(shortWidth, helper.f("abcdef"), 0f);
        helper.i(true);
        float longWidth = helper.f("abcdef");
        assertEquals(helper.e().measureText("abcdef"), longWidth, 0f);
        assertTrue(longWidth > shortWidth);
    }

    @Test
    public void newAppearanceIsAppliedAndToldOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Delegate delegate = new Delegate();
        n_2 helper = new n_2(delegate);
        TextAppearance appearance = new TextAppearance(context, android.R.style.TextAppearance_Large);
        helper.h(appearance, context);
        assertEquals(appearance.textSize, helper.e().getTextSize(), 0f);
        assertEquals(1, delegate.redraws);
        assertEquals(1, delegate.stateChanges);
        helper.h(appearance, context);
        assertEquals(1, delegate.redraws);
        assertEquals(1, delegate.stateChanges);
    }
}
