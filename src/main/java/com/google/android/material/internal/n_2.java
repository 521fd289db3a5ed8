package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

// Class to hold text related information
public class n_2 {

  /**
   * Shared paint used both for measuring in c() and handed out by e(), so changes made through e()
   * affect the cached width.
   */
  @NonNull private final TextPaint a = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Font callback passed to the appearance; each call that is not skipped marks the width stale
   * and asks the delegate to redraw.
   */
  private final com.google.android.material.resources.TextAppearanceFontCallback b =
      new com.google.android.material.resources.TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
          d = true;
          b_2 delegate = e.get();
          if (delegate != null) {
            delegate.a();
          }
        }

        @Override
        public void onFontRetrieved(@NonNull Typeface typeface, boolean fontResolvedSynchronously) {
          // Synchronous results are skipped because h() already marks the width stale and notifies
          // the delegate after the load call returns.
          if (fontResolvedSynchronously) {
            return;
          }
          d = true;
          b_2 delegate = e.get();
          if (delegate != null) {
            delegate.a();
          }
        }
      };

  /**
   * Dirty flag for the cached width in c; starts true so the first f() call always measures.
   */
  private boolean d = true;
  /**
   * Held weakly so this holder does not keep its delegate alive; every use checks for null.
   */
  @NonNull private WeakReference<b_2> e = new WeakReference<>(null);
  @Nullable private com.google.android.material.resources.TextAppearance f;
  private float c;

  /** Interface to be notified when text state is changed. */
  public interface b_2 {
    void a();

    boolean onStateChange(int[] state);

    int[] getState();
  }

  public n_2(@Nullable b_2 delegate) {
    g(delegate);
  }

  // Measures the given text with the current paint.
  private float c(@Nullable CharSequence text) {
    // A null text measures as 0 width instead of failing.
    if (text == null) {
      return 0;
    }
    return a.measureText(text, 0, text.length());
  }

  /**
   * The cache is not keyed by text, so callers must call i(true) whenever the text changes;
   * otherwise the width of the previous text is returned.
   */
  public float f(@NonNull String text) {
    if (!d) {
      return c;
    }
    c = c(text);
    d = false;
    return c;
  }

  @Nullable
  public com.google.android.material.resources.TextAppearance d() {
    return f;
  }

  @NonNull
  public TextPaint e() {
    return a;
  }

  public void g(@Nullable b_2 delegate) {
    e = new WeakReference<>(delegate);
  }

  public void i(boolean textDirty) {
    this.d = textDirty;
  }

  /**
   * Requires an appearance set through h(); f is null until then.
   */
  public void j(@NonNull Context context) {
    f.updateDrawState(context, a, b);
  }

  public void h(@Nullable com.google.android.material.resources.TextAppearance appearance, @NonNull Context context) {
    // Setting the same appearance again does nothing, including no delegate callback.
    if (this.f != appearance) {
      this.f = appearance;
      if (appearance != null) {
        appearance.updateMeasureState(context, a, b);
        b_2 delegate = e.get();
        if (delegate != null) {
          // Copied before the second load call so that call sees the delegate's current drawable
          // state.
          a.drawableState = delegate.getState();
        }
        appearance.updateDrawState(context, a, b);
        d = true;
      }
      // Runs for a null appearance too, so clearing the appearance still notifies the delegate.
      b_2 delegate = e.get();
      if (delegate != null) {
        delegate.a();
        delegate.onStateChange(delegate.getState());
      }
    }
  }
}
