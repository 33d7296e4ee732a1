/*
 * Snapshot of one upload's status, with every field required: a state string, progress, byte
 * counts as Double, and pause and network flags that appear beside the state string.
 */
package com.jalderix.nitro.nitroclouduploader

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * State of an upload.
 */
data class UploadState(
  val uploadId: String,
  val state: String,
  val progress: Double,
  val bytesUploaded: Double,
  val totalBytes: Double,
  val isPaused: Boolean,
  val isNetworkAvailable: Boolean
) {
  @DoNotStrip
  @Keep
  companion object {
    /**
     * Static factory kept through shrinking by its annotations; it forwards all seven values to
     * the constructor in the same order, so the argument order must match the declared fields.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(
      uploadId: String,
      state: String,
      progress: Double,
      bytesUploaded: Double,
      totalBytes: Double,
      isPaused: Boolean,
      isNetworkAvailable: Boolean
    ): UploadState {
      return UploadState(uploadId, state, progress, bytesUploaded, totalBytes, isPaused, isNetworkAvailable)
    }
  }
}
