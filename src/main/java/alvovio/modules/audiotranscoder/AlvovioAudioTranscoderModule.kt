/*
 * Exposes audio transcoding to JavaScript as an Expo module. It parses the source and output URI
 * strings, asks a lazily built registry for a transcoder that matches the source and format, runs
 * that transcoder in a coroutine and returns the output URL. It also starts and ends a prepare
 * keep-alive on API 35 and later, and reports timeouts to JavaScript through the
 * onPrepareKeepAliveTimeout event.
 */
package alvovio.modules.audiotranscoder

import android.net.Uri
import android.os.Build

import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class AlvovioAudioTranscoderModule : Module() {
  /**
   * Built on first use, so a missing React context throws IllegalStateException only when a
   * registry method is first needed, not when the module loads.
   */
  private val transcoderRegistry by lazy {
    val ctx = appContext.reactContext ?: throw IllegalStateException("React context unavailable")
    TranscoderRegistry(ctx)
  }

  override fun definition() = ModuleDefinition {
    Name("AlvovioAudioTranscoder")
    Events("onPrepareKeepAliveTimeout")

    /**
     * Begins prepare keep-alive (no-op on API < 35).
     */
    AsyncFunction("beginPrepareKeepAlive") { projectId: String, jobId: String, notificationDescription: String ->
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        // Returns false when no React context exists, the same result that API levels below 35
        // get.
        val ctx = appContext.reactContext ?: return@AsyncFunction false
        PrepareKeepAliveManager.begin(ctx, projectId, jobId, notificationDescription) { timedOutProjectId ->
          sendEvent("onPrepareKeepAliveTimeout", mapOf("projectId" to timedOutProjectId))
        }
      } else {
        false
      }
    }

    /**
     * Marks prepare complete for keep-alive.
     */
    AsyncFunction("completePrepareKeepAlive") { projectId: String, success: Boolean ->
      PrepareKeepAliveManager.complete(projectId)
      Unit
    }

    AsyncFunction("isSupported") { source: String, format: String ->
      val uri = Uri.parse(source) ?: return@AsyncFunction false
      transcoderRegistry.isSupported(uri, format)
    }

    AsyncFunction("transcode") Coroutine { source: String, options: TranscodeOptions ->
      val inputUri = Uri.parse(source)
      if (inputUri == null) {
        throw InvalidSourceException("Invalid source URL: $source")
      }

      val outputUri = Uri.parse(options.outputUrl)
      if (outputUri == null) {
        throw InvalidOutputException("Invalid output URL: ${options.outputUrl}")
      }

      val transcoder = transcoderRegistry.resolveTranscoder(inputUri, options.format)
      if (transcoder == null) {
        throw UnsupportedFormatException("No transcoder available for source: $source")
      }

      // Treats a blank or missing id as null, so the three-argument overload runs only for a
      // FlacToM4ATranscoder with a real project id; every other case uses the two-argument call.
      val projectId = options.prepareKeepAliveProjectId?.takeIf { it.isNotBlank() }
      val result =
        if (projectId != null && transcoder is FlacToM4ATranscoder) {
          transcoder.transcode(inputUri, outputUri, projectId)
        } else {
          transcoder.transcode(inputUri, outputUri)
        }
      // Only outputUrl is copied into the result handed back to JavaScript.
      TranscodeResult().apply {
        outputUrl = result.outputUrl
      }
    }
  }
}
