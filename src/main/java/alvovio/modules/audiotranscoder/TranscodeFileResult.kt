package alvovio.modules.audiotranscoder

/**
 * Result of a file transcode.
 */
data class TranscodeFileResult(
  val outputUrl: String
)
