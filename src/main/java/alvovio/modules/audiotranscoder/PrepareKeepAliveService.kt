/*
 * Runs a foreground service that keeps the process alive while a project's audio is prepared, and
 * shows a low-priority progress notification. The companion helpers send START, UPDATE_PROGRESS
 * and STOP intents, and onStartCommand dispatches on the action. START records the project, enters
 * the foreground and reports success or failure to PrepareKeepAliveManager. Progress updates apply
 * only to the current project and only while in the foreground. STOP and the system's onTimeout
 * both end in stopPrepareForeground. Every path returns START_NOT_STICKY, so the system never
 * recreates the service after killing it.
 */
package alvovio.modules.audiotranscoder

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

class PrepareKeepAliveService : Service() {
  private lateinit var notificationManager: NotificationManager
  private var projectId: String? = null
  private var title: String = ""
  private var subtitle: String = ""
  private var progressPercent: Int = 0
  /**
   * Set only after startForeground succeeds; it gates progress updates and decides whether
   * stopForeground is called.
   */
  private var isForeground = false

  override fun onCreate() {
    super.onCreate()
    notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    ensureChannel()
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    when (intent?.action) {
      ACTION_START -> {
        // A START without a project id is dropped without entering the foreground.
        val id = intent.getStringExtra(EXTRA_PROJECT_ID) ?: return START_NOT_STICKY
        projectId = id
        title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        subtitle = intent.getStringExtra(EXTRA_SUBTITLE) ?: ""
        // A fresh start shows an indeterminate bar, because buildNotification treats 0 as
        // indeterminate.
        progressPercent = 0
        enterForeground()
      }
      ACTION_UPDATE_PROGRESS -> {
        val id = intent.getStringExtra(EXTRA_PROJECT_ID) ?: return START_NOT_STICKY
        // Updates for another project, or arriving before the service is in the foreground, are
        // dropped so they cannot post the notification.
        if (id != projectId || !isForeground) return START_NOT_STICKY
        // If the extra is missing, the current value is kept.
        progressPercent = intent.getIntExtra(EXTRA_PROGRESS, progressPercent)
        notificationManager.notify(NOTIFICATION_ID, buildNotification())
      }
      ACTION_STOP -> stopPrepareForeground()
    }
    return START_NOT_STICKY
  }

  /**
   * Called by the system when the media-processing foreground time runs out. The manager is told
   * first so that it can cancel the export, then the service tears itself down.
   */
  override fun onTimeout(startId: Int, fgsType: Int) {
    PrepareKeepAliveManager.onServiceTimeout(projectId)
    stopPrepareForeground()
  }

  private fun enterForeground() {
    // Below API 35 the service stops without reporting to the manager, so begin sees no countdown
    // and returns false after its three-second wait.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      stopSelf()
      return
    }

    val notification = buildNotification()
    try {
      startForeground(
        NOTIFICATION_ID,
        notification,
        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROCESSING
      )
      isForeground = true
      PrepareKeepAliveManager.onServiceStarted(this)
    } catch (error: Exception) {
      isForeground = false
      PrepareKeepAliveManager.onServiceStartFailed(error)
      stopSelf()
    }
  }

  private fun stopPrepareForeground() {
    // The manager is told first; it clears its reference only if that reference still points to
    // this instance.
    PrepareKeepAliveManager.onServiceStopped(this)
    if (isForeground) {
      stopForeground(STOP_FOREGROUND_REMOVE)
      isForeground = false
    }
    projectId = null
    progressPercent = 0
    stopSelf()
  }

  private fun ensureChannel() {
    // The channel is created once and reused by later service instances.
    if (notificationManager.getNotificationChannel(CHANNEL_ID) != null) return
    val channel = NotificationChannel(
      CHANNEL_ID,
      "Preparing recording",
      NotificationManager.IMPORTANCE_LOW
    ).apply {
      description = "Shows progress while preparing lecture audio for upload"
      setShowBadge(false)
    }
    notificationManager.createNotificationChannel(channel)
  }

  private fun buildNotification(): Notification {
    // Tapping the notification opens the app's launcher activity when one exists; otherwise no
    // content intent is set.
    val launchIntent: PendingIntent? = packageManager.getLaunchIntentForPackage(packageName)
      ?.let {
        PendingIntent.getActivity(
          this,
          0,
          it,
          PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
      }

    // getIdentifier returns 0 when the app has no notification_icon drawable, and in that case the
    // system upload icon is used.
    val iconResId = resources.getIdentifier("notification_icon", "drawable", packageName)
      .takeIf { it != 0 }
      ?: android.R.drawable.stat_sys_upload

    return NotificationCompat.Builder(this, CHANNEL_ID)
      .setContentTitle(title.ifBlank { "Finishing recording…" })
      .setContentText(subtitle)
      .setSmallIcon(iconResId)
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .setCategory(NotificationCompat.CATEGORY_PROGRESS)
      .setPriority(NotificationCompat.PRIORITY_LOW)
      .setProgress(100, progressPercent, progressPercent <= 0)
      .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
      .apply { if (launchIntent != null) setContentIntent(launchIntent) }
      .build()
  }

  companion object {
    const val ACTION_START = "alvovio.modules.audiotranscoder.PREPARE_KEEP_ALIVE_START"
    const val ACTION_STOP = "alvovio.modules.audiotranscoder.PREPARE_KEEP_ALIVE_STOP"
    const val ACTION_UPDATE_PROGRESS =
      "alvovio.modules.audiotranscoder.PREPARE_KEEP_ALIVE_UPDATE_PROGRESS"

    const val EXTRA_PROJECT_ID = "project_id"
    const val EXTRA_TITLE = "title"
    const val EXTRA_SUBTITLE = "subtitle"
    const val EXTRA_PROGRESS = "progress"

    private const val CHANNEL_ID = "prepare_keep_alive"
    /**
     * A fixed id makes every progress update replace the same notification.
     */
    private const val NOTIFICATION_ID = 1003

    fun start(context: Context, projectId: String, title: String, subtitle: String) {
      val intent = Intent(context, PrepareKeepAliveService::class.java).apply {
        action = ACTION_START
        putExtra(EXTRA_PROJECT_ID, projectId)
        putExtra(EXTRA_TITLE, title)
        putExtra(EXTRA_SUBTITLE, subtitle)
      }
      // startForegroundService obliges the service to call startForeground soon, and
      // enterForeground does this when it handles START from API 35. Below that it only stops, so
      // the service is started without that promise.
      if (PrepareKeepAliveManager.isAvailable()) {
        context.startForegroundService(intent)
      } else {
        context.startService(intent)
      }
    }

    fun stop(context: Context) {
      val intent = Intent(context, PrepareKeepAliveService::class.java).apply {
        action = ACTION_STOP
      }
      context.startService(intent)
    }

    fun updateProgress(context: Context, projectId: String, progressPercent: Int) {
      val intent = Intent(context, PrepareKeepAliveService::class.java).apply {
        action = ACTION_UPDATE_PROGRESS
        putExtra(EXTRA_PROJECT_ID, projectId)
        // The value is clamped before sending, so 140 becomes 100 and -5 becomes 0.
        putExtra(EXTRA_PROGRESS, progressPercent.coerceIn(0, 100))
      }
      context.startService(intent)
    }
  }
}
