/*
 * A coded exception for a failed export, carrying whatever failure message the caller supplies.
 */
package alvovio.modules.audiotranscoder

import expo.modules.kotlin.exception.CodedException

class ExportFailedException(message: String) : CodedException(message = message)
