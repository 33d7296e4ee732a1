/*
 * Checks the packaged manifest and resources through PackageManager: the launcher entry is
 * MainActivity, it runs single-task in the splash theme, it answers browsable VIEW intents for the
 * app's own scheme, and the app name resolves.
 */
package com.alvovio.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppManifestTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun theAppStartsMainActivityInItsSplashThemeAndOpensItsLinks() {
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!
    assertEquals(MainActivity::class.java.name, launch.className)
    val activity = app.packageManager.getActivityInfo(launch, 0)
    assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, activity.launchMode)
    assertEquals(R.style.Theme_App_SplashScreen, activity.theme)

    // BROWSABLE plus MATCH_DEFAULT_ONLY matches only an intent filter that a link opened from
    // outside the app would reach.
    val link = Intent(Intent.ACTION_VIEW, Uri.parse("com.alvovio.app://course/3")).addCategory(Intent.CATEGORY_BROWSABLE)
    assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo.name)
    assertEquals("Alvovio", app.getString(R.string.app_name))
  }
}
