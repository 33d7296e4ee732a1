/*
 * Routes each prop update by name to the matching typed setter on the view manager, converting the
 * raw value first: strings are cast, the flag is unboxed, and numbers are taken as Double and
 * narrowed to int or float. A null value becomes null, false, 0 or 0.0f, so setters see a reset
 * rather than a missing prop.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.LayoutShadowNode;

public class ZenviNixViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & ZenviNixViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public ZenviNixViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(@NonNull T view, @Nullable String propName, @Nullable Object value) {
    // propName must be non-null, since switching on a null String throws NullPointerException
    // before any case is tried.
    switch (propName) {
      case "backgroundShapeColor":
        mViewManager.setBackgroundShapeColor(view, value == null ? null : (String) value);
        break;
      case "bordered":
        mViewManager.setBordered(view, value == null ? false : (boolean) value);
        break;
      case "foregroundShapeColor":
        mViewManager.setForegroundShapeColor(view, value == null ? null : (String) value);
        break;
      case "imageUri":
        mViewManager.setImageUri(view, value == null ? null : (String) value);
        break;
      case "initials":
        mViewManager.setInitials(view, value == null ? null : (String) value);
        break;
      case "initialsColor":
        mViewManager.setInitialsColor(view, value == null ? null : (String) value);
        break;
      case "shapeNumber":
        // intValue truncates toward zero, so 2.7 arrives as 2 and -1.5 as -1.
        mViewManager.setShapeNumber(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "size":
        mViewManager.setSize(view, value == null ? 0.0f : ((Double) value).floatValue());
        break;
      // Names not listed here go to the base delegate.
      default:
        super.setProperty(view, propName, value);
    }
  }
}
