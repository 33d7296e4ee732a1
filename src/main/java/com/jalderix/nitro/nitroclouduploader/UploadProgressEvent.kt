/*
 * Holds one upload notification as an immutable value: a type tag and upload id, plus progress,
 * byte counts, chunk index and error message, any of which may be null depending on the event.
 */
package com.jalderix.nitro.nitroclouduploader

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Progress event emitted during upload.
 */
data class UploadProgressEvent(
  val type: String,
  val uploadId: String,
  val progress: Double?,
  val bytesUploaded: Double?,
  val totalBytes: Double?,
  val chunkIndex: Double?,
  val errorMessage: String?
) {
  @DoNotStrip
  @Keep
  companion object {
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(
      type: String,
      uploadId: String,
      progress: Double?,
      bytesUploaded: Double?,
      totalBytes: Double?,
      chunkIndex: Double?,
      errorMessage: String?
    ): UploadProgressEvent {
      return UploadProgressEvent(type, uploadId, progress, bytesUploaded, totalBytes, chunkIndex, errorMessage)
    }
  }
}
