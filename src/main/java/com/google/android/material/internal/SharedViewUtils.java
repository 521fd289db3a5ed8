package com.google.android.material.internal;

import static androidx.annotation.Dimension.DP;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Utilities class for functions that can be shared across views across Android versions.
 *
 */
public abstract class SharedViewUtils {

  /** Holds the start, top, end and bottom padding of a view. */
  public static class RelativePadding {
    /**
     * Fields are public and mutable; each listener call gets its own copy, so writes to it are not
     * seen by later calls.
     */
    public int start;
    public int top;
    public int end;
    public int bottom;

    /**
     * Values are relative (start and end), not left and right, so they follow the layout
     * direction.
     */
    public RelativePadding(int start, int top, int end, int bottom) {
      this.start = start;
      this.top = top;
      this.end = end;
      this.bottom = bottom;
    }

    /**
     * Copy constructor, used to give each listener call its own instance.
     */
    public RelativePadding(@NonNull RelativePadding other) {
      this.start = other.start;
      this.top = other.top;
      this.end = other.end;
      this.bottom = other.bottom;
    }
  }

  /** A listener to derive padding values from original padding values. */
  public interface OnApplyWindowInsetsListener {
    /**
     * initialPadding is the padding captured when doOnApplyWindowInsets() was called. The returned
     * insets are what the view passes on, as with the platform listener.
     */
    WindowInsetsCompat onApplyWindowInsets(
        View view, WindowInsetsCompat insets, RelativePadding initialPadding);
  }

  /**
   * Sets a window insets listener on the given {@code view} that also receives the view's
   * initial relative padding, and requests insets to be applied.
   */
  public static void doOnApplyWindowInsets(
      @NonNull View view, @NonNull final OnApplyWindowInsetsListener listener) {
    // Captured once, at the time of this call; later padding changes on the view are not
    // reflected.
    final RelativePadding initialPadding =
        new RelativePadding(
            ViewCompat.getPaddingStart(view),
            view.getPaddingTop(),
            ViewCompat.getPaddingEnd(view),
            view.getPaddingBottom());
    // This replaces any listener already set on the view through ViewCompat, since a view holds
    // only one.
    ViewCompat.setOnApplyWindowInsetsListener(
        view,
        new androidx.core.view.OnApplyWindowInsetsListener() {
          @Override
          public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
            // A fresh copy per dispatch, so a listener that changes the padding object does not
            // alter what the next dispatch receives.
            return listener.onApplyWindowInsets(v, insets, new RelativePadding(initialPadding));
          }
        });
    // Without this request the new listener may not run until something else triggers an insets
    // pass.
    requestApplyInsetsWhenAttached(view);
  }

  /**
   * Converts density-independent pixels (dp) to pixels (px), relative to the device's
   * resources/display metrics.
   *
   * @param context The Context to retrieve resources and metrics from.
   * @param dp A value in dp (density-independent pixels) to be converted to px.
   * @return A float value to represent px equivalent to dp depending on device density.
   */
  public static float dpToPx(@NonNull Context context, @Dimension(unit = DP) int dp) {
    // Example: at a density of 2.0, 8 dp gives 16.0 px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Returns the given view's background color as an {@link Integer} if it is a {@link
   * ColorDrawable}, or {@code null} otherwise.
   */
  @ColorInt
  @Nullable
  public static Integer getBackgroundColor(@NonNull View view) {
    // A null background also yields null, since instanceof is false for null.
    return view.getBackground() instanceof ColorDrawable
        ? ((ColorDrawable) view.getBackground()).getColor()
        : null;
  }

  /**
   * May return null when the service is not available, so callers check the result.
   */
  private static InputMethodManager getInputMethodManager(@NonNull View view) {
    return ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
  }

  /**
   * Returns the accumulated elevation of the ancestors of the given view.
   *
   * @return Elevation value in pixels.
   */
  public static float getParentAbsoluteElevation(View view) {
    // The view's own elevation is not included, only its ancestors'.
    float elevation = 0;
    // A view with no parent gives 0.
    ViewParent viewParent = view.getParent();
    // Stops at the first parent that is not a View, such as the window root.
    while (viewParent instanceof View) {
      // ViewCompat reports 0 elevation on platform versions without elevation, so the sum stays 0
      // there.
      elevation += ViewCompat.getElevation((View) viewParent);
      viewParent = viewParent.getParent();
    }
    return elevation;
  }

  /** Hide keyboard using the InsetsController if available, otherwise use InputMethodManager. */
  public static void hideKeyboard(@NonNull View view) {
    hideKeyboard(view, true);
  }

  /**
   * With useWindowInsetsController false, the InputMethodManager path is always taken.
   */
  public static void hideKeyboard(@NonNull View view, boolean useWindowInsetsController) {
    if (useWindowInsetsController) {
      WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(view);
      if (insetsController != null) {
        // Returns early so the InputMethodManager fallback only runs when no controller is
        // available or the caller opts out.
        insetsController.hide(WindowInsetsCompat.Type.ime());
        return;
      }
    }
    // We couldn't use InsetsController, so fallback to InputMethodManager.
    InputMethodManager imm = getInputMethodManager(view);
    if (imm != null) {
      // Flag 0 asks for a plain hide with no extra conditions.
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * Only a resolved RTL direction counts; every other value is treated as left to right.
   */
  public static boolean isLayoutRtl(@NonNull View view) {
    return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Requests that insets be applied to the given {@code view} now if it is attached, otherwise
   * once it gets attached to a window.
   */
  public static void requestApplyInsetsWhenAttached(@NonNull final View view) {
    // When already attached, insets are requested now; otherwise the request waits for attachment.
    if (ViewCompat.isAttachedToWindow(view)) {
      ViewCompat.requestApplyInsets(view);
    } else {
      // If the view is never attached, the listener stays registered and no request is made.
      view.addOnAttachStateChangeListener(
          new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View view) {
              // Removed first so the request happens once, on the first attach only.
              view.removeOnAttachStateChangeListener(this);
              ViewCompat.requestApplyInsets(view);
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View view) {
              // Do nothing.
            }
          });
    }
  }

  /** Maps a tint mode value to a PorterDuff mode, or returns the given default mode. */
  @SuppressWarnings("deprecation")
  @NonNull
  public static PorterDuff.Mode parseTintMode(int value, @NonNull PorterDuff.Mode defaultMode) {
    // Any value not listed, including negative ones, falls back to defaultMode.
    switch (value) {
      case 3:
        return PorterDuff.Mode.SRC_OVER;
      case 5:
        return PorterDuff.Mode.SRC_IN;
      case 9:
        return PorterDuff.Mode.SRC_ATOP;
      case 14:
        return PorterDuff.Mode.MULTIPLY;
      case 15:
        return PorterDuff.Mode.SCREEN;
      case 16:
        return PorterDuff.Mode.ADD;
      default:
        return defaultMode;
    }
  }

  /** Requests focus for the given {@code view} and shows the soft keyboard for it. */
  public static void requestFocusAndShowKeyboard(final View view) {
    // The result of requestFocus() is ignored, so the keyboard is requested even if the view did
    // not take focus.
    view.requestFocus();
    // Posted so the keyboard is requested after the current message, by which time the focus
    // request has been handled.
    view.post(
        new Runnable() {
          @Override
          public void run() {
            // The service is looked up when the posted task runs, not when focus is requested.
            InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as not coming directly from the user, so the system
            // may decline to show the keyboard.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
          }
        });
  }
}
