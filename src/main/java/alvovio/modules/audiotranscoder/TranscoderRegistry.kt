/*
 * Keeps an ordered list of transcoders and picks the first one whose canTranscode accepts a source
 * URI and target format. Construction registers the FLAC-to-M4A transcoder with the application
 * context. register appends to the list, so when several transcoders match, the earlier one wins.
 * isSupported runs the same check without returning the match, and getAvailableTranscoders lists
 * identifiers in registration order.
 */
package alvovio.modules.audiotranscoder

import android.content.Context
import android.net.Uri

/**
 * Registry of available transcoders.
 * Resolves the appropriate transcoder for a given input/output format pair.
 */
class TranscoderRegistry(context: Context) {
  private val transcoders = mutableListOf<AudioTranscoder>()

  init {
    registerDefaultTranscoders(context.applicationContext)
  }

  private fun registerDefaultTranscoders(appContext: Context) {
    register(FlacToM4ATranscoder(appContext))
  }

  fun register(transcoder: AudioTranscoder) {
    transcoders.add(transcoder)
  }

  /**
   * Resolve a transcoder that can handle the given input and output.
   * @return The matching transcoder, or null if none found
   */
  fun resolveTranscoder(sourceUri: Uri, targetFormat: String): AudioTranscoder? {
    return transcoders.firstOrNull { it.canTranscode(sourceUri, targetFormat) }
  }

  /**
   * Check if a transcode is supported (without returning the transcoder).
   */
  fun isSupported(sourceUri: Uri, targetFormat: String): Boolean {
    return transcoders.any { it.canTranscode(sourceUri, targetFormat) }
  }

  /**
   * Get the identifiers of all registered transcoders.
   */
  fun getAvailableTranscoders(): List<String> {
    return transcoders.map { it.identifier }
  }
}
