package local.bwb

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.media.MediaCodec
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.IInterface
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.accessibility.AccessibilityNodeInfo
import app.ui.AppUtils
import app.ui.UiHelpers
import app.ui.shown
import app.ui.tap
import app.ui.BwbListener
import app.ui.DESK
import app.ui.LAPTOP
import app.ui.bannerFor
import app.ui.count
import app.ui.logged
import app.ui.settle
import app.ui.startApp
import app.ui.tap
import java.io.File
import java.lang.reflect.Proxy
import local.bwb.core.HostInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The Android components, each job from where the app starts it, on the stand-in core. */
@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    /**
     * A getter, so each use reads the application Robolectric made for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    // The consent the system gives: a projection binder that records the callback it is started with.
    private var projectionCallback: Any? = null

    /**
     * Builds the result Intent a granted screen-capture consent would return, around a fake
     * projection.
     */
    private fun consent(): Intent {
        val type = Class.forName("android.media.projection.IMediaProjection")
        // lateinit because the proxy and the binder refer to each other: the proxy returns the
        // binder, and the binder hands back the proxy.
        lateinit var binder: Binder
        // A dynamic proxy of the hidden IMediaProjection interface; every call is answered by the
        // return type, and start also keeps its first argument, the callback ScreenService
        // registers.
        val projection = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (method.name == "start") projectionCallback = args[0]
            when (method.returnType) {
                Boolean::class.javaPrimitiveType -> true
                Int::class.javaPrimitiveType -> 0
                IBinderType -> binder
                else -> null
            }
        } as IInterface
        binder = object : Binder() {
            // Returning the proxy here lets the platform's asInterface use it directly rather than
            // wrap the binder as a remote object.
            override fun queryLocalInterface(descriptor: String) = projection
        }
        // The binder goes under the projection extra, where the platform's media projection
        // manager looks for it in a consent result.
        return Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder) })
    }

    /** A device allowed to view this phone with screen share on, up to CaptureActivity's consent request. */
    private fun askForScreen(): CaptureActivity {
        // The asks=view words make Desk ask to view this phone; screen share is then turned on so
        // the request reaches the prompt.
        val activity = startApp(DESK to "Desk\tasks=view")
        UiHelpers.setScreenShare(app, true)
        settle { activity.shown("Desk wants to view this screen") != null }
        activity.tap("Allow")
        // Tapping Allow starts CaptureActivity; the recorded Intent is popped so the activity is
        // built with the same extras.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CaptureActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(CaptureActivity::class.java, started).setup().get()
    }

    @Test
    fun sharingThisScreenEncodesIntoTheCoreUntilTheSystemStops() {
        // A fake AVC encoder with 64-byte buffers whose output is a copy of its input, so bytes
        // queued below come out unchanged as encoded data.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(64, 64) { input, output -> output.put(input) })
        val capture = askForScreen()
        // CaptureActivity asked for consent with startActivityForResult; that request is answered
        // with the fake consent.
        val request = shadowOf(capture).nextStartedActivityForResult
        shadowOf(capture).receiveResult(request.intent, Activity.RESULT_OK, consent())
        val start = shadowOf(app).nextStartedService
        assertEquals(ScreenService::class.java.name, start.component!!.className)
        // The service is built from the Intent the consent result started, so it sees the
        // projection data.
        val service = Robolectric.buildService(ScreenService::class.java, start).create().startCommand(0, 1).get()
        // The service works on its own handler looper, which the main-looper idling in settle does
        // not run, so it is idled here and after each queued buffer.
        shadowOf(service.handler.looper).idle()
        assertTrue(ScreenService.instance === service)
        // A nonzero set_screen is waited for, because set_screen(0, 0) is what a refused consent
        // reports.
        settle { BwbListener.logLines.any { it.text.startsWith("set_screen(") && it.text != "set_screen(0, 0)" } }

        // The encoder's configuration is kept and put in front of the next key frame.
        val codec = ReflectionHelpers.getField<MediaCodec>(service, "codec")
        codec.getInputBuffer(0)!!.put(byteArrayOf(0, 0, 0, 1, 0x67, 0, 0, 0, 1, 0x68))
        // The first buffer, 10 bytes, is flagged as codec configuration and should not reach the
        // core alone.
        codec.queueInputBuffer(0, 0, 10, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
        // Idling between the two buffers lets the service take the configuration before the key
        // frame arrives.
        shadowOf(service.handler.looper).idle()
        codec.getInputBuffer(0)!!.put(byteArrayOf(0, 0, 0, 1, 0x65, 1))
        codec.queueInputBuffer(0, 0, 6, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME)
        shadowOf(service.handler.looper).idle()
        // 10 configuration bytes plus the 6 key-frame bytes make the 16 bytes logged, showing the
        // configuration went in front of the frame.
        settle { logged("frame(16 bytes, 1, ") }
        service.setLevel(1000000, 2)
        service.onViewIdr()
        // setLevel and onViewIdr are only called here; pushScreenSize's true result is the one
        // thing checked.
        assertTrue(service.pushScreenSize())

        // The system ends the projection: the core hears of it and the service goes.
        projectionCallback!!.javaClass.getMethod("onStop").invoke(projectionCallback)
        // The onStop call is handled on the service's looper, so it is idled before looking at the
        // core's log.
        shadowOf(service.handler.looper).idle()
        settle { logged("stop_share(") }
        assertEquals(null, ScreenService.instance)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun aShareTheCoreEndsIsNotReportedBack() {
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(64, 64) { input, output -> output.put(input) })
        val capture = askForScreen()
        shadowOf(capture).receiveResult(shadowOf(capture).nextStartedActivityForResult.intent, Activity.RESULT_OK, consent())
        val service = Robolectric.buildService(ScreenService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        shadowOf(service.handler.looper).idle()
        // Screen share turned off: the core ends the share.
        UiHelpers.setScreenShare(app, false)
        // Waiting on capturing rather than the log, because in this path the core ends the share
        // itself and logs no stop_share.
        settle { !BwbListener.capturing }
        // Lets the service handle the core's end, which takes the projection callback off before
        // onStop is raised.
        shadowOf(service.handler.looper).idle()
        // The system reports the projection stopped; the callback was taken off before.
        projectionCallback!!.javaClass.getMethod("onStop").invoke(projectionCallback)
        shadowOf(service.handler.looper).idle()
        settle()
        // The whole log is checked, so stop_share must not have been logged at any point in this
        // test.
        assertFalse(logged("stop_share("))
    }

    @Test
    fun refusedConsentReportsNoScreen() {
        val capture = askForScreen()
        val request = shadowOf(capture).nextStartedActivityForResult
        // A refusal comes back with RESULT_CANCELED and no data Intent.
        shadowOf(capture).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        settle { logged("set_screen(0, 0)") }
        // No ScreenService is started for a refused consent, and CaptureActivity finishes itself.
        assertEquals(null, shadowOf(app).nextStartedService)
        assertTrue(capture.isFinishing)
    }

    @Test
    fun controlBannerActionsAndScreenOffReachTheCore() {
        startApp(DESK to "Desk")
        BwbListener.core!!.takeControl(DESK)
        // peek leaves the recorded Intent in place, so the next line can still take it.
        settle { shadowOf(app).peekNextStartedService() != null }
        val start = shadowOf(app).nextStartedService
        assertEquals(ControlService::class.java.name, start.component!!.className)
        val service = Robolectric.buildService(ControlService::class.java, start).create().startCommand(0, 1).get()
        assertTrue(ControlService.running)
        // The foreground notification names the controlled device, and its first action is
        // Release.
        val note = shadowOf(service).lastForegroundNotification
        assertEquals("Controlling Desk", note.extras.getString("android.title"))
        assertEquals("Release", note.actions[0].title)

        // savedIntent is what the Release action's PendingIntent would deliver; passing it to
        // onStartCommand stands for pressing the button.
        val press = shadowOf(note.actions[0].actionIntent).savedIntent
        service.onStartCommand(press, 0, 2)
        settle { logged("release()") }

        // Cleared so the release() waited for next can only come from the screen-off broadcast,
        // not from the Release press above.
        BwbListener.logLines.clear()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        settle { logged("release()") && logged("stop_view()") }

        // With nothing going on any more, the banner and the service go.
        settle { BwbListener.statusView?.let { bannerFor(it) } == null }
        // The check follows the settle above: with no banner left, the service has already stopped
        // itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun reachServiceRunsInTheForegroundUntilStopped() {
        val service = Robolectric.buildService(ReachService::class.java).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertFalse(shadowOf(service).isStoppedBySelf)
        // The REACH_STOP action is what makes the service stop itself; the plain start above
        // leaves it running.
        service.onStartCommand(Intent(app, ReachService::class.java).setAction("local.bwb.REACH_STOP"), 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun beingControlledCarriesOutTheDevicesInputUntilTakenBack() {
        // What Desk sends once it controls this phone, a line a time.
        val input = File(app.cacheDir, "input.txt").apply {
            // Button 1 down, a move and button 1 up make the one stroke checked below; button 3
            // down becomes Back.
            writeText("pointer 10 20\nbutton 1 down\npointer 30 40\nbutton 1 up\nbutton 3 down\ntext XY\nkey 42 down\nedit copy\nedit select_all\n")
        }
        val activity = startApp(DESK to "Desk\tasks=control input=${input.path}")
        UiHelpers.setScreenShare(app, true)
        val controller = Robolectric.buildService(BwbAccessibilityService::class.java).create()
        val service = controller.get()
        // onServiceConnected is protected in AccessibilityService, so it is called through
        // reflection as the system would.
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")
        settle { logged("set_controllable(true)") }
        // A focused editable field holding hello with characters 1 to 3 (el) selected, the target
        // for typed text and edit actions.
        val field = AccessibilityNodeInfo.obtain().apply {
            isFocused = true
            isEditable = true
            text = "hello"
            setTextSelection(1, 3)
        }
        // The field is the active window's root, so the service finds the focused editable node
        // without searching children.
        shadowOf(service).setRootInActiveWindow(field)
        settle { activity.shown("Desk wants to control this phone") != null }
        activity.tap("Allow")
        // The last line selects all, after a copy.
        settle { shadowOf(field).performedActions.let { AccessibilityNodeInfo.ACTION_COPY in it && it.last() == AccessibilityNodeInfo.ACTION_SET_SELECTION } }

        // A press, a move and a release make one stroke; button 3 is Back.
        assertEquals(1, shadowOf(service).gesturesDispatched.size)
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).globalActionsPerformed)
        // Text replaces the selection, and Backspace deletes it.
        val texts = shadowOf(field).performedActionsWithArgs.filter { it.first == AccessibilityNodeInfo.ACTION_SET_TEXT }
            .map { it.second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString() }
        // hXYlo is hello with its selection 1 to 3 replaced by XY; hlo is hello with that range
        // removed.
        assertEquals(listOf("hXYlo", "hlo"), texts)
        // Control came with a share of this screen, which is still capturing until control is
        // taken back.
        assertTrue(BwbListener.capturing)

        // Taking control back ends the control and the view that came with it: the share stops.
        activity.tap("Desk"); activity.tap("Take back")
        settle { !BwbListener.capturing }
        assertTrue(logged("take_back(\"$DESK\")"))
        // Ending the share hid this phone's soft keyboard; when control ends it comes back.
        assertEquals(AccessibilityService.SHOW_MODE_HIDDEN, service.softKeyboardController.showMode)
        // Unbinding ends the service's control, which sets the soft keyboard back to automatic.
        service.onUnbind(null)
        assertEquals(AccessibilityService.SHOW_MODE_AUTO, service.softKeyboardController.showMode)
        // A field that shows its hint is typed into from empty.
        field.apply { text = "Search"; isShowingHintText = true }
        // Called directly with one input; with the hint showing, the text set is XY alone, not the
        // hint followed by XY.
        service.onInput(HostInput.Text("XY"))
        assertEquals("XY", shadowOf(field).performedActionsWithArgs.last { it.first == AccessibilityNodeInfo.ACTION_SET_TEXT }.second
            .getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString())
    }

    @Test
    fun grantServiceAnswersWithTheGrantsResult() {
        // No appops runs here, so the grant cannot be made and the answer says so.
        assertNotEquals(0, AppUtils.transactForInt(GrantService(), app.packageName))
        // A transaction with code 2 on empty parcels is not handled, so transact returns false.
        assertFalse(GrantService().transact(2, android.os.Parcel.obtain(), android.os.Parcel.obtain(), 0))
    }

    @Test
    fun clipboardPicturesGoBothWaysAndFilesAreSaved() {
        // A 2 by 2 PNG written to the cache, named as Desk's clipboard picture below.
        val png = File(app.cacheDir, "desk.png")
        png.outputStream().use {
            android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        // report.txt sits under BWB_ROOTS, where Laptop's clipfiles words name it.
        File(System.getenv("BWB_ROOTS"), "report.txt").apply { parentFile!!.mkdirs() }.writeText("x")
        // Desk offers the picture; Laptop offers the text hi, asks for control and has one copied
        // file.
        val activity = startApp(DESK to "Desk\tclipimage=$png", LAPTOP to "Laptop\tclip=hi asks=control clipfiles=report.txt")
        // Registers ClipProvider under its authority so the clipboard's content URI resolves in
        // this test.
        Robolectric.setupContentProvider(ClipProvider::class.java, "local.bwb.clip")
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!

        // The picture on a device's clipboard lands on this one's through the clip provider when
        // it is viewed.
        BwbListener.core!!.view(DESK)
        settle { clipboard.hasPrimaryClip() }
        val uri = clipboard.primaryClip!!.getItemAt(0).uri
        assertEquals("local.bwb.clip", uri.authority)
        assertEquals("image/png", clipboard.primaryClipDescription!!.getMimeType(0))
        // Reading the URI through the content resolver gives the same bytes as the PNG on disk.
        assertTrue(png.readBytes().contentEquals(app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }))

        // It is not read back as new: only the picture sent on purpose goes to the core.
        BwbListener.readClipboard(activity, false)
        BwbListener.readClipboard(activity, true)
        settle { logged("clipboard_image(") }
        // A pause and one more settle give any late second send time to land before the count is
        // taken.
        Thread.sleep(300)
        settle()
        assertEquals(1, count("clipboard_image("))

        // Text from another device's clipboard, sent back on purpose: ClipActivity says so.
        BwbListener.core!!.view(LAPTOP)
        // Viewing Laptop puts its clipboard text on this phone's clipboard at once, with no settle
        // needed.
        assertEquals("hi", clipboard.primaryClip!!.getItemAt(0).text)
        val clip = Robolectric.buildActivity(ClipActivity::class.java).setup().get()
        // ClipActivity reads and sends the clipboard when its window gains focus, so focus is
        // given by hand.
        clip.onWindowFocusChanged(true)
        settle { logged("clipboard_changed(\"hi\")") }
        assertEquals("Clipboard sent", ShadowToast.getTextOfLatestToast())

        // The files a device copied are saved to Downloads/bwb once it controls this phone.
        activity.tap("Allow")
        // Tapping Allow answers Laptop's control request, after which its copied file is saved.
        settle { ShadowToast.getTextOfLatestToast() == "1 file saved to Downloads/bwb" }
        assertTrue(logged("answer_control(\"$LAPTOP\", ALLOW)"))
        // Exactly one MediaStore insert is made, for the one file Laptop copied.
        val saved = shadowOf(app.contentResolver).insertStatements.single().contentValues
        assertEquals("report.txt", saved.getAsString(MediaStore.Downloads.DISPLAY_NAME))
        assertEquals("Download/bwb/", saved.getAsString(MediaStore.Downloads.RELATIVE_PATH))
    }

    /** Another app's files, each under a display name that tries to leave the folder. */
    class SharedFiles : ContentProvider() {
        /**
         * A provider that can be created with no setup.
         */
        override fun onCreate() = true
        /**
         * Every URI gets one row whose display name is ../notes.txt, so every shared file claims
         * the same name.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("_display_name")).apply { addRow(arrayOf("../notes.txt")) }
        /**
         * Opens, read-only, the file in this app's files folder named by the URI's last segment, a
         * or b below.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.filesDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "text/plain"
        /**
         * Writes are not supported: insert gives no URI and delete and update change no rows.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun sharedFilesAreCopiedUnderSafeNamesForTheCore() {
        startApp()
        Robolectric.setupContentProvider(SharedFiles::class.java, "other.files")
        File(app.filesDir, "a").writeText("first")
        File(app.filesDir, "b").writeText("second")
        // Two URIs whose files hold different text but report the same display name.
        val uris = arrayListOf(Uri.parse("content://other.files/a"), Uri.parse("content://other.files/b"))
        val share = Robolectric.buildActivity(
            ShareActivity::class.java,
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris),
        ).setup().get()
        // ShareActivity finishes itself once the files are copied and handed to the core.
        settle { share.isFinishing }
        val out = File(app.cacheDir, "clip-out")
        // The name's folder part is dropped, so the first file lands as notes.txt inside clip-out.
        assertEquals("first", File(out, "notes.txt").readText())
        // The second file with the same name gets the 1- prefix, so neither overwrites the other.
        assertEquals("second", File(out, "1-notes.txt").readText())
        assertTrue(logged("clipboard_files("))
        assertEquals("2 files ready to paste on the computer", ShadowToast.getTextOfLatestToast())
    }

    private companion object {
        /**
         * The Java class object for IBinder, matched against Method.returnType in consent().
         */
        val IBinderType = android.os.IBinder::class.java
    }
}
