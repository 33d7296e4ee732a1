/*
 * Drives the "AlvovioAudioTranscoder" Expo module through AppContext under Robolectric and plays
 * Android's part itself: it idles the paused main looper and hands started-service intents to a
 * PrepareKeepAliveService it builds. Each module call gives a future that await() pumps until it
 * settles. A failed call surfaces as an ExecutionException around a CodedException, and the tests
 * compare its code. The service field is shared between deliverServiceIntents and the keep-alive
 * tests, and @After completes "p1" so a keep-alive begun in one test does not stay active into the
 * next.
 */
package alvovio.modules.audiotranscoder

import android.app.Notification
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Looper
import device.codecs.DeviceCodecs
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.CodedException
import java.io.File
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AudioTranscoderModuleTest {
  @get:Rule val tmp = TemporaryFolder()
  private val app = RuntimeEnvironment.getApplication()
  private val module = AppContext(app).module("AlvovioAudioTranscoder")
  private val output by lazy { File(tmp.root, "out/tone.m4a") }
  private var service: PrepareKeepAliveService? = null

  @Before
  fun registerCodecs() = DeviceCodecs.register()

  @After
  fun completeKeepAlive() {
    PrepareKeepAliveManager.complete("p1")
  }

  /**
   * Advances the main looper by 10 ms of fake time, running whatever was posted and falls due in
   * that span.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))

  /** Android's part: hands the intents that the app sent to PrepareKeepAliveService to it. */
  private fun deliverServiceIntents() {
    while (true) {
      // nextStartedService removes one intent per call and gives null once the queue is empty,
      // which ends the loop.
      val intent = shadowOf(app).nextStartedService ?: return
      val current = service
      // The first intent builds, creates and starts the service with start id 1; every later
      // intent goes to that same instance with start id 2, as a running service would receive it.
      if (current == null) {
        service = Robolectric.buildService(PrepareKeepAliveService::class.java, intent).create().startCommand(0, 1).get()
      } else {
        current.onStartCommand(intent, 0, 2)
      }
    }
  }

  /** Fails, rather than hangs, when the call has not settled within a minute. */
  private fun <T> await(future: CompletableFuture<T>): T {
    // Wall-clock deadline. Each pass idles the looper and delivers service intents, because the
    // call may be waiting on either.
    val deadline = System.currentTimeMillis() + 60_000
    while (!future.isDone && System.currentTimeMillis() < deadline) {
      idle()
      deliverServiceIntents()
    }
    // A zero timeout returns at once when the future is done and otherwise throws
    // TimeoutException, which is how a call that is still running after a minute fails the test.
    return future.get(0, TimeUnit.SECONDS)
  }

  private fun codeOf(future: CompletableFuture<Any?>): String {
    // If the call succeeded, exceptionOrNull is null and the cast throws, so a call that was
    // expected to fail but succeeded also fails the test.
    val error = runCatching { await(future) }.exceptionOrNull() as ExecutionException
    return (error.cause as CodedException).code
  }

  private fun flac(): String {
    val file = File(tmp.root, "tone.flac")
    javaClass.getResourceAsStream("/tone.flac")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    return "file://${file.path}"
  }

  /**
   * The keep-alive id is put into the options even when it is null.
   */
  private fun transcode(source: String, projectId: String? = null) = module.call(
    "transcode",
    source,
    mapOf("outputUrl" to "file://${output.path}", "format" to "m4a", "prepareKeepAliveProjectId" to projectId),
  )

  /**
   * Unwraps the Boolean from beginPrepareKeepAlive. The keep-alive test expects true for "p1",
   * then false for "p2" while "p1" is still active.
   */
  private fun begin(projectId: String) =
    await(module.call("beginPrepareKeepAlive", projectId, "Lecture 7", "Preparing audio")) as Boolean

  @Test
  fun isSupportedTakesFlacToM4aOnly() {
    assertEquals(true, await(module.call("isSupported", "file:///music/a.FLAC", "m4a")))
    assertEquals(false, await(module.call("isSupported", "file:///music/a.mp3", "m4a")))
  }

  @Test
  fun transcodeWritesOneMonoAacTrack() {
    assertEquals(mapOf("outputUrl" to "file://${output.path}"), await(transcode(flac())))
    val mp4 = output.readBytes().toString(Charsets.ISO_8859_1)
    // ISO-8859-1 maps each byte to exactly one char, so box type names can be searched as text.
    // One 'trak' box means one track.
    assertEquals(1, Regex("trak").findAll(mp4).count())
    // The AudioSampleEntry's channel count stands 20 bytes after its 'mp4a' type.
    val entry = mp4.indexOf("mp4a")
    assertTrue(entry > 0)
    // Reads the two bytes at +20 and +21 as a big-endian 16-bit count; 1 is mono.
    assertEquals(1, (mp4[entry + 20].code shl 8) or mp4[entry + 21].code)
  }

  @Test
  fun transcodeErrorsAreCodedAndLeaveNoOutput() {
    // The three failures each have their own code: a non-FLAC name, a file that does not exist,
    // and a .flac file holding text. None of them may leave out/tone.m4a behind.
    assertEquals("ERR_UNSUPPORTED_FORMAT", codeOf(transcode("file:///music/a.mp3")))
    assertEquals("ERR_INVALID_SOURCE", codeOf(transcode("file:///missing/a.flac")))
    val broken = tmp.newFile("broken.flac").apply { writeText("not audio") }
    assertEquals("ERR_EXPORT_FAILED", codeOf(transcode("file://${broken.path}")))
    assertFalse(output.exists())
  }

  @Test
  fun keepAliveShowsProgressOfItsTranscodeUntilComplete() {
    assertTrue(begin("p1"))
    // service was set when await inside begin delivered the start intent.
    val notification = shadowOf(service).lastForegroundNotification
    assertEquals("Lecture 7", notification.extras.getString(Notification.EXTRA_TITLE))
    assertEquals("Preparing audio", notification.extras.getString(Notification.EXTRA_TEXT))
    assertFalse(begin("p2"))

    await(transcode(flac(), "p1"))
    // One more delivery, so intents sent as the transcode ended reach the service before its
    // latest notification is read.
    deliverServiceIntents()
    val progress = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.last()
    assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS))

    await(module.call("completePrepareKeepAlive", "p1", true))
    deliverServiceIntents()
    // Completing the project is expected to make the service stop itself.
    assertTrue(shadowOf(service).isStoppedBySelf)
  }

  @Test
  fun keepAliveTimeoutCancelsTheExportAndTellsJavaScript() {
    val events = mutableListOf<Map<String, Any?>?>()
    module.addListener("onPrepareKeepAliveTimeout") { events.add(it) }
    assertTrue(begin("p1"))
    val export = transcode(flac(), "p1")
    // Spins until the export has started writing or has settled, so the timeout below arrives
    // during the export rather than before it.
    while (!output.exists() && !export.isDone) idle()

    // Calls the timeout as the system would for a media-processing foreground service. Start id 1
    // is the id the service was first started with.
    service!!.onTimeout(1, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROCESSING)

    // The timeout must fail the export with its own code, emit one event naming the project, and
    // remove the partial file.
    assertEquals("ERR_EXPORT_CANCELLED", codeOf(export))
    assertEquals(listOf(mapOf("projectId" to "p1")), events)
    assertFalse(output.exists())
  }

  @Test
  fun keepAliveCallsForAnotherProjectAreIgnored() {
    val events = mutableListOf<Map<String, Any?>?>()
    module.addListener("onPrepareKeepAliveTimeout") { events.add(it) }
    assertTrue(begin("p1"))

    // A complete and a timeout for "p2" while "p1" is active must leave "p1" running and emit
    // nothing.
    PrepareKeepAliveManager.complete("p2")
    PrepareKeepAliveManager.onServiceTimeout("p2")
    idle()
    assertTrue(PrepareKeepAliveManager.isActive("p1"))
    assertEquals(emptyList<Any>(), events)

    // Without an id the timeout falls back to the active project.
    PrepareKeepAliveManager.onServiceTimeout(null)
    idle()
    assertFalse(PrepareKeepAliveManager.isActive("p1"))
    assertEquals(listOf(mapOf("projectId" to "p1")), events)
  }

  @Test
  fun belowApi35TheServiceIsNotStartedAsForeground() {
    val sdk = Build.VERSION.SDK_INT
    // Pretends to be API 34. SDK_INT is static, so the finally restores it, or it would carry into
    // later tests.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 34)
    try {
      val foregroundStarts = mutableListOf<Intent>()
      // Records each foreground start and still passes it on.
      val context = object : ContextWrapper(app) {
        override fun startForegroundService(service: Intent) = super.startForegroundService(service).also { foregroundStarts += service }
      }
      PrepareKeepAliveService.start(context, "p1", "Lecture 7", "Preparing audio")
      deliverServiceIntents()
      // The service stops without startForeground, which Android punishes after a foreground start.
      assertTrue(shadowOf(service).isStoppedBySelf)
      // None of the service starts went through startForegroundService.
      assertEquals(emptyList<Intent>(), foregroundStarts)
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
  }
}
