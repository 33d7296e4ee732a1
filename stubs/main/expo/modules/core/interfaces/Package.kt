/*
 * Stand-in for Expo's module runtime (expo-modules-core): the package interfaces through which a
 * library hooks into the application's and the React activity's lifecycle.
 */
package expo.modules.core.interfaces

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

interface Package {
  fun createApplicationLifecycleListeners(activityContext: Context): List<ApplicationLifecycleListener> = emptyList()

  fun createReactActivityLifecycleListeners(activityContext: Context): List<ReactActivityLifecycleListener> = emptyList()
}

interface ApplicationLifecycleListener {
  fun onCreate(application: Application) {}
}

interface ReactActivityLifecycleListener {
  fun onCreate(activity: Activity?, savedInstanceState: Bundle?) {}

  fun onNewIntent(intent: Intent?): Boolean = false
}
