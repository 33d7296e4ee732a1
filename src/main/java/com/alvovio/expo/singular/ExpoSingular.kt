/*
 * Starts the Singular SDK once at app start and forwards its attribution and deep-link callbacks
 * to JavaScript. init must run before updateIntent, which ignores intents until config,
 * application and the initialized flag are all set. Each callback sends its payload live through
 * ExpoSingularModule.sharedInstance, or parks it in ExpoSingularEventBuffer while that instance is
 * null.
 */
package com.alvovio.expo.singular

import android.app.Application
import android.content.Intent
import com.singular.sdk.Singular
import com.singular.sdk.SingularConfig
import com.singular.sdk.SingularLinkParams
import com.alvovio.expo.singular.utils.Utils

object ExpoSingular {
  private var application: Application? = null
  /**
   * One shared config: updateIntent adds a link handler to this same object, so the attribution
   * callback set in init stays attached.
   */
  private var config: SingularConfig? = null
  private var initialized = false
  // Track last processed deep link to avoid duplicate processing
  private var lastProcessedIntentFingerprint: String? = null

  /**
   * Called from the ApplicationLifecycleListener onCreate()
   * to register for Singular attribution callbacks as early as possible.
   */
  fun init(application: Application) {
    val metaData = Utils.readMetaData(application)
    this.application = application
    config = SingularConfig(metaData.apiKey, metaData.secret)
      .withSingularDeviceAttribution { attributionData -> handleAttribution(attributionData) }

    // Configure Facebook App ID if available
    metaData.facebookAppId?.let { fbAppId ->
      if (fbAppId.isNotEmpty()) {
        // Applied only when the ID is non-null and non-empty.
        config?.withFacebookAppId(fbAppId)
        android.util.Log.d("ExpoSingular", "Facebook App ID configured: $fbAppId")
      }
    }

    Singular.init(this.application, config)
    // Set only after Singular.init returns, so if that call throws, updateIntent stays a no-op.
    initialized = true
  }

  fun updateIntent(intent: Intent?) {
    if (config == null) return
    if (application?.applicationContext == null) return
    if (!initialized) return
    if (intent?.data == null) return

    // Prevent duplicate handling for the same intent
    val fingerprint = intentFingerprint(intent)
    // The same URI and action arriving twice in a row, say from onCreate and then onNewIntent, is
    // handled once; a different intent in between replaces the stored key.
    if (fingerprint == lastProcessedIntentFingerprint) return
    lastProcessedIntentFingerprint = fingerprint

    // The handler is attached before the next line because that Singular.init call is given this
    // config.
    config!!.withSingularLink(intent) { singularParams -> handleParams(singularParams) }
    // Re-initialize with config (attribution callback retained)
    Singular.init(application?.applicationContext, config)
  }

  /**
   * Extras are ignored, so intents differing only in extras count as duplicates.
   */
  private fun intentFingerprint(intent: Intent): String {
    val data = intent.data?.toString() ?: ""
    val action = intent.action ?: ""
    return data + "|" + action
  }

  /**
   * Handle Singular attribution data and send it to the JavaScript layer
   */
  private fun handleAttribution(attributionData: Map<String, Any?>) {
    android.util.Log.d("ExpoSingular", "Attribution received: $attributionData")

    // Map the base attribution fields and add additional fields if available
    val attributionMap = mutableMapOf<String, Any?>(
      "network" to attributionData["source"],
      "campaign" to attributionData["campaign"],
      "adSet" to attributionData["adSet"]
    )

    // Add additional attribution fields from SingularDeviceAttribution
    attributionData["creative_name"]?.let { attributionMap["creativeName"] = it }
    // Optional keys are added only when non-null; the three base keys are always present, possibly
    // null.
    attributionData["keyword"]?.let { attributionMap["keyword"] = it }
    attributionData["sub_campaign_name"]?.let { attributionMap["subCampaignName"] = it }
    attributionData["publisher_name"]?.let { attributionMap["publisherName"] = it }

    // A buffered attribution replaces any earlier one, since the buffer keeps a single slot.
    val module = ExpoSingularModule.sharedInstance
    if (module == null) {
      ExpoSingularEventBuffer.storeAttribution(attributionMap)
      android.util.Log.d("ExpoSingular", "Attribution buffered; module not ready for live send")
    } else {
      module.sendEvent("onSingularAttribution", attributionMap)
      android.util.Log.d("ExpoSingular", "Attribution sent live to JS")
    }
  }

  private fun handleParams(params: SingularLinkParams) {
    val deeplink = params.deeplink
    val passthrough = params.passthrough
    val isDeferred = params.isDeferred
    val urlParameters = params.urlParameters

    // Same four keys the buffer builds, so live and replayed deep links look alike to JS.
    val payload: Map<String, Any?> = mapOf(
      "deepLink" to deeplink,
      "passthrough" to passthrough,
      "isDeferred" to isDeferred,
      "urlParameters" to urlParameters
    )

    val module = ExpoSingularModule.sharedInstance
    if (module == null) {
      ExpoSingularEventBuffer.storeDeepLink(deeplink, passthrough, isDeferred, urlParameters)
      android.util.Log.d("ExpoSingular", "Deep link buffered; module not ready for live send")
    } else {
      module.sendEvent("onSingularDeepLink", payload)
      android.util.Log.d("ExpoSingular", "Deep link sent live to JS")
    }
  }
}
