/*
 * A coded exception for a cancelled export, always carrying the same fixed message.
 */
package alvovio.modules.audiotranscoder

import expo.modules.kotlin.exception.CodedException

class ExportCancelledException : CodedException(
    message = "Export was cancelled",
)
