/*
 * Stand-in for the Singular attribution SDK, which is not served here. It keeps in memory what the
 * app hands it (config, custom user id, global properties, events), hands the link handler the
 * intent's own link with its query parameters, and keeps the attribution handler for a run that
 * plays the attribution server.
 */
package com.singular.sdk

import android.content.Context
import android.content.Intent

fun interface SingularDeviceAttributionHandler {
  fun onDeviceAttributionInfoReceived(attributionData: Map<String, Any?>)
}

fun interface SingularLinkHandler {
  fun onResolved(params: SingularLinkParams)
}

class SingularLinkParams(
  val deeplink: String?,
  val passthrough: String?,
  val isDeferred: Boolean,
  val urlParameters: Map<String, String>,
)

class SingularConfig(val apiKey: String, val secret: String) {
  var facebookAppId: String? = null
  var deviceAttributionHandler: SingularDeviceAttributionHandler? = null
  var linkIntent: Intent? = null
  var linkHandler: SingularLinkHandler? = null

  fun withSingularDeviceAttribution(handler: SingularDeviceAttributionHandler) = apply { deviceAttributionHandler = handler }

  fun withFacebookAppId(appId: String?) = apply { facebookAppId = appId }

  fun withSingularLink(intent: Intent, handler: SingularLinkHandler) = apply {
    linkIntent = intent
    linkHandler = handler
  }
}

object Singular {
  var config: SingularConfig? = null
  var userId: String? = null
    private set
  val globalProperties = mutableMapOf<String, String>()
  val events = mutableListOf<List<String>>()

  /** Starts the session; a link intent that the config carries is resolved to its handler once. */
  fun init(context: Context?, config: SingularConfig?): Boolean {
    if (context == null || config == null) return false
    this.config = config
    val uri = config.linkIntent?.data ?: return true
    config.linkIntent = null
    val parameters = uri.queryParameterNames.associateWith { uri.getQueryParameter(it) ?: "" }
    config.linkHandler?.onResolved(SingularLinkParams(uri.toString(), null, false, parameters))
    return true
  }

  fun event(name: String, vararg attributes: String): Boolean = events.add(listOf(name, *attributes))

  fun setCustomUserId(id: String) {
    userId = id
  }

  fun unsetCustomUserId() {
    userId = null
  }

  /** An existing key keeps its value unless overrideExisting is set; the result tells whether it was set. */
  fun setGlobalProperty(key: String, value: String, overrideExisting: Boolean): Boolean {
    if (!overrideExisting && key in globalProperties) return false
    globalProperties[key] = value
    return true
  }

  fun unsetGlobalProperty(key: String) {
    globalProperties.remove(key)
  }

  fun clearGlobalProperties() = globalProperties.clear()
}
