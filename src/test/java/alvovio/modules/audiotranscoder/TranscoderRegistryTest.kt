/*
 * Checks how transcoders are matched. The FLAC transcoder decides by the URI path's extension and
 * the target format. A registry lists its transcoders in registration order and hands back the
 * first one that accepts a source and format, or null when none does.
 */
package alvovio.modules.audiotranscoder

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TranscoderRegistryTest {
  /**
   * JUnit builds a new instance for each test, so each test gets a fresh registry, which already
   * holds the FLAC transcoder, as the list check below shows.
   */
  private val registry = TranscoderRegistry(RuntimeEnvironment.getApplication())

  private class AnyToM4a(override val identifier: String) : AudioTranscoder {
    override fun canTranscode(sourceUri: Uri, targetFormat: String) = targetFormat == "m4a"

    override suspend fun transcode(sourceUri: Uri, outputUri: Uri) = TranscodeFileResult(outputUri.toString())
  }

  @Test
  fun canTranscodeTakesFlacPathsOfAnyCaseToM4aOnly() {
    val flac = FlacToM4ATranscoder(RuntimeEnvironment.getApplication())
    // Only a last path segment ending in .flac, in any case, and the target m4a pass. A segment
    // named just flac, a .flac directory, and an opaque mailto URI, which has no path, all fail.
    assertTrue(flac.canTranscode(Uri.parse("file:///a/b.Flac"), "m4a"))
    assertFalse(flac.canTranscode(Uri.parse("file:///a/b.flac"), "mp3"))
    assertFalse(flac.canTranscode(Uri.parse("file:///a/flac"), "m4a"))
    assertFalse(flac.canTranscode(Uri.parse("file:///a.flac/b.wav"), "m4a"))
    assertFalse(flac.canTranscode(Uri.parse("mailto:a.flac"), "m4a"))
  }

  @Test
  fun theEarliestRegisteredMatchWins() {
    val fallback = AnyToM4a("any-to-m4a")
    registry.register(fallback)
    // Registration appends, so the built-in FLAC transcoder comes first and wins for .flac. The
    // fallback gets the .wav, and a format that no transcoder takes gives null and false.
    assertEquals(listOf("flac-to-m4a", "any-to-m4a"), registry.getAvailableTranscoders())
    assertTrue(registry.resolveTranscoder(Uri.parse("file:///a.flac"), "m4a") is FlacToM4ATranscoder)
    assertSame(fallback, registry.resolveTranscoder(Uri.parse("file:///a.wav"), "m4a"))
    assertNull(registry.resolveTranscoder(Uri.parse("file:///a.flac"), "ogg"))
    assertFalse(registry.isSupported(Uri.parse("file:///a.flac"), "ogg"))
  }
}
