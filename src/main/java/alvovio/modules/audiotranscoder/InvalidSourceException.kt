/*
 * Error raised when the source URI has no path or its file is missing.
 */
package alvovio.modules.audiotranscoder

import expo.modules.kotlin.exception.CodedException

class InvalidSourceException(message: String) : CodedException(message)
