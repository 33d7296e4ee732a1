/*
 * Starts Singular from the Expo application onCreate hook, before any activity can pass an intent
 * on.
 */
package com.alvovio.expo.singular.internal

import android.app.Application
import com.alvovio.expo.singular.ExpoSingular
import expo.modules.core.interfaces.ApplicationLifecycleListener

internal class ExpoSingularApplicationLifecycleListener : ApplicationLifecycleListener {
  override fun onCreate(application: Application) {
    ExpoSingular.init(application)
  }

}
