/*
 * Declares one setter per prop that the delegate dispatches, so a view manager implementing it
 * receives already-converted values; string setters take null when the prop is unset.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface ZenviNixViewManagerInterface<T extends View> {
  void setBackgroundShapeColor(T view, @Nullable String value);
  void setBordered(T view, boolean value);
  void setForegroundShapeColor(T view, @Nullable String value);
  void setImageUri(T view, @Nullable String value);
  void setInitials(T view, @Nullable String value);
  void setInitialsColor(T view, @Nullable String value);
  void setShapeNumber(T view, int value);
  void setSize(T view, float value);
}
