/*
 * Expo record returned to the caller; outputUrl is mutable so it can be set after construction.
 */
package alvovio.modules.audiotranscoder

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/**
 * Result of audio transcoding operation.
 */
class TranscodeResult : Record {
  @Field
  var outputUrl: String = ""
}
