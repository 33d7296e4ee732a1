/*
 * Converts a local FLAC file into an AAC-encoded M4A with the Media3 Transformer, mixing the audio
 * down to one channel. transcode checks the URIs and prepares the files on the IO dispatcher, then
 * runTransformer suspends on the main thread until the Transformer listener resumes it. When a
 * keep-alive project id is given, PrepareKeepAliveManager can cancel the export through a stored
 * hook and receives polled progress. Any failure or cancellation deletes the partial output file
 * before the error propagates.
 */
package alvovio.modules.audiotranscoder

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.audio.ChannelMixingAudioProcessor
import androidx.media3.common.audio.ChannelMixingMatrix
import androidx.media3.transformer.AudioEncoderSettings
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FlacToM4ATranscoder(private val context: Context) : AudioTranscoder {
  override val identifier = "flac-to-m4a"

  private val supportedExtensions = listOf("flac")
  private val supportedTargetFormats = listOf("m4a")

  override fun canTranscode(sourceUri: Uri, targetFormat: String): Boolean {
    // A URI without a path yields false. The extension is compared in lowercase, so "a.FLAC"
    // qualifies, while a path without a dot gives "" and is rejected.
    val path = sourceUri.path ?: return false
    val extension = path.substringAfterLast('.', "").lowercase()
    return extension in supportedExtensions && targetFormat in supportedTargetFormats
  }

  /**
   * Without a project id, no progress is reported and PrepareKeepAliveManager cannot cancel the
   * export.
   */
  override suspend fun transcode(sourceUri: Uri, outputUri: Uri): TranscodeFileResult =
    transcode(sourceUri, outputUri, prepareKeepAliveProjectId = null)

  suspend fun transcode(
    sourceUri: Uri,
    outputUri: Uri,
    prepareKeepAliveProjectId: String?
  ): TranscodeFileResult {
    // Only the URI's path is used, so both URIs must name local files.
    val sourcePath = sourceUri.path ?: throw InvalidSourceException("Invalid source URI: $sourceUri")
    val sourceFile = File(sourcePath)
    val outputPath = outputUri.path ?: throw InvalidOutputException("Invalid output URI: $outputUri")
    val outputFile = File(outputPath)

    // Blocking file checks run off the main thread, and any old output is removed before the
    // export starts.
    withContext(Dispatchers.IO) {
      if (!sourceFile.exists()) {
        throw InvalidSourceException("Source file does not exist: ${sourceFile.path}")
      }
      val outputDir = outputFile.parentFile
      if (outputDir != null && !outputDir.exists()) {
        outputDir.mkdirs()
      }
      if (outputFile.exists() && !outputFile.delete()) {
        throw InvalidOutputException("Could not remove existing output file: ${outputFile.path}")
      }
    }

    // Every failure path deletes the partial output. Known exception types are rethrown unchanged,
    // and anything else is wrapped in ExportFailedException.
    try {
      runTransformer(sourceFile, outputFile, prepareKeepAliveProjectId)
    } catch (e: CancellationException) {
      outputFile.delete()
      throw e
    } catch (e: ExportCancelledException) {
      outputFile.delete()
      throw e
    } catch (e: ExportFailedException) {
      outputFile.delete()
      throw e
    } catch (e: Exception) {
      outputFile.delete()
      throw ExportFailedException(e.message ?: "Transcoding failed")
    }

    return TranscodeFileResult(outputUri.toString())
  }

  /**
   * The Transformer is built, started and called back on the main looper, and this suspends until
   * a listener callback or cancellation completes the continuation.
   */
  private suspend fun runTransformer(
    sourceFile: File,
    outputFile: File,
    prepareKeepAliveProjectId: String?
  ) = withContext(Dispatchers.Main) {
    suspendCancellableCoroutine<Unit> { continuation ->
      val handler = Handler(Looper.getMainLooper())
      val progressHolder = ProgressHolder()
      // The listeners and the cancellation handler use this to stop polling; it stays null when
      // there is no project id.
      var progressRunnable: Runnable? = null

      val mixingProcessor =
        ChannelMixingAudioProcessor().apply {
          // The matrices take one-channel and two-channel input, each mixed with constant power
          // into a single output channel.
          for (outputChannelCount in 1..2) {
            putChannelMixingMatrix(
              ChannelMixingMatrix.createForConstantPower(outputChannelCount, 1)
            )
          }
        }

      // Audio is encoded as AAC with a requested bitrate of 64,000 bit/s.
      val transformer =
        Transformer.Builder(context)
          .setAudioMimeType(MimeTypes.AUDIO_AAC)
          .setEncoderFactory(
            DefaultEncoderFactory.Builder(context)
              .setRequestedAudioEncoderSettings(
                AudioEncoderSettings.Builder().setBitrate(64_000).build()
              )
              .build()
          )
          .addListener(
            object : Transformer.Listener {
              override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                progressRunnable?.let { handler.removeCallbacks(it) }
                if (prepareKeepAliveProjectId != null) {
                  PrepareKeepAliveManager.clearExportCancellation(prepareKeepAliveProjectId)
                  PrepareKeepAliveManager.updateProgress(prepareKeepAliveProjectId, 100)
                }
                // Checking isActive prevents resuming a continuation that cancellation has already
                // completed.
                if (continuation.isActive) {
                  continuation.resume(Unit)
                }
              }

              override fun onError(
                composition: Composition,
                exportResult: ExportResult,
                exportException: ExportException
              ) {
                progressRunnable?.let { handler.removeCallbacks(it) }
                if (prepareKeepAliveProjectId != null) {
                  PrepareKeepAliveManager.clearExportCancellation(prepareKeepAliveProjectId)
                }
                if (continuation.isActive) {
                  continuation.resumeWithException(
                    ExportFailedException(exportException.message ?: "Transcoding failed")
                  )
                }
              }
            },
          )
          .build()

      val editedMediaItem =
        EditedMediaItem.Builder(MediaItem.fromUri(Uri.fromFile(sourceFile)))
          .setRemoveVideo(true)
          .setEffects(Effects(listOf(mixingProcessor), emptyList()))
          .build()

      // Let the keep-alive manager cancel the export, and report its progress periodically.
      if (prepareKeepAliveProjectId != null) {
        // This hook lets PrepareKeepAliveManager stop the export; it is cleared on completion,
        // error or cancellation.
        PrepareKeepAliveManager.setExportCancellation(prepareKeepAliveProjectId) {
          transformer.cancel()
          // Transformer calls no listener on cancel, so the export ends here with its coded error.
          if (continuation.isActive) continuation.resumeWithException(ExportCancelledException())
        }
        val pollProgress =
          object : Runnable {
            override fun run() {
              // getProgress fills progressHolder with a percentage from 0 to 100 only when the
              // state is AVAILABLE.
              val state = transformer.getProgress(progressHolder)
              if (state == Transformer.PROGRESS_STATE_AVAILABLE) {
                PrepareKeepAliveManager.updateProgress(
                  prepareKeepAliveProjectId,
                  progressHolder.progress,
                )
              }
              // The poll is re-posted every 500 ms until no export is running, which reports
              // NOT_STARTED.
              if (state != Transformer.PROGRESS_STATE_NOT_STARTED) {
                handler.postDelayed(this, 500)
              }
            }
          }
        progressRunnable = pollProgress
        handler.post(pollProgress)
      }

      // Cancelling the coroutine stops the polling, cancels the export and removes the hook.
      continuation.invokeOnCancellation {
        progressRunnable?.let { handler.removeCallbacks(it) }
        transformer.cancel()
        if (prepareKeepAliveProjectId != null) {
          PrepareKeepAliveManager.clearExportCancellation(prepareKeepAliveProjectId)
        }
      }

      // Starting last ensures that the listener, the hook and the polling are in place before any
      // callback can fire.
      transformer.start(editedMediaItem, outputFile.absolutePath)
    }
  }
}
