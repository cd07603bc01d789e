/*
 * The pairing screen, in three pages: 0 this device's ID with copy, share and the ways to pair
 * (show a code, scan one, type one) plus the devices nearby; 1 this device's pairing code with its
 * expiry; 2 the entry of another device's ID and code. Its buttons run ConnectionAction by tag. A
 * pairing this screen started is done when the status reports a newly accepted device, and the
 * screen then goes back to the devices list.
 */
package app.ui

import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import java.text.DateFormat
import java.util.Date
import local.bwb.MainActivity
import local.bwb.core.NearbyView
import local.bwb.core.StatusView

private const val ENTRY_HINT = "Type the ID and the code the other device shows."

class PairingView(
    @JvmField val activity: MainActivity,
    @JvmField val navigator: (Screen) -> Unit,
    private val onConnect: (NearbyView) -> Unit,
) : StatusPanel {
    /** The latest status; it gives this device's ID. */
    @JvmField var lastStatus: StatusView? = null

    /** The status when this screen started a pairing, or null when none is under way. */
    @JvmField var pairingBase: StatusView? = null

    private val idText = TextView(activity).apply { textSize = 22f; typeface = android.graphics.Typeface.MONOSPACE; setTextColor(Palette.text) }
    private val nearbyList = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private val codeText = TextView(activity).apply { textSize = 36f; typeface = android.graphics.Typeface.MONOSPACE; gravity = Gravity.CENTER; setTextColor(Palette.accentLight) }
    private val expiryText = UiHelpers.createBody(activity, "").apply { gravity = Gravity.CENTER }
    private val hintText = UiHelpers.createBody(activity, ENTRY_HINT)
    private val idField = field("Its ID: 8 letters and digits", 8, IdDigitFilter, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
    private val codeField = field("The 6-digit code it shows", 6, CodeDigitFilter, InputType.TYPE_CLASS_NUMBER)
    private var nearbyShown: List<NearbyView>? = null

    private val pages = listOf(
        page(
            UiHelpers.createBody(activity, "Your ID"),
            idText,
            buttons("Copy" to ConnectionAction(this, 4), "Share" to ConnectionAction(this, 5)),
            UiHelpers.createFilledButton(activity, "Show a code") { ConnectionAction(this, 1)(); showPage(1) },
            UiHelpers.createFilledButton(activity, "Scan a code", ConnectionAction(this, 2)),
            UiHelpers.createFilledButton(activity, "Enter a code") { showEntry("", null) },
            nearbyList,
        ),
        page(
            UiHelpers.createBody(activity, "Type this code on the other device. It works once."),
            codeText,
            expiryText,
            UiHelpers.createFilledButton(activity, "Cancel") { cancel() },
        ),
        page(
            hintText,
            idField,
            codeField,
            UiHelpers.createFilledButton(activity, "Connect", ConnectionAction(this, 3)),
        ),
    )

    private val root = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        val pad = UiHelpers.dpToPx(activity, 20)
        setPadding(pad, UiHelpers.dpToPx(activity, 12), pad, 0)
        val bar = LinearLayout(activity).apply { gravity = Gravity.CENTER_VERTICAL }
        bar.addView(UiHelpers.createLinkText(activity, "Back", Palette.accentLight, ConnectionAction(this@PairingView, 0)))
        bar.addView(UiHelpers.createTitle(activity, "Pair a device").apply { setPadding(UiHelpers.dpToPx(activity, 16), 0, 0, 0) })
        addView(bar)
        for (p in pages) addView(p)
        showPage(0)
    }

    override fun getView(): View = root

    override fun bind(status: StatusView) {
        lastStatus = status
        idText.text = formatId(status.id)
        val code = status.code
        codeText.text = if (code == null) "------" else if (code.length == 6) "${code.take(3)} ${code.drop(3)}" else code
        expiryText.text = if (code == null) "No code right now." else
            "Valid until " + DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(status.codeExpiresAt.toLong()))
        if (status.nearby != nearbyShown) {
            nearbyShown = status.nearby
            nearbyList.removeAllViews()
            if (status.nearby.isNotEmpty()) nearbyList.addView(UiHelpers.createBody(activity, "Nearby"))
            for (n in status.nearby) nearbyList.addView(UiHelpers.createLinkText(activity, n.name, Palette.accentLight) { onConnect(n) })
        }
        // A newly accepted device ends a pairing started here.
        val base = pairingBase ?: return
        if (status.acceptedSeq != base.acceptedSeq) {
            pairingBase = null
            status.acceptedName?.let { Toast.makeText(activity, "Paired with $it", Toast.LENGTH_SHORT).show() }
            showPage(0)
            navigator(Screen.DEVICES)
        }
    }

    override fun stop() {
        showPage(0)
    }

    fun showPage(i: Int) {
        pages.forEachIndexed { n, p -> p.visibility = if (n == i) View.VISIBLE else View.GONE }
    }

    /** Opens the entry page for the device [id] (with or without its dash), with an optional hint. */
    fun showEntry(id: String, hint: String?) {
        idField.setText(id)
        codeField.setText("")
        hintText.text = hint ?: ENTRY_HINT
        showPage(2)
    }

    /** Asks the core to pair with the typed ID and code; a short or malformed one is refused here. */
    fun submitPairing() {
        val id = idField.text.toString()
        val code = codeField.text.toString()
        val problem = when {
            !isValidId(id) -> "An ID has 8 letters and digits."
            code.length != 6 -> "The code has 6 digits."
            else -> null
        }
        if (problem != null) {
            hintText.text = problem
            return
        }
        hintText.text = ENTRY_HINT
        pairingBase = lastStatus
        BwbListener.core?.request(id, code)
    }

    /** Scans a pairing QR code and opens the entry page with its ID and code. */
    fun startScanner() {
        GmsBarcodeScanning.getClient(activity).startScan()
            .addOnSuccessListener { barcode ->
                val match = pairLinkPattern.matchEntire(barcode.rawValue ?: "")
                if (match == null) {
                    Toast.makeText(activity, "That is not a bwb pairing code.", Toast.LENGTH_LONG).show()
                } else {
                    showEntry(match.groupValues[1], null)
                    codeField.setText(match.groupValues[2])
                }
            }
            .addOnFailureListener { e -> Toast.makeText(activity, "Scanning failed: ${e.message}", Toast.LENGTH_LONG).show() }
            .addOnCanceledListener { }
    }

    private fun cancel() {
        pairingBase = null
        BwbListener.core?.cancelPairing()
        showPage(0)
    }

    private fun page(vararg views: View) = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        for (v in views) addView(v, LinearLayout.LayoutParams(-1, -2).apply { topMargin = UiHelpers.dpToPx(activity, 12) })
    }

    private fun buttons(vararg actions: Pair<String, ConnectionAction>) = LinearLayout(activity).apply {
        for ((label, action) in actions) addView(UiHelpers.createLinkText(activity, label, Palette.accentLight, action).apply { setPadding(0, 0, UiHelpers.dpToPx(activity, 24), 0) })
    }

    /** A one-line field that keeps only what [keep] lets through, at most [max] characters. */
    private fun field(hint: String, max: Int, keep: (Char) -> Char?, type: Int): EditText = UiHelpers.createEditText(activity).apply {
        this.hint = hint
        inputType = type
        filters = arrayOf(
            InputFilter { source, start, end, _, _, _ ->
                val kept = (start until end).mapNotNull { keep(source[it]) }.joinToString("")
                if (kept == source.substring(start, end)) null else kept
            },
            InputFilter.LengthFilter(max),
        )
    }
}
