/*
 * Stand-in for the expo package's lifecycle dispatch: the application's create goes to every
 * package's application listeners, and the React activity's create and new intents go to every
 * package's activity listeners before the wrapped delegate gets them.
 */
package expo.modules

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost

object ApplicationLifecycleDispatcher {
  @JvmStatic
  fun onApplicationCreate(application: Application) {
    // This stub asks the packages for new application listeners on every call, whereas Expo's
    // dispatcher creates them once and reuses them. Here each call, such as every test's setup,
    // runs fresh listeners.
    ExpoModulesPackageList.getPackageList()
      .flatMap { it.createApplicationLifecycleListeners(application) }
      .forEach { it.onCreate(application) }
  }
}

class ReactActivityDelegateWrapper(
  private val activity: ReactActivity,
  isNewArchitectureEnabled: Boolean,
  private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, null) {
  private val listeners =
    ExpoModulesPackageList.getPackageList().flatMap { it.createReactActivityLifecycleListeners(activity) }

  override fun onCreate(savedInstanceState: Bundle?) {
    listeners.forEach { it.onCreate(activity, savedInstanceState) }
    delegate.onCreate(savedInstanceState)
  }

  override fun onNewIntent(intent: Intent?): Boolean =
    listeners.map { it.onNewIntent(intent) }.any { it } || delegate.onNewIntent(intent)

  override fun getReactHost(): ReactHost? = delegate.reactHost

  override fun getMainComponentName(): String? = delegate.mainComponentName

  override fun onResume() = delegate.onResume()

  override fun onPause() = delegate.onPause()

  override fun onDestroy() = delegate.onDestroy()

  override fun onBackPressed(): Boolean = delegate.onBackPressed()

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    delegate.onActivityResult(requestCode, resultCode, data)

  override fun onWindowFocusChanged(hasFocus: Boolean) = delegate.onWindowFocusChanged(hasFocus)

  override fun onConfigurationChanged(newConfig: Configuration) = delegate.onConfigurationChanged(newConfig)
}
