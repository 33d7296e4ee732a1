/*
 * Every store and consume call runs under one ReentrantLock, so SDK callbacks cannot interleave
 * with a replay. Each consume call returns what is pending and clears it; a second call gets null
 * or an empty list until new events arrive.
 */
package com.alvovio.expo.singular

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

// A small in-memory buffer to retain early Singular callbacks (attribution and deep links)
// so they can be replayed to JavaScript once the ExpoSingularModule is initialized.
// Deep links are kept in a capped FIFO queue.
object ExpoSingularEventBuffer {
  private var pendingAttribution: Map<String, Any?>? = null
  private val pendingDeepLinks = mutableListOf<Map<String, Any?>>()
  private val maxDeepLinks = 10
  private val lock = ReentrantLock()

  fun storeAttribution(info: Map<String, Any?>) {
    // Overwrites any earlier attribution; only the latest is kept.
    lock.withLock { pendingAttribution = info }
  }

  fun consumeAttribution(): Map<String, Any?>? {
    lock.withLock {
      val attribution = pendingAttribution
      pendingAttribution = null
      return attribution
    }
  }

  fun storeDeepLink(
      deepLink: String?,
      passthrough: String?,
      isDeferred: Boolean,
      urlParameters: Map<String, Any?>?
  ) {
    lock.withLock {
      val payload = mapOf(
        "deepLink" to deepLink,
        "passthrough" to passthrough,
        "isDeferred" to isDeferred,
        "urlParameters" to urlParameters
      )
      // Skip links that are already pending to reduce chattiness
      val fingerprint = fingerprintForDeepLink(payload)
      // urlParameters are not part of the key, so links differing only there count as the same and
      // the later one is dropped.
      val exists = pendingDeepLinks.any { fingerprintForDeepLink(it) == fingerprint }
      if (!exists) {
        pendingDeepLinks.add(payload)
        // Example: with ten pending, an eleventh link makes size 11, so index 0 is removed.
        if (pendingDeepLinks.size > maxDeepLinks) {
          // Drop oldest
          pendingDeepLinks.removeAt(0)
        }
      }
    }
  }

  fun consumeDeepLinks(): List<Map<String, Any?>> {
    lock.withLock {
      // Copied before clearing so the caller's list is unaffected by later stores.
      val list = pendingDeepLinks.toList()
      pendingDeepLinks.clear()
      return list
    }
  }

  private fun fingerprintForDeepLink(payload: Map<String, Any?>): String {
    // Null values become empty text, so a null deep link and an empty one share a key.
    val deepLink = payload["deepLink"] as? String ?: ""
    val passthrough = payload["passthrough"] as? String ?: ""
    val isDeferred = payload["isDeferred"] as? Boolean ?: false
    return deepLink + "|" + passthrough + "|" + isDeferred.toString()
  }
}
