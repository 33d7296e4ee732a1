/*
 * Error raised when the output URI has no path or its old file cannot be removed.
 */
package alvovio.modules.audiotranscoder

import expo.modules.kotlin.exception.CodedException

class InvalidOutputException(message: String) : CodedException(message)
