package alvovio.modules.audiotranscoder

import expo.modules.kotlin.exception.CodedException

/**
 * Thrown when a requested transcode operation is not supported.
 */
class UnsupportedFormatException(message: String) : CodedException(message)
