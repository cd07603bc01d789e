/*
 * Tests drive the core through Bwb.start and the top-level calls listLocal, mkdirLocal,
 * renameLocal, localRoots and startOver, and check results through return values and through the
 * StatusView snapshots a Recorder collects. The environment variables BWB_ROOTS and BWB_PEERS name
 * a folder and a peer list. Before each test, setUp empties that folder, writes one peer, and
 * takes a fresh config folder. Each core made by start is kept so tearDown can destroy it. The
 * tests expect the calls that can fail to give null on success and an error otherwise.
 */
package local.bwb.core

import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The core's jobs through the binding, as the app calls it, on the stand-in core. */
class CoreTest {
    /**
     * TemporaryFolder makes a new folder per test and deletes it afterwards, so a kept id only
     * carries over between starts within one test.
     */
    @get:Rule val temp = TemporaryFolder()

    /** Records what the core reports; the stand-in calls it on the calling thread. */
    class Recorder : Listener {
        val statuses = mutableListOf<StatusView>()
        val logs = mutableListOf<String>()
        // This throws NoSuchElementException when nothing has been reported, so reading it right
        // after start asserts that start reports a status at once.
        val last get() = statuses.last()
        override fun onStatus(status: StatusView) { statuses += status }
        override fun onLog(line: String) { logs += line }
        override fun onFrame_dzI6Awg(jpeg: ByteArray, isKey: Boolean, width: Short, height: Short) {}
        override fun onCursors(cursors: List<ViewCursor>) {}
        override fun onCaret(caret: ViewCaret?) {}
        override fun onCapture(active: Boolean) {}
        override fun onIdr() {}
        override fun onLevel_7apg3OU(level: Byte) {}
        override fun onInput(input: HostInput) {}
        override fun onClipboard(text: String) {}
        override fun onClipboardImage(png: ByteArray) {}
        override fun onClipboardFiles(paths: List<String>) {}
    }

    /** A phone key store: `level` as hasHardware gives it, and the calls it got. */
    class Keys(private val level: UByte = 0u) : HwKeys {
        val calls = mutableListOf<String>()
        /**
         * The unsigned level becomes a signed byte as is: 1u gives 1, which the core is expected
         * to show as TEE; values above 127 would come out negative.
         */
        override fun hasHardware_w2LRezQ(): Byte = level.toByte()
        override fun generate(name: String): ByteArray { calls += "generate $name"; return ByteArray(65) { 4 } }
        override fun publicPoint(name: String): ByteArray { calls += "publicPoint $name"; return ByteArray(65) { 4 } }
        override fun sign(name: String, msg: ByteArray): ByteArray = ByteArray(0)
        override fun delete(name: String) { calls += "delete $name" }
    }

    /**
     * System.getenv gives null for an unset variable, and File(null) throws NullPointerException,
     * so every test needs both variables set.
     */
    private val roots = File(System.getenv("BWB_ROOTS"))
    private val peers = File(System.getenv("BWB_PEERS"))
    private val started = mutableListOf<Bwb>()
    private lateinit var config: File

    @Before fun setUp() {
        // Emptying the folder lets listsALocalFolderAndFailsOnAMissingOne expect exactly the two
        // names it creates.
        roots.deleteRecursively()
        roots.mkdirs()
        peers.parentFile.mkdirs()
        // One tab-separated id and name line;
        // aDeviceFromBwbPeersIsListedAndViewedAndAnUnknownIdIsAnError expects exactly this one
        // peer.
        peers.writeText("1a2b3c4d5e6f7a8b\tDesk\n")
        config = temp.newFolder("config")
    }

    /**
     * JUnit runs this even after a failed assertion, so no core outlives its test.
     */
    @After fun tearDown() = started.forEach { it.destroy() }

    private fun start(listener: Recorder = Recorder(), keys: HwKeys = Keys(), name: String = "Test phone"): Bwb =
        Bwb.start(config.path, name, listener, keys).also { started += it }

    @Test fun startReportsTheNameAndKeepsTheIdInTheConfigFolder() {
        val first = Recorder()
        start(first)
        assertEquals("Test phone", first.last.name)
        val id = first.last.id
        assertTrue(isValidShortId(id))

        val second = Recorder()
        start(second, name = "Renamed")
        assertEquals(id, second.last.id)
        assertEquals("Renamed", second.last.name)

        // A null here means startOver cleared the config, so the next start must make a new id.
        assertNull(startOver(config.path, Keys()))
        val third = Recorder()
        start(third)
        assertNotEquals(id, third.last.id)
    }

    /**
     * At least eight lowercase hex digits, so "1a2b3c4d" passes and "1A2B" fails.
     */
    private fun isValidShortId(id: String) = Regex("[0-9a-f]{8,}").matches(id)

    @Test fun listsALocalFolderAndFailsOnAMissingOne() {
        File(roots, "notes.txt").writeText("hello")
        File(roots, "photos").mkdir()
        val entries = listLocal(roots.path).associateBy { it.name }
        assertEquals(setOf("notes.txt", "photos"), entries.keys)
        assertEquals(false, entries.getValue("notes.txt").dir)
        // writeText uses UTF-8 by default, so "hello" is 5 bytes.
        assertEquals(5uL, entries.getValue("notes.txt").size)
        assertEquals(true, entries.getValue("photos").dir)

        try {
            listLocal(File(roots, "missing").path)
            // AssertionError is not BwbException.Files, so it passes the catch and fails the test.
            throw AssertionError("no error for a missing folder")
        } catch (expected: BwbException.Files) {
            assertTrue(expected.message!!.contains("missing"))
        }
    }

    @Test fun rootsComeFromBwbRoots() {
        assertEquals(listOf(roots.path), localRoots().map { it.path })
    }

    @Test fun makesAndRenamesFoldersAndSaysWhenANameIsTaken() {
        assertNull(mkdirLocal(roots.path, "a"))
        assertTrue(File(roots, "a").isDirectory)
        assertNotNull(mkdirLocal(roots.path, "a"))

        assertNull(renameLocal(File(roots, "a").path, "b"))
        assertTrue(File(roots, "b").isDirectory)
        File(roots, "c").mkdir()
        // Renaming onto the existing "c" must give an error and leave "b" in place.
        assertNotNull(renameLocal(File(roots, "b").path, "c"))
        assertTrue(File(roots, "b").isDirectory)
    }

    @Test fun aSettingShowsInTheStatusAndAMeetingPointItCantTakeGivesItsError() {
        val listener = Recorder()
        val core = start(listener)
        assertTrue(listener.last.internet)
        core.setInternet(false)
        assertEquals(false, listener.last.internet)

        // A rejected meeting point must leave meet unset, while a host:port form is taken.
        assertNotNull(core.setMeet("not an address!"))
        assertNull(listener.last.meet)
        assertNull(core.setMeet("meet.example.org:4433"))
        assertEquals("meet.example.org:4433", listener.last.meet)
    }

    @Test fun pairingShowsAFreshCodeUntilCancelled() {
        val listener = Recorder()
        val core = start(listener)
        val code = core.startPairing()
        assertTrue(Regex("[0-9]{6}").matches(code))
        assertEquals(code, listener.last.code)
        assertTrue(listener.last.codeExpiresAt.toLong() > System.currentTimeMillis())

        core.cancelPairing()
        assertNull(listener.last.code)
    }

    @Test fun aDeviceFromBwbPeersIsListedAndViewedAndAnUnknownIdIsAnError() {
        val listener = Recorder()
        val core = start(listener)
        val desk = listener.last.peers.single()
        assertEquals("1a2b3c4d5e6f7a8b" to "Desk", desk.id to desk.name)
        assertEquals(Link.CONNECTED, desk.link)

        core.view(desk.id)
        assertEquals(desk.id, listener.last.viewing?.id)

        // An unknown id must raise errorSeq by exactly one and set lastError without changing what
        // is viewed.
        val errors = listener.last.errorSeq
        core.view("ffffffff")
        assertNotNull(listener.last.lastError)
        assertEquals(errors + 1u, listener.last.errorSeq)
        assertEquals(desk.id, listener.last.viewing?.id)
    }

    @Test fun aCallIsReportedThroughOnLog() {
        val listener = Recorder()
        start(listener).setNearby(true)
        assertEquals("INFO set_nearby(true)", listener.logs.last())
    }

    @Test fun aKeyMovedToHardwareIsMadeByTheAppsKeyStore() {
        val listener = Recorder()
        val keys = Keys(level = 1u)
        val core = start(listener, keys)
        assertEquals(HwKindView.TEE, listener.last.hardware)

        core.changeKey(KeyAlgView.P256, KeyStoreView.HARDWARE)
        // Only the kind of each call is compared, so the key name may change but generate must
        // come before publicPoint.
        assertEquals(listOf("generate", "publicPoint"), keys.calls.map { it.substringBefore(' ') })
        assertEquals(KeyStoreView.HARDWARE, listener.last.keyStore)
    }
}
