/*
 * Turns peer, refusal, group and job state from StatusView into the strings, tones, actions and
 * screens the UI shows, and holds the geometry for zooming a viewed remote image. peerStatus and
 * refusalAction both look at a peer's refusal first and its link after. resolveScreen and
 * bannerFor rank control above viewing above other activity, so the screen and the banner agree.
 * In the transform helpers a ZoomEvent scales the content box and offsets it: fitTransform builds
 * one and adjustTransform clamps every one. viewToBoxPoint and viewToBoxPosition convert between
 * image pixels and points in the scaled box.
 */
package app.ui

import kotlin.math.roundToInt
import local.bwb.core.AcceptPeers
import local.bwb.core.ClipView
import local.bwb.core.HwKindView
import local.bwb.core.JobViewState
import local.bwb.core.KeyAlgView
import local.bwb.core.Link
import local.bwb.core.PeerRef
import local.bwb.core.PeerView
import local.bwb.core.RefusalView
import local.bwb.core.SecurityLevel
import local.bwb.core.StatusView
import local.bwb.core.Viewing

/** The choices of which peers to accept: value, title and hint. */
val acceptPeersOptions = listOf(
    Triple(AcceptPeers.ANY, "Any bwb", "Older bwb connects without post-quantum"),
    Triple(AcceptPeers.POST_QUANTUM, "Post-quantum only", "Older bwb can't connect"),
    Triple(AcceptPeers.GROUP, "Group members only", "Devices in your group, and the one you are adding")
)

/** The choices of key algorithm: value, title and hint. */
val keyAlgOptions = listOf(
    Triple(KeyAlgView.ED25519, "Ed25519", "Fast and small; the default"),
    Triple(KeyAlgView.P256, "P-256", "The type hardware key stores hold"),
    Triple(KeyAlgView.P384, "P-384", "A stronger classical curve"),
    Triple(KeyAlgView.ML_DSA65, "ML-DSA-65 \u00b7 file only", "Post-quantum signatures; bigger handshakes"),
    Triple(KeyAlgView.ML_DSA87, "ML-DSA-87 \u00b7 file only", "Strongest post-quantum signatures; slower first contact")
)

/** A pairing link: an eight-digit hex id and an optional six-digit code. */
val pairLinkPattern = Regex("bwb:pair\\?id=([0-9A-Fa-f]{8})(?:&code=([0-9]{6}))?")

/** A short id: eight hex digits, optionally split in half by a dash. */
val codePattern = Regex("[0-9A-Fa-f]{4}-?[0-9A-Fa-f]{4}")

/** Job states that count as an ongoing copy. */
val activeJobStates = setOf(JobViewState.LISTING, JobViewState.RUNNING, JobViewState.WAITING, JobViewState.ASKING)

/** The four-byte start code 00 00 00 01. */
val startCode = byteArrayOf(0, 0, 0, 1)

/** The status line shown for a peer, with the tone it is drawn in. */
fun peerStatus(p: PeerView): Pair<String, ResultCode> {
    // A refusal outranks every link state, and its lower-case reason is capitalised, so VERSION
    // shows as "Older bwb".
    p.refused?.let { return refusalReason(it).replaceFirstChar { c -> c.uppercase() } to ResultCode.WARN }
    // A peer with neither an internet link nor a session is shown as an old pairing, and this is
    // checked before any link so such a peer is never shown as connected.
    if (isLocal(p)) return "Old pairing: pair again" to ResultCode.WARN
    return when {
        p.link == Link.CONTROLLING -> "You control it" to ResultCode.ACCENT
        p.link == Link.CONTROLLED -> "Controls this phone" to ResultCode.ACCENT
        // The first link's path says how the peer connects, and any path starting with "Internet"
        // is shortened to one phrase; a peer with no links shows "Connected".
        p.link == Link.CONNECTED -> (p.links.firstOrNull()?.path ?: "Connected").let {
            if (it.startsWith("Internet")) "Over the internet" else it
        } to ResultCode.OK
        // The note is shown sentence-cased.
        else -> (p.note?.replaceFirstChar { it.uppercase() } ?: "Offline") to ResultCode.DIM
    }
}

/**
 * Splits an id into two halves of four characters with a dash, so "1a2b3c4d" becomes "1a2b-3c4d";
 * longer input is cut to eight characters, and shorter input leaves a short or empty second half,
 * so "abc" becomes "abc-".
 */
fun formatId(id: String): String = "${id.take(4)}-${id.drop(4).take(4)}"

/** Whether [id], surrounding whitespace ignored, has the form of a short id. */
fun isValidId(id: String): Boolean = codePattern.matches(id.trim())

/** The action offered for a refused peer, if any. */
fun refusalAction(status: StatusView?, p: PeerView): RefusalAction? {
    // Adding to the group is offered only when this device holds the group and the peer is reached
    // over the internet; a null status counts as not holding it.
    val via = status?.group?.held == true && p.wan
    return when (p.refused) {
        RefusalView.VERSION ->
            if (status?.acceptPeers == AcceptPeers.POST_QUANTUM) RefusalAction.ALLOW_OLDER else null
        RefusalView.IDENTITY, RefusalView.KEY_CHANGED -> RefusalAction.FORGET_AND_PAIR_AGAIN
        RefusalView.NOT_IN_GROUP -> if (via) RefusalAction.ADD_TO_GROUP else null
        RefusalView.REMOVED ->
            if (via) RefusalAction.ADD_TO_GROUP else if (p.groupOnly) RefusalAction.FORGET else null
        RefusalView.NOT_ADMITTED -> RefusalAction.FORGET
        // These refusals, and no refusal at all, get no action; because the when covers every
        // value, a new refusal must be given a branch.
        RefusalView.REFUSED, RefusalView.CLOCK, RefusalView.CERT_EXPIRED, null -> null
    }
}

/** True for a peer with neither an internet link nor a session. */
fun isLocal(p: PeerView): Boolean = !p.wan && !p.session

/** A short lower-case reason for a refusal. */
fun refusalReason(r: RefusalView): String = when (r) {
    // Kept lower-case so that peerStatus can capitalise it when it starts the line.
    RefusalView.VERSION -> "older bwb"
    RefusalView.IDENTITY -> "key doesn't match"
    RefusalView.KEY_CHANGED -> "refused"
    RefusalView.REFUSED -> "refused by its settings"
    RefusalView.CLOCK -> "clock"
    RefusalView.NOT_IN_GROUP -> "not in group"
    RefusalView.REMOVED -> "removed from group"
    RefusalView.CERT_EXPIRED -> "group certificate expired"
    RefusalView.NOT_ADMITTED -> "not in group"
}

/**
 * The full sentence for a refusal; [name] and [short] are put into the cases that name the peer,
 * and the other cases ignore them.
 */
fun refusalMessage(r: RefusalView, name: String, short: String): String = when (r) {
    RefusalView.VERSION -> "Runs an older bwb without post-quantum encryption."
    RefusalView.IDENTITY ->
        "$name $short used a key that doesn't follow the one this device knows. " +
        "Its old key may be stolen."
    RefusalView.KEY_CHANGED -> "$name $short no longer accepts this device's key."
    RefusalView.REFUSED -> "Refused by its security settings."
    RefusalView.CLOCK -> "$name $short and this device disagree on the date. Check both clocks."
    RefusalView.NOT_IN_GROUP -> "$name isn't in your device group."
    RefusalView.NOT_ADMITTED -> "$name came through your device group and isn't in it now."
    RefusalView.REMOVED -> "Removed from your device group."
    RefusalView.CERT_EXPIRED ->
        "Its group certificate expired. Connect it to the device that holds your group once, " +
        "or check its clock."
}

/**
 * The screen to show: control while a peer is controlled, the view while viewing, else the
 * wanted screen, with control and view falling back to the device list.
 */
fun resolveScreen(sv: StatusView?, wanted: Screen): Screen = when {
    // A controlling peer wins even while a view is also active, so control is checked before
    // viewing.
    sv?.peers?.any { it.link == Link.CONTROLLING } == true -> Screen.CONTROL
    sv?.viewing != null -> Screen.VIEW
    // Control and view need live state, so when neither is active they fall back to the device
    // list instead of showing an empty screen.
    wanted == Screen.CONTROL || wanted == Screen.VIEW -> Screen.DEVICES
    else -> wanted
}

/**
 * The name of the first controlling peer, or null when none controls; bannerFor uses it, so its
 * banner matches the choice made by resolveScreen.
 */
fun controllingPeerName(sv: StatusView): String? =
    sv.peers.firstOrNull { it.link == Link.CONTROLLING }?.name

/** Names the devices in [by] for a sentence, or null when there are none. */
fun describePeers(by: List<PeerRef>): String? = when (by.size) {
    0 -> null
    1 -> by[0].name
    // Two names are joined with "and", and three or more are counted instead, so three peers give
    // "3 devices".
    2 -> "${by[0].name} and ${by[1].name}"
    else -> "${by.size} devices"
}

/**
 * The when covers every value, so a new kind of hardware store must be given a display name here.
 */
fun hwKindName(h: HwKindView): String = when (h) {
    HwKindView.STRONG_BOX -> "StrongBox"
    HwKindView.TEE -> "TEE"
    HwKindView.TPM -> "TPM"
}

/**
 * Gives the same titles as keyAlgOptions, without the file-only note.
 */
fun keyAlgName(a: KeyAlgView): String = when (a) {
    KeyAlgView.ED25519 -> "Ed25519"
    KeyAlgView.P256 -> "P-256"
    KeyAlgView.P384 -> "P-384"
    KeyAlgView.ML_DSA65 -> "ML-DSA-65"
    KeyAlgView.ML_DSA87 -> "ML-DSA-87"
}

fun securityLevelName(l: SecurityLevel): String = when (l) {
    SecurityLevel.STANDARD -> "Standard"
    SecurityLevel.HIGH -> "High"
    SecurityLevel.MAXIMUM -> "Maximum"
}

/** Whether [p] is a member of this device's group or is linked through it. */
fun isGroupPeer(s: StatusView, p: PeerView): Boolean =
    s.group?.members?.any { it.id == p.id } == true || p.links.any { it.group }

/** Index of the next 00 00 01 sequence at or after [from], or -1. */
fun findStartCode(b: ByteArray, from: Int): Int {
    // Stops two short of the end so that b[i + 2] stays in range, and an array shorter than three
    // bytes returns -1 at once. A four-byte 00 00 00 01 is found at its second byte, because its
    // first three bytes are 00 00 00.
    var i = from
    while (i < b.size - 2) {
        if (b[i] == 0.toByte() && b[i + 1] == 0.toByte() && b[i + 2] == 1.toByte()) return i
        i++
    }
    return -1
}

/** Colour palette, ARGB. */
val palette = intArrayOf(
    0xFFFF8A5C.toInt(), 0xFFFFD15C.toInt(), 0xFF6FE3C1.toInt(), 0xFF9DBDFF.toInt(), 0xFFF4A8DC.toInt()
)

/** The content box placed and scaled by [t], rounded to whole pixels. */
fun scaledBox(box: ViewRect, t: ZoomEvent): ViewRect = ViewRect(
    t.x.roundToInt(), t.y.roundToInt(),
    (box.width * t.scale).roundToInt(), (box.height * t.scale).roundToInt()
)

/**
 * Scale 1 with the box left at its own position; fitTransform uses it when the box has no area to
 * fit.
 */
fun identityTransform(box: ViewRect): ZoomEvent = ZoomEvent(1f, box.x.toFloat(), box.y.toFloat())

/** A transform that makes the box cover the whole view, centred, then clamped by [adjustTransform]. */
fun fitTransform(box: ViewRect, vw: Int, vh: Int): ZoomEvent {
    val bw = box.width.toFloat()
    val bh = box.height.toFloat()
    // A side of zero or less would divide by zero, so the box is kept unscaled.
    if (bw <= 0 || bh <= 0) return identityTransform(box)
    // Taking the larger ratio covers the view instead of fitting inside it: a 100x50 box in a
    // 200x200 view gets max(2, 4) = 4, making 400x200 content centred at x = -100, y = 0.
    val s = maxOf(vw / bw, vh / bh)
    return adjustTransform(box, ZoomEvent(s, (vw - bw * s) / 2f, (vh - bh * s) / 2f), vw, vh)
}

/**
 * Clamps the scale to 1..6 and keeps the box over the view, centring it along any side
 * where it is smaller than the view.
 */
fun adjustTransform(box: ViewRect, t: ZoomEvent, vw: Int, vh: Int): ZoomEvent {
    // A scale below 1 is raised so the content never shrinks below its box size, and a scale above
    // 6 is capped.
    val scale = t.scale.coerceIn(1f, 6f)
    val cw = box.width * scale
    // When the content is wider than the view, the offset stays between vw - cw and 0 so no gap
    // opens at either edge; with cw = 400 and vw = 200, x can run from -200 to 0.
    val x = if (cw <= vw) (vw - cw) / 2f else t.x.coerceIn(vw - cw, 0f)
    val ch = box.height * scale
    val y = if (ch <= vh) (vh - ch) / 2f else t.y.coerceIn(vh - ch, 0f)
    return ZoomEvent(scale, x, y)
}

/**
 * Where a pixel of the viewed image lies in the box, or null when it is outside the image.
 * The inverse of [viewToBoxPosition].
 */
fun viewToBoxPoint(box: ViewRect, x: Float, y: Float, v: Viewing): Pair<Float, Float>? {
    // Offsets within the viewed region, where v.x and v.y give its origin in the image and v.w and
    // v.h its size.
    val ix = x - v.x
    val iy = y - v.y
    if (ix < 0 || iy < 0 || ix >= v.w || iy >= v.h) return null
    // Adding half a pixel gives the centre of the pixel in the box: pixel 0 of a 100-wide image in
    // a 200-wide box at x 0 maps to 1.
    return (box.x + (ix + 0.5f) * box.width / v.w) to (box.y + (iy + 0.5f) * box.height / v.h)
}

/**
 * Maps a position along a box side of [viewSize] pixels to the pixel of an image span of
 * [size] pixels starting at [origin], clamped to that span.
 */
fun mapToPixel(pos: Float, viewSize: Int, origin: Int, size: Int): Int =
    (Math.floor(pos.toDouble() * size / viewSize.coerceAtLeast(1)) + origin)
        .coerceIn(origin.toDouble(), maxOf(size - 1, 0) + origin.toDouble()).toInt()

/** Which pixel of the viewed image lies under a point of the box, clamped to the image. */
fun viewToBoxPosition(box: ViewRect, x: Float, y: Float, v: Viewing): Pair<Int, Int> =
    mapToPixel(x - box.x, box.width, v.x, v.w) to mapToPixel(y - box.y, box.height, v.y, v.h)

/**
 * A broken group comes first; when there is no group, the choice depends on whether only group
 * peers are accepted.
 */
fun groupAction(s: StatusView): GroupAction = when {
    s.groupBroken -> GroupAction.SET_ASIDE
    s.group == null && s.acceptPeers == AcceptPeers.GROUP -> GroupAction.ACCEPT_PAIRED
    s.group == null -> GroupAction.CREATE
    else -> GroupAction.MANAGE
}

/**
 * Uses decimal steps of 1000, with one decimal place below 10, so 1500 bytes gives "1.5 KB" and
 * 25000 gives "25 KB".
 */
fun ULong.formatBytes(): String {
    if (this < 1000uL) return "$this B"
    val units = listOf("KB", "MB", "GB", "TB")
    var value = this.toDouble() / 1000.0
    var i = 0
    // Stops at TB, so very large sizes show as thousands of TB instead of running past the last
    // unit.
    while (value >= 1000.0 && i < units.size - 1) {
        value /= 1000.0
        i++
    }
    return if (value < 10.0) "%.1f %s".format(value, units[i]) else "%.0f %s".format(value, units[i])
}

/** A file count of UInt.MAX_VALUE stands for too many files to count. */
fun describeClip(c: ClipView): String =
    if (c.files == UInt.MAX_VALUE) "${c.name} (many files)"
    else "${c.name} (${c.files} ${if (c.files == 1u) "file" else "files"}, ${c.bytes.formatBytes()})"

/** The banner for what is going on, or null when nothing is. */
fun bannerFor(sv: StatusView): ServiceNote? {
    // Checked in the same order as resolveScreen: control, then viewing, then copies, then
    // serving; only the first that applies becomes the banner.
    controllingPeerName(sv)?.let {
        return ServiceNote("Controlling $it", "Turning the screen off hands control back", "Release")
    }
    sv.viewing?.let {
        return ServiceNote("Viewing ${it.name}", "Turning the screen off ends the view", "Stop")
    }
    // Only jobs that are listing, running, waiting or asking count, and jobs in any other state
    // leave no banner.
    val busy = sv.jobs.filter { it.state in activeJobStates }
    if (busy.isNotEmpty()) {
        // Each peer name is listed once and the counts are summed over all busy jobs, so two jobs
        // from one peer at 3 of 10 and 1 of 5 give "4 of 15 files" with that one name.
        val names = busy.map { it.peerName }.distinct().joinToString(", ")
        val done = busy.sumOf { it.filesDone }
        val of = busy.sumOf { it.files }
        return ServiceNote("Copying files", "$done of $of files · $names", "Pause")
    }
    sv.serving.firstOrNull()?.let {
        // Only the first serving entry is described; its peer id is looked up in filesBy, and an
        // id that isn't there shows "A computer".
        val peer = sv.filesBy.firstOrNull { p -> p.id == it.peer }?.name ?: "A computer"
        return ServiceNote("Sharing files", "$peer is copying files", "End")
    }
    return null
}

/** The tone of a peer's status line. */
enum class ResultCode { OK, WARN, ACCENT, DIM }

/** The one action a refused peer's notice offers. */
enum class RefusalAction { ALLOW_OLDER, FORGET_AND_PAIR_AGAIN, ADD_TO_GROUP, FORGET }
