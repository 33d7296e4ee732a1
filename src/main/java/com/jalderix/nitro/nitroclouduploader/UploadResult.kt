/*
 * Carries the final outcome of an upload as a value: its id, a success flag and the collected
 * etags.
 */
package com.jalderix.nitro.nitroclouduploader

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Result of an upload operation.
 */
data class UploadResult(
  val uploadId: String,
  val success: Boolean,
  val etags: Array<String>
) {
  @DoNotStrip
  @Keep
  companion object {
    /**
     * Kept static factory that builds the result from the three values as given, without copying
     * or checking etags.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(uploadId: String, success: Boolean, etags: Array<String>): UploadResult {
      return UploadResult(uploadId, success, etags)
    }
  }
}
