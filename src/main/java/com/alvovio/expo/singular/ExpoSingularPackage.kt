/*
 * Registers the module's hooks with the Expo host: an application listener that starts Singular
 * when the app is created, and a React activity listener that hands intents to
 * ExpoSingular.updateIntent. Each call builds a new listener and ignores activityContext.
 */
package com.alvovio.expo.singular

import android.content.Context
import com.alvovio.expo.singular.internal.ExpoSingularApplicationLifecycleListener
import com.alvovio.expo.singular.internal.ExpoSingularReactActivityLifecycleListener
import expo.modules.core.interfaces.ApplicationLifecycleListener
import expo.modules.core.interfaces.Package
import expo.modules.core.interfaces.ReactActivityLifecycleListener

class ExpoSingularPackage : Package {
  override fun createApplicationLifecycleListeners(activityContext: Context): List<ApplicationLifecycleListener> {
    return listOf(ExpoSingularApplicationLifecycleListener())
  }

  override fun createReactActivityLifecycleListeners(activityContext: Context): List<ReactActivityLifecycleListener> {
    return listOf(ExpoSingularReactActivityLifecycleListener())
  }
}
