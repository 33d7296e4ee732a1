/*
 * Runs the ExpoSingular module against the Singular SDK in memory. Each test first dispatches the
 * application's create, which hands Singular its config, then drains the shared event buffer.
 * Links and attribution go to a JavaScript listener while one is registered and are buffered for
 * the consume calls once it is removed. Identity, global property and event calls are checked
 * against what Singular recorded.
 */
package com.alvovio.expo.singular

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.alvovio.app.MainActivity
import com.facebook.react.ReactActivityDelegate
import com.singular.sdk.Singular
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.kotlin.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExpoSingularTest {
  private val app = RuntimeEnvironment.getApplication()
  private val module = AppContext(app).module("ExpoSingular")
  private val deepLinks = mutableListOf<Map<String, Any?>?>()
  private val listener: (Map<String, Any?>?) -> Unit = { deepLinks.add(it) }

  @Before
  fun startApp() {
    // Draining after create keeps anything the create itself buffered, and anything left over from
    // earlier tests, out of these assertions.
    ApplicationLifecycleDispatcher.onApplicationCreate(app)
    ExpoSingularEventBuffer.consumeDeepLinks()
    ExpoSingularEventBuffer.consumeAttribution()
  }

  private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

  @Test
  fun startUpGivesSingularTheManifestCredentials() {
    val config = Singular.config!!
    assertEquals("placeholder-api-key", config.apiKey)
    assertEquals("placeholder-secret", config.secret)
    assertEquals("placeholder-facebook-app-id", config.facebookAppId)
  }

  @Test
  fun activityLinksReachJavaScriptWhileItListensAndWaitOtherwise() {
    val activity = MainActivity().apply { intent = link("com.alvovio.app://open?doc=7") }
    val react = object : ReactActivityDelegate(activity, "main") {
      // No-op overrides keep the React delegate from doing its own work, so only the wrapper's
      // lifecycle listeners act on these calls.
      override fun onCreate(savedInstanceState: Bundle?) = Unit

      override fun onNewIntent(intent: Intent?) = false
    }
    val delegate = ReactActivityDelegateWrapper(activity, true, react)
    module.addListener("onSingularDeepLink", listener)
    delegate.onCreate(null)
    delegate.onNewIntent(link("com.alvovio.app://course/3"))
    // The same link sent twice is expected to reach the listener once.
    delegate.onNewIntent(link("com.alvovio.app://course/3"))

    // urlParameters come from the query, so doc=7 gives doc to 7, while course/3, which has no
    // query, gives an empty map.
    val open = mapOf("deepLink" to "com.alvovio.app://open?doc=7", "passthrough" to null, "isDeferred" to false, "urlParameters" to mapOf("doc" to "7"))
    assertEquals(listOf(open, open + ("deepLink" to "com.alvovio.app://course/3") + ("urlParameters" to emptyMap<String, String>())), deepLinks)

    module.removeListener("onSingularDeepLink", listener)
    delegate.onNewIntent(link("com.alvovio.app://course/4"))
    assertEquals(2, deepLinks.size)
    // With no listener the link waits in the buffer. The first consume hands it over, and the
    // second gives an empty list.
    val pending = module.callSync("consumePendingDeepLinks") as List<*>
    assertEquals(listOf("com.alvovio.app://course/4"), pending.map { (it as Map<*, *>)["deepLink"] })
    assertEquals(emptyList<Any>(), module.callSync("consumePendingDeepLinks"))
  }

  @Test
  fun attributionReachesJavaScriptWhileItListensAndWaitsOtherwise() {
    // The handler registered with Singular at start-up; calling it plays the attribution server.
    val server = Singular.config!!.deviceAttributionHandler!!
    val attributions = mutableListOf<Map<String, Any?>?>()
    val listener: (Map<String, Any?>?) -> Unit = { attributions.add(it) }
    module.addListener("onSingularAttribution", listener)
    server.onDeviceAttributionInfoReceived(mapOf("source" to "ads", "campaign" to "spring", "keyword" to "notes"))
    // Keys are renamed, so source becomes network. While JavaScript listens, a missing adSet
    // arrives as null.
    assertEquals(listOf(mapOf("network" to "ads", "campaign" to "spring", "adSet" to null, "keyword" to "notes")), attributions)

    module.removeListener("onSingularAttribution", listener)
    server.onDeviceAttributionInfoReceived(mapOf("source" to "web", "creative_name" to "banner"))
    assertEquals(1, attributions.size)
    // The buffered copy differs: missing campaign and adSet become empty strings, and
    // creative_name becomes creativeName. Once it has been consumed, the next call gives an empty
    // map, not null.
    val pending = mapOf("network" to "web", "campaign" to "", "adSet" to "", "creativeName" to "banner")
    assertEquals(pending, module.callSync("consumePendingAttribution"))
    assertEquals(emptyMap<String, String>(), module.callSync("consumePendingAttribution"))
  }

  @Test
  fun identityPropertiesAndEventsReachSingular() {
    module.callSync("setCustomUserId", "user-1")
    assertEquals("user-1", Singular.userId)
    module.callSync("unsetCustomUserId")
    assertNull(Singular.userId)

    assertEquals(true, module.callSync("setGlobalProperty", "plan", "pro", false))
    // Without the override flag an existing key is refused and keeps pro; with the flag it is
    // replaced.
    assertEquals(false, module.callSync("setGlobalProperty", "plan", "max", false))
    assertEquals(true, module.callSync("setGlobalProperty", "plan", "max", true))
    module.callSync("setGlobalProperty", "school", "north", false)
    module.callSync("unsetGlobalProperty", "plan")
    assertEquals(mapOf("school" to "north"), Singular.globalProperties)
    module.callSync("clearGlobalProperties")
    assertTrue(Singular.globalProperties.isEmpty())

    module.callSync("track", "purchase", linkedMapOf("plan" to "pro", "seats" to "3"), true)
    module.callSync("track", "share", mapOf("to" to "class"), false)
    module.callSync("track", "open", null, false)
    module.callSync("debugEvent")
    // Attributes follow the event name as flat name and value pairs, in the map's order. A null
    // map sends only the name. takeLast is used because Singular's event list lives across tests.
    val expected = listOf(listOf("purchase", "plan", "pro", "seats", "3"), listOf("share", "to", "class"), listOf("open"), listOf("debug_event"))
    assertEquals(expected, Singular.events.takeLast(4))
  }
}
