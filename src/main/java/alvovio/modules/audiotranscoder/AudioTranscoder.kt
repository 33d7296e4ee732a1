/*
 * Transcoders are meant to be checked with canTranscode first; the suspending transcode then
 * returns a TranscodeFileResult or throws one of the declared coded exceptions.
 */
package alvovio.modules.audiotranscoder

import android.net.Uri

interface AudioTranscoder {
    val identifier: String
    fun canTranscode(sourceUri: Uri, targetFormat: String): Boolean

    @Throws(
        ExportCancelledException::class,
        ExportFailedException::class,
        InvalidOutputException::class,
        InvalidSourceException::class
    )
    suspend fun transcode(sourceUri: Uri, outputUri: Uri): TranscodeFileResult
}
