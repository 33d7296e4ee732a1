/*
 * Registers a native view with React Native under the name ZenviNixView and passes each JavaScript
 * prop straight to it. The generated delegate, built in init around this manager, receives prop
 * updates and calls the matching setter below, which forwards the value to the view's own setter.
 */
package com.zenvinix

import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.ZenviNixViewManagerDelegate
import com.facebook.react.viewmanagers.ZenviNixViewManagerInterface

@ReactModule(name = ZenviNixViewManager.NAME)
class ZenviNixViewManager : SimpleViewManager<ZenviNixView>(),
  ZenviNixViewManagerInterface<ZenviNixView> {
  private val mDelegate: ViewManagerDelegate<ZenviNixView>

  init {
    mDelegate = ZenviNixViewManagerDelegate(this)
  }

  override fun getDelegate(): ViewManagerDelegate<ZenviNixView>? {
    return mDelegate
  }

  override fun getName(): String {
    return NAME
  }

  /**
   * React calls this once for each view instance it mounts.
   */
  public override fun createViewInstance(context: ThemedReactContext): ZenviNixView {
    return ZenviNixView(context)
  }

  /**
   * When the view is null, the safe call skips it; a null value is still passed on unchanged.
   */
  override fun setImageUri(view: ZenviNixView?, value: String?) {
    view?.setImageUrl(value)
  }

  override fun setSize(view: ZenviNixView?, value: Float) {
    view?.setSize(value)
  }

  override fun setInitials(view: ZenviNixView?, value: String?) {
    view?.setInitials(value)
  }

  override fun setShapeNumber(view: ZenviNixView?, value: Int) {
    view?.setShapeNumber(value)
  }

  override fun setInitialsColor(view: ZenviNixView?, value: String?) {
    view?.setInitialsColor(value)
  }

  override fun setForegroundShapeColor(view: ZenviNixView?, value: String?) {
    view?.setForegroundShapeColor(value)
  }

  override fun setBackgroundShapeColor(view: ZenviNixView?, value: String?) {
    view?.setBackgroundShapeColor(value)
  }

  override fun setBordered(view: ZenviNixView?, value: Boolean) {
    view?.setBordered(value)
  }


  companion object {
    /**
     * Both the ReactModule annotation and getName read this, so the registered name stays
     * identical.
     */
    const val NAME = "ZenviNixView"
  }
}
