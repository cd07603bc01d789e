/*
 * Walks the pairing screen through the activity. The flows are showing this phone's code, a device
 * asking to connect, a nudge with its code, typing another device's ID and code, copying and
 * sharing this phone's ID, and scanning a QR code. Results are read from three places: the text on
 * screen, BwbListener.statusView, and the core calls recorded for logged(). scanImage writes a PNG
 * to the path named by BWB_SCAN_IMAGE before "Scan a code" is tapped, and that file decides what
 * the scan returns.
 */
package app.ui

import android.content.ClipboardManager
import android.content.Intent
import android.widget.EditText
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import local.bwb.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PairingViewTest {
    /**
     * Matches the first EditText whose hint begins with [hint], so a longer hint such as one with
     * added guidance still matches.
     */
    private fun MainActivity.field(hint: String) =
        window.decorView.find { it is EditText && it.hint.startsWith(hint) } as EditText

    /** Writes the picture the scanner stand-in reads: a QR code of [text], or a blank one. */
    private fun scanImage(text: String?) {
        // With a null [text] the matrix stays null, so every pixel below comes out white and no
        // code can be found.
        val matrix = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 240, 240) }
        val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        // Set modules are drawn black (0) and all others white, over the whole 240 by 240 image.
        for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (matrix?.get(x, y) == true) 0 else 0xFFFFFF)
        // BWB_SCAN_IMAGE must be set in the test environment; with it unset, File(null) throws
        // NullPointerException.
        ImageIO.write(image, "png", File(System.getenv("BWB_SCAN_IMAGE")))
    }

    @Test
    fun showsMyCodeUntilCancelled() {
        val app = startApp()
        app.showScreen(Screen.PAIR)
        app.tap("Show a code")
        assertTrue(logged("start_pairing()"))
        val code = BwbListener.statusView!!.code!!
        // The code is shown split after three digits, so "123456" appears as "123 456".
        assertNotNull(app.shown("${code.take(3)} ${code.drop(3)}"))
        assertNotNull(app.shown("Valid until"))
        app.tap("Cancel")
        assertTrue(logged("cancel_pairing()"))
        // Cancelling clears the code from the status as well as from the screen.
        assertNull(BwbListener.statusView!!.code)
        assertNotNull(app.shown("Show a code"))
    }

    @Test
    fun aDeviceThatTypesMyCodeIsAllowedAndPaired() {
        val app = startApp(TABLET to "Tablet\tpairs")
        app.showScreen(Screen.PAIR)
        app.tap("Show a code")
        // The request arrives asynchronously, so the test settles until the sheet appears rather
        // than once.
        settle { app.shown("Tablet wants to connect") != null }
        app.tap("Allow")
        assertTrue(logged("answer(ALWAYS)"))
        assertTrue(BwbListener.statusView!!.peers.any { it.id == TABLET })
        assertNull(BwbListener.statusView!!.code)
        assertEquals("Paired with Tablet", ShadowToast.getTextOfLatestToast())
        // After a successful pairing the app switches to the devices screen.
        assertTrue(app.screens[Screen.DEVICES]!!.view.isShown)
    }

    @Test
    fun aNudgeShowsItsCodeUntilNotMe() {
        val app = startApp(TABLET to "Tablet\tnudges")
        // A nudge yields a code without "Show a code" being tapped.
        val code = BwbListener.statusView!!.code!!
        assertNotNull(app.shown("Tablet wants to connect"))
        assertNotNull(app.shown("${code.take(3)} ${code.drop(3)}"))
        // A new code for the same nudge replaces the used one on the sheet.
        val next = BwbListener.core!!.startPairing()
        settle { BwbListener.statusView!!.code == next }
        assertNotNull(app.shown("${next.take(3)} ${next.drop(3)}"))
        app.tap("Not me")
        assertTrue(logged("cancel_pairing()"))
        // "Not me" both cancels pairing in the core and closes the sheet.
        assertNull(app.shown("Tablet wants to connect"))
    }

    @Test
    fun enteredCodeIsFilteredCheckedAndSent() {
        val app = startApp()
        app.showScreen(Screen.PAIR)
        app.tap("Enter a code")
        val id = app.field("Its ID")
        val code = app.field("The 6-digit code")
        id.setText("1A2B-3c4d")
        code.setText("12ab34")
        // Input filters lower-case the ID and drop its hyphen; the code field keeps digits only,
        // so "12ab34" becomes "1234".
        assertEquals("1a2b3c4d", id.text.toString())
        assertEquals("1234", code.text.toString())
        app.tap("Connect")
        assertNotNull(app.shown("The code has 6 digits."))
        // A four-digit code is refused on screen and never reaches the core.
        assertFalse(logged("request("))
        code.setText("123456")
        app.tap("Connect")
        // Both values reach the core as quoted strings, in filtered form.
        assertTrue(logged("request(\"1a2b3c4d\", \"123456\")"))
        assertNull(app.shown("The code has 6 digits."))
    }

    @Test
    fun copiesAndSharesMyId() {
        val app = startApp()
        // formatId of the raw status ID is the exact text expected on the clipboard and in the
        // share.
        val mine = formatId(BwbListener.statusView!!.id)
        app.showScreen(Screen.PAIR)
        app.tap("Copy")
        assertEquals(mine, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        app.tap("Share")
        val chooser = shadowOf(app).nextStartedActivity
        // Share wraps a send Intent in a chooser; the ID travels in the inner Intent's EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(mine, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun scannedPairingLinkFillsTheEntry() {
        val app = startApp()
        // A pairing link carrying both an ID and a code fills both fields.
        scanImage("bwb:pair?id=1a2b3c4d&code=654321")
        app.showScreen(Screen.PAIR)
        app.tap("Scan a code")
        assertEquals("1a2b3c4d", app.field("Its ID").text.toString())
        assertEquals("654321", app.field("The 6-digit code").text.toString())
        scanImage(null)
        // Leaving and reopening the pair screen starts the entry afresh before the blank image is
        // scanned.
        app.tap("Back"); app.showScreen(Screen.PAIR)
        app.tap("Scan a code")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Scanning failed"))
    }
}
