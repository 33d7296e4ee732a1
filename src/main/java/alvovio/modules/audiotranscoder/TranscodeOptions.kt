/*
 * Expo record filled from the caller's options object; a key that is absent leaves the empty
 * string or null default.
 */
package alvovio.modules.audiotranscoder

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/**
 * Options for a transcode operation.
 */
class TranscodeOptions : Record {
  @Field
  val outputUrl: String = ""

  @Field
  val format: String = ""

  /** Project id for the prepare keep-alive, if any. */
  @Field
  val prepareKeepAliveProjectId: String? = null
}
