package alvovio.modules.audiotranscoder

import org.robolectric.RuntimeEnvironment
import expo.modules.kotlin.AppContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioTranscoderModuleTest {
  private val module = AppContext(RuntimeEnvironment.getApplication()).module("AlvovioAudioTranscoder")

  @Test
  fun isSupportedTakesFlacToM4aOnly() {
    assertEquals(true, module.call("isSupported", "file:///music/a.FLAC", "m4a").get())
    assertEquals(false, module.call("isSupported", "file:///music/a.mp3", "m4a").get())
  }
}
