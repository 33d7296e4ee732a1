/*
 * Tracks the one project whose audio preparation is currently kept alive by
 * PrepareKeepAliveService, and links callers to that service. begin launches the service and
 * blocks up to three seconds on a latch, which the service releases through onServiceStarted or
 * onServiceStartFailed. If the start fails or the wait runs out, begin clears the state and sends
 * a stop. Later calls take effect only when their project id matches the active one. When the
 * system times the service out, the saved export cancellation and timeout callback are posted to
 * the main thread after the state is cleared.
 */
package alvovio.modules.audiotranscoder

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object PrepareKeepAliveManager {
  private val mainHandler = Handler(Looper.getMainLooper())

  @Volatile
  private var appContext: Context? = null

  @Volatile
  private var service: PrepareKeepAliveService? = null

  @Volatile
  private var activeProjectId: String? = null

  @Volatile
  private var displayTitle: String = ""

  @Volatile
  private var displaySubtitle: String = ""

  @Volatile
  private var exportCancellation: (() -> Unit)? = null

  @Volatile
  private var timeoutHandler: ((String) -> Unit)? = null

  private val startSucceeded = AtomicBoolean(false)

  private var startLatch: CountDownLatch? = null

  private var startFailure: Exception? = null

  /**
   * The service's media-processing foreground type and its onTimeout callback need API level 35,
   * so begin refuses to start below it.
   */
  fun isAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM

  fun isActive(projectId: String): Boolean = activeProjectId == projectId

  /** Returns true only once the service has entered the foreground within the start timeout. */
  fun begin(
    context: Context,
    projectId: String,
    title: String,
    subtitle: String,
    onTimeout: (String) -> Unit
  ): Boolean {
    if (!isAvailable()) return false
    // Only one project can be kept alive at a time; a second begin while one is active returns
    // false and leaves the first untouched.
    if (activeProjectId != null) return false

    appContext = context.applicationContext
    activeProjectId = projectId
    displayTitle = title
    displaySubtitle = subtitle
    timeoutHandler = onTimeout
    exportCancellation = null
    // Leftovers from an earlier run are cleared so that a stale success flag cannot satisfy the
    // new latch.
    startSucceeded.set(false)
    startFailure = null
    startLatch = CountDownLatch(1)

    return try {
      PrepareKeepAliveService.start(context.applicationContext, projectId, title, subtitle)
      val latch = startLatch
      // entered is true only if the latch was released within three seconds and the service
      // reported success; a countdown coming from onServiceStartFailed still yields false.
      val entered = latch != null && latch.await(3, TimeUnit.SECONDS) && startSucceeded.get()
      if (!entered) {
        // Undoes the start: the manager state is cleared first so that later service callbacks see
        // no active project, then the service is asked to stop.
        val ctx = appContext
        reset()
        ctx?.let { PrepareKeepAliveService.stop(it) }
      }
      entered
    } catch (_: Exception) {
      val ctx = appContext
      reset()
      ctx?.let { PrepareKeepAliveService.stop(it) }
      false
    }
  }

  fun complete(projectId: String) {
    // A call with an id other than the active one is ignored, so a stale caller cannot stop a
    // newer project.
    if (activeProjectId != projectId) return
    val ctx = appContext
    reset()
    ctx?.let { PrepareKeepAliveService.stop(it) }
  }

  fun updateProgress(projectId: String, progressPercent: Int) {
    if (activeProjectId != projectId) return
    val ctx = appContext ?: return
    PrepareKeepAliveService.updateProgress(ctx, projectId, progressPercent)
  }

  /**
   * The stored cancellation is what onServiceTimeout runs to abort the export.
   */
  fun setExportCancellation(projectId: String, cancellation: () -> Unit) {
    if (activeProjectId != projectId) return
    exportCancellation = cancellation
  }

  fun clearExportCancellation(projectId: String) {
    if (activeProjectId != projectId) return
    exportCancellation = null
  }

  /**
   * Called by the service once startForeground has succeeded; this releases the thread waiting in
   * begin.
   */
  fun onServiceStarted(startedService: PrepareKeepAliveService) {
    service = startedService
    startSucceeded.set(true)
    startLatch?.countDown()
  }

  fun onServiceStartFailed(error: Exception) {
    startFailure = error
    startSucceeded.set(false)
    startLatch?.countDown()
  }

  /**
   * The identity check stops a late stop from an older instance from clearing a newer one.
   */
  fun onServiceStopped(stoppedService: PrepareKeepAliveService) {
    if (service === stoppedService) service = null
  }

  /**
   * A null id falls back to the active project, and with neither there is nothing to do. An id
   * that differs from the active project is ignored.
   */
  fun onServiceTimeout(projectId: String?) {
    val targetProject = projectId ?: activeProjectId ?: return
    if (activeProjectId != null && activeProjectId != targetProject) return

    val cancellation = exportCancellation
    val handler = timeoutHandler
    // The callbacks are read before reset clears them. They then run on the main thread in this
    // order: the export is cancelled, then the caller's handler receives the project id.
    reset()

    mainHandler.post {
      cancellation?.invoke()
      handler?.invoke(targetProject)
    }
  }

  /**
   * appContext and service are left as they are; only per-project state is cleared, which makes
   * isActive false for every id.
   */
  private fun reset() {
    activeProjectId = null
    displayTitle = ""
    displaySubtitle = ""
    exportCancellation = null
    timeoutHandler = null
    startLatch = null
    startFailure = null
    startSucceeded.set(false)
  }
}
