package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

// Class to hold text related information
public class TextPaintHelper {

  /**
   * Shared paint used in calculateTextWidth() and handed out by getTextPaint(), so changes to it
   * affect the cached width.
   */
  @NonNull private final TextPaint a = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Font callback passed to the appearance; each call that is not skipped marks the width stale
   * and asks the delegate to redraw.
   */
  private final TextAppearanceFontCallback b =
      new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
          // A failed load still marks the width stale and notifies the delegate, the same as an
          // asynchronous success.
          d = true;
          TextDrawableDelegate delegate = e.get();
          if (delegate != null) {
            delegate.onTextSizeChange();
          }
        }

        @Override
        public void onFontRetrieved(@NonNull Typeface typeface, boolean fontResolvedSynchronously) {
          // Synchronous results skip this: setTextAppearance() marks the width stale and notifies
          // the delegate after the load call returns.
          if (fontResolvedSynchronously) {
            return;
          }
          d = true;
          TextDrawableDelegate delegate = e.get();
          if (delegate != null) {
            delegate.onTextSizeChange();
          }
        }
      };

  /**
   * Dirty flag for the cached width in c; starts true so getTextWidth() first measures.
   */
  private boolean d = true;
  /**
   * Held weakly so this holder does not keep its delegate alive; every use checks for null.
   */
  @NonNull private WeakReference<TextDrawableDelegate> e = new WeakReference<>(null);
  /**
   * Current appearance; null until setTextAppearance() is given a non-null one, and null again
   * after it is cleared.
   */
  @Nullable private TextAppearance f;
  /**
   * Cached width, valid only while d is false.
   */
  private float c;

  /** Interface to be notified when text state is changed. */
  public interface TextDrawableDelegate {
    void onTextSizeChange();

    boolean onStateChange(int[] state);

    int[] getState();
  }

  /**
   * The delegate may be null and is held weakly, so callbacks stop once it is collected.
   */
  public TextPaintHelper(@Nullable TextDrawableDelegate delegate) {
    setDelegate(delegate);
  }

  // Measures the given text with the current paint.
  private float calculateTextWidth(@Nullable CharSequence text) {
    // A null text measures as 0 width instead of failing.
    if (text == null) {
      return 0;
    }
    // Measures the whole text with the typeface and size currently set on a.
    return a.measureText(text, 0, text.length());
  }

  /**
   * The cache is not keyed by text, so callers must call setTextWidthDirty(true) on text changes;
   * otherwise the width of the previous text is returned.
   */
  public float getTextWidth(@NonNull String text) {
    if (!d) {
      return c;
    }
    c = calculateTextWidth(text);
    d = false;
    return c;
  }

  @Nullable
  public TextAppearance getTextAppearance() {
    return f;
  }

  @NonNull
  public TextPaint getTextPaint() {
    // This is the live paint, not a copy. Callers that change it must call setTextWidthDirty(true)
    // before getTextWidth() reflects the change.
    return a;
  }

  public void setDelegate(@Nullable TextDrawableDelegate delegate) {
    // Replaces the previous delegate; passing null stops all callbacks.
    e = new WeakReference<>(delegate);
  }

  public void setTextWidthDirty(boolean textDirty) {
    this.d = textDirty;
  }

  /**
   * Requires an appearance set through setTextAppearance(); f is null until then.
   */
  public void updateTextPaintDrawState(@NonNull Context context) {
    f.updateDrawState(context, a, b);
  }

  public void setTextAppearance(@Nullable TextAppearance appearance, @NonNull Context context) {
    // Setting the same appearance again does nothing, including no delegate callback.
    if (this.f != appearance) {
      this.f = appearance;
      if (appearance != null) {
        // Measure state is applied before draw state, and both use the same paint and callback.
        appearance.updateMeasureState(context, a, b);
        TextDrawableDelegate delegate = e.get();
        if (delegate != null) {
          // Copied before the second load call so that call sees the delegate's current drawable
          // state.
          a.drawableState = delegate.getState();
        }
        appearance.updateDrawState(context, a, b);
        // Only a non-null appearance marks the width stale; clearing the appearance keeps the
        // cached width.
        d = true;
      }
      // Runs for a null appearance too, so clearing the appearance still notifies the delegate.
      TextDrawableDelegate delegate = e.get();
      if (delegate != null) {
        delegate.onTextSizeChange();
        // The return value of onStateChange() is ignored.
        delegate.onStateChange(delegate.getState());
      }
    }
  }
}
