/*
 * Reads the Singular credentials that the app's manifest carries as application meta-data.
 */
package com.alvovio.expo.singular.utils

import android.content.Context
import android.content.pm.PackageManager

object Utils {
  data class MetaData(val apiKey: String, val secret: String, val facebookAppId: String?)

  fun readMetaData(context: Context): MetaData {
    val bundle = context.packageManager
      .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    /**
     * With no meta-data at all, or a key missing, the API key and secret come back as empty
     * strings while the Facebook app id comes back null, so an absent credential raises no error
     * here.
     */
    return MetaData(
      apiKey = bundle?.getString("SINGULAR_API_KEY") ?: "",
      secret = bundle?.getString("SINGULAR_SECRET") ?: "",
      facebookAppId = bundle?.getString("SINGULAR_FACEBOOK_APP_ID"),
    )
  }
}
