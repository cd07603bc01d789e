/*
 * Starts the native core once and receives every callback it makes. ensureCore builds the core under this
 * object's lock, then pushes the current settings into it on every call. Most callbacks hand their
 * data to the main-thread handler before any window sees it. Clipboard traffic goes both ways, and
 * clipTimestamp keeps a clip that was just written from being read back as new. Video frames are
 * counted and queued on VideoDecoder's dispatcher, and this path drops frames when too many are
 * waiting.
 */
package app.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import local.bwb.BwbAccessibilityService
import local.bwb.ScreenService
import local.bwb.core.Bwb
import local.bwb.core.HostInput
import local.bwb.core.Listener
import local.bwb.core.PeerView
import local.bwb.core.StatusView
import local.bwb.core.ViewCaret
import local.bwb.core.ViewCursor
import java.io.File
import java.io.FileOutputStream

object BwbListener : Listener {
  /**
   * Assigned only inside synchronized(this) in ensureCore; StartupTask checks it under the same lock.
   */
  @JvmField
  @Volatile var core: Bwb? = null

  // The status the core reported last.
  var statusView: StatusView? = null

  @Volatile var coreStarting = false

  @JvmField
  @Volatile var appContext: Context? = null

  // Timestamp of the clip last read or written here, so the same clip is not taken up twice.
  @Volatile var clipTimestamp = 0L

  /**
   * A partial wake lock that is not reference counted, made in ensureCore; onStatus takes it with a
   * 15-second timeout.
   */
  @Volatile var wakeLock: PowerManager.WakeLock? = null

  /**
   * Compared with each status's woken value, so that only a change takes the wake lock.
   */
  var lastWoken: UInt = 0u

  // Run after each log line while the log screen waits to refresh.
  @JvmField var pendingScale: LogCommand? = null

  var peerView: PeerView? = null

  var windowShown = false

  var lockInputInteractive = false

  // The viewer's cursor redraw and caret-follow hooks, run when cursors or the caret change.
  var onCursorsChanged: (() -> Unit)? = null

  var caret: ViewCaret? = null

  var onCaretChanged: (() -> Unit)? = null

  @JvmField
  var capturing = false

  // The "Network detail" switch of the log: debug lines and addresses are shown.
  @JvmField var sharing = false

  var paused = false

  val mainHandler = Handler(Looper.getMainLooper())

  // Called with every new status.
  val statusListeners = ArrayList<(StatusView) -> Unit>()

  // Set while no window is showing.
  @JvmField
  @Volatile var background: Boolean = true

  /**
   * Guards handing background to the core, so the core gets a value that is not changed halfway
   * through.
   */
  val backgroundLock = Any()

  @JvmField internal val logLines = ArrayDeque<LogLine>()

  var cursors: List<ViewCursor> = emptyList()

  /**
   * Returns null when there is no clipboard, no clip, a picture, or an unchanged clip; force skips
   * the timestamp check.
   */
  @JvmStatic
  fun readClipboard(activity: Activity, force: Boolean): String? {
    val clipboard = activity.getSystemService(ClipboardManager::class.java) ?: return null
    val description = clipboard.primaryClipDescription ?: return null
    if (!force && description.timestamp == clipTimestamp) return null
    // Recorded before the content is read, so a clip that yields nothing is still not read again.
    clipTimestamp = description.timestamp
    val item = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)
    val uri = item?.uri?.takeIf { description.hasMimeType("image/*") }
    if (uri != null) {
      // A picture is read off the main thread and handed over from there.
      Thread { ClipboardTransfer.sendPicture(activity, uri) }.start()
      return null
    }
    var text: String? = null
    if (description.hasMimeType("text/*") && item != null) {
      text = item.coerceToText(activity)?.toString()
    }
    // The core is told even when text is null, for example for a clip with no text.
    core?.clipboardChanged(text)
    return text
  }

  fun setClipboardText(context: Context, text: String) {
    try {
      val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return
      // Long texts are cut, without splitting a surrogate pair.
      val clipped =
        if (text.length <= 250000) text
        else text.substring(0, if (Character.isHighSurrogate(text[249999])) 249999 else 250000)
      // Example: a 300000-character text keeps 249999 characters if index 249999 is a high
      // surrogate, and 250000 if it is not.
      clipboard.setPrimaryClip(ClipData.newPlainText("bwb", clipped))
      // Our own clip's timestamp is stored, so readClipboard does not send it back to the core.
      clipboard.primaryClipDescription?.let { clipTimestamp = it.timestamp }
    } catch (e: RuntimeException) {
      Log.w("bwb", "clipboard: cannot set " + text.length + " characters: " + e.javaClass.simpleName)
    }
  }

  fun removeStatusListener(w: (StatusView) -> Unit) {
    statusListeners.remove(w)
  }

  fun addStatusListener(w: (StatusView) -> Unit) {
    statusListeners.add(w)
    // A new listener gets the latest status at once, if there is one.
    statusView?.let { w(it) }
  }

  /**
   * Returns the running core and makes it on the first call; the block is synchronized so two
   * callers cannot both start it.
   */
  fun ensureCore(context: Context): Bwb {
    val bwb =
      synchronized(this) {
        var started = core
        if (started == null) {
          val path = context.noBackupFilesDir.path
          val name =
            Settings.Global.getString(context.contentResolver, "device_name")?.takeUnless { it.isBlank() }
              ?: Build.MODEL
          started = Bwb.start(path, name, this, HardwareKeyStore(context.applicationContext))
          appContext = context.applicationContext
          // Because it is not reference counted, a repeated acquire only renews the timeout, and
          // one release ends it.
          wakeLock =
            context
              .getSystemService(PowerManager::class.java)
              ?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bwb:woken")
              ?.apply { setReferenceCounted(false) }
          core = started
          BwbAccessibilityService.instance?.onCoreStarted()
          started.setPointerSpeed(AppUtils.loadSpeed(context, "computerPointerSpeed"))
          // Decoder limits are applied only when FrameDecoder finds them.
          FrameDecoder.findDecoderLimits()?.let { limits ->
            started.setViewMax(limits.first.toUInt(), limits.second.toUInt())
          }
          started.setViewQuality(context.getSharedPreferences("bwb", 0).getInt("viewQuality", 0).toUByte())
          started.setControllable(BwbAccessibilityService.instance != null)
        }
        started
      }
    // Brought up to date on every call, not only when the core is made.
    bwb.setInternet(context.getSharedPreferences("bwb", 0).getBoolean("internet", true))
    bwb.setNearby(UiHelpers.isNearbyEnabled(context))
    bwb.setScreenShare(UiHelpers.isScreenShareEnabled(context))
    bwb.setFileAccess(UiHelpers.isFileAccessEnabled(context))
    bwb.setLan(UiHelpers.getLanguage(context))
    bwb.setMeet(UiHelpers.getMeetLink(context))
    synchronized(backgroundLock) { bwb.setBackground(background) }
    return bwb
  }

  override fun onCapture(visible: Boolean) {
    mainHandler.post { LiveWindows.onCapture(visible) }
  }

  override fun onCaret(caret: ViewCaret?) {
    mainHandler.post { LiveWindows.onCaret(caret) }
  }

  override fun onClipboard(text: String) {
    appContext?.let { context -> setClipboardText(context, text) }
  }

  override fun onClipboardFiles(paths: List<String>) {
    val context = appContext ?: return
    Thread { ClipboardTransfer.putFiles(paths, context) }.start()
  }

  /**
   * Writes the picture into the cache directory and publishes it as a content URI under the same
   * file name.
   */
  override fun onClipboardImage(png: ByteArray) {
    val context = appContext ?: return
    try {
      val dir = File(context.cacheDir, "clip-pictures")
      dir.mkdirs()
      // Only the newest picture is kept.
      dir.listFiles()?.let { files: Array<out File> -> for (file in files) file.delete() }
      val name = "picture-" + System.currentTimeMillis() + ".png"
      FileOutputStream(File(dir, name)).use { s -> s.write(png) }
      val uri = Uri.parse("content://local.bwb.clip/" + name)
      val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return
      clipboard.setPrimaryClip(ClipData.newUri(context.contentResolver, "picture", uri))
      // As for text: the picture is not sent back to the core as new.
      clipboard.primaryClipDescription?.let { clipTimestamp = it.timestamp }
    } catch (e: Exception) {
      Log.w("bwb", "clipboard: cannot set a picture: " + e.javaClass.simpleName)
    }
  }

  override fun onCursors(cursors: List<ViewCursor>) {
    mainHandler.post { LiveWindows.onCursors(cursors) }
  }

  /**
   * Sizes are converted before the post, so the decode task captures plain ints.
   */
  override fun onFrame_dzI6Awg(jpeg: ByteArray, isKey: Boolean, width: Short, height: Short) = onFrame(jpeg, isKey, width.toUShort(), height.toUShort())

  fun onFrame(data: ByteArray, keyframe: Boolean, width: UShort, height: UShort) {
    val frameWidth = width.toInt()
    val frameHeight = height.toInt()
    FrameDecoder.framesReceived.incrementAndGet()
    VideoDecoder.bytesReceived.addAndGet(data.size.toLong())
    val queued = FrameDecoder.queued
    // Too many frames are waiting to be decoded: drop this one and ask once for a key frame.
    if (queued.get() >= 30) {
      // getAndSet lets only the first drop since the flag was last cleared call viewIdr.
      if (!VideoDecoder.running.getAndSet(true)) {
        core?.viewIdr()
      }
      return
    }
    // Counted before posting, so the queue size already includes this frame.
    queued.incrementAndGet()
    VideoDecoder.dispatcher.post { VideoDecoder.decode(data, keyframe, frameWidth, frameHeight) }
  }

  override fun onIdr() {
    val service = ScreenService.instance ?: return
    service.handler.post { service.onViewIdr() }
  }

  override fun onInput(input: HostInput) {
    mainHandler.post { LiveWindows.onInput(input) }
  }

  override fun onLevel_7apg3OU(level: Byte) = onLevel(level.toUByte())

  fun onLevel(level: UByte) {
    val service = ScreenService.instance ?: return
    val index = level.toInt()
    // Example: level 1 gives 4000000 times levelScales[1]; level 7 reads levelScales[3], but
    // setLevel still gets 7.
    val bitrate = (4000000 * UiHelpers.levelScales[index.coerceIn(0, 3)]).toInt()
    service.handler.post { service.setLevel(bitrate, index) }
  }

  override fun onLog(line: String) {
    val arrived = System.currentTimeMillis()
    // The first word of a line is its level.
    val level =
      when (line.substringBefore(' ')) {
        "WARN" -> Log.WARN
        "DEBUG" -> Log.DEBUG
        "ERROR" -> Log.ERROR
        "TRACE" -> Log.DEBUG
        else -> Log.INFO
      }
    // Without a space the whole line is kept and the level is INFO: "hello" stays "hello", while
    // "WARN lost" logs "lost" as a warning.
    val text = line.substringAfter(' ', line)
    Log.println(level, "bwb", text)
    mainHandler.post { LiveWindows.onLog(text, arrived, level) }
  }

  override fun onStatus(status: StatusView) {
    if (status.woken != lastWoken) {
      lastWoken = status.woken
      // The wake lock is taken only while no window is showing.
      if (background) {
        wakeLock?.acquire(15000L)
      }
    }
    mainHandler.post { LiveWindows.onStatus(status) }
  }
}

/** The app-wide state under the other name its Kotlin callers use. */
typealias AppState = BwbListener
