/*
 * Passes the activity's launch intent and each later intent to ExpoSingular.updateIntent, which
 * drops duplicates and intents without data.
 */
package com.alvovio.expo.singular.internal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alvovio.expo.singular.ExpoSingular
import expo.modules.core.interfaces.ReactActivityLifecycleListener

internal class ExpoSingularReactActivityLifecycleListener : ReactActivityLifecycleListener {
  override fun onCreate(activity: Activity?, savedInstanceState: Bundle?) {
    activity?.intent?.let { intent -> ExpoSingular.updateIntent(intent) }
  }

  override fun onNewIntent(intent: Intent?): Boolean {
    super.onNewIntent(intent)
    ExpoSingular.updateIntent(intent)
    // Always returns false after forwarding.
    return false
  }

  // We don't override onDestroy as there's no cleanup needed.
}
