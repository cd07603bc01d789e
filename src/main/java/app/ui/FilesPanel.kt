/*
 * The files screen: this phone's folders, or a device's while its files session is open, with the
 * selection, new folder, rename and send actions, the transfers sheet, what this phone serves and
 * the conflict question a copy asks. Local listings are read off the UI thread (LocalRootsLoader,
 * ListLocalTask); a device's arrive through the core, signalled by StatusView.filesSeq.
 */
package app.ui

import android.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import local.bwb.MainActivity
import local.bwb.core.AskView
import local.bwb.core.ConflictChoice
import local.bwb.core.EntryView
import local.bwb.core.JobAction
import local.bwb.core.JobView
import local.bwb.core.JobViewState
import local.bwb.core.RootView
import local.bwb.core.StatusView

/** The files screen. */
class FilesPanel(@JvmField val activity: MainActivity, val navigate: (Screen) -> Unit) : StatusPanel {
    /** Names of the selected rows in the listing on screen. */
    @JvmField val selected: MutableSet<String> = linkedSetOf()
    /** True while the device's files are on screen, false for this phone's. */
    @JvmField var remote = false
    /** The device whose files session is open, if any. */
    @JvmField var peerId: String? = null
    var peerName: String? = null
    @JvmField var remoteRoot: RootPlace? = null
    /** Folder names under remoteRoot. */
    @JvmField var remotePath: List<String> = emptyList()
    /** The local folder on screen; null until the roots have loaded. */
    @JvmField var localDir: String? = null
    /** Top of local browsing; back never climbs above it. */
    var localRoot: RootPlace? = null
    var entries: List<EntryView>? = null
    var loadError: String? = null
    /** A local listing leaves the selection alone while the device's side is on screen. */
    val keepSelection get() = remote
    /** How many items of the expanded job are shown. */
    @JvmField var itemLimit = 200
    /** Id of the job expanded in the transfers sheet; null when none is. */
    @JvmField var lastJobId: Int? = null
    @JvmField var transfersSheet: BottomSheet? = null
    /** The conflict sheet, keyed by the AskView it answers. */
    var openDialog: Pair<Any, BottomSheet?>? = null
    @JvmField val jobsList = UiHelpers.newLinear(activity, LinearLayout.VERTICAL)
    @JvmField val crumbScroll = HorizontalScrollView(activity).apply { isHorizontalScrollBarEnabled = false }

    private var status: StatusView? = null
    /** The status parts render shows, so bind redraws only when one changes. */
    private var shownKey: Any? = null
    private var hasAccess = true
    private var rootsAsked = false
    /** The rows on screen, in the order the list shows them. */
    private var shown: List<EntryView> = emptyList()
    private val dateFormat = SimpleDateFormat("d MMM yyyy HH:mm", Locale.getDefault())

    private val sides = UiHelpers.newLinear(activity, LinearLayout.VERTICAL)
    private val accessRow = UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL).apply {
        gravity = Gravity.CENTER_VERTICAL
        background = UiHelpers.createRoundedBackground(activity, Palette.yellowFaint, Palette.yellowTint, 12)
        val pad = UiHelpers.dpToPx(activity, 12)
        setPadding(pad, pad / 2, pad / 2, pad / 2)
        addView(UiHelpers.createBody(activity, "Allow access to all files to browse this phone's storage."), LinearLayout.LayoutParams(0, -2, 1f))
        addView(UiHelpers.createTextButton(activity, "Allow", FileActionTask(this@FilesPanel, 0)))
    }
    private val stateText = UiHelpers.createBody(activity, "")
    private val stateRow = UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(stateText, LinearLayout.LayoutParams(0, -2, 1f))
        addView(UiHelpers.createTextButton(activity, "Ask again", FileActionTask(this@FilesPanel, 2)))
    }
    private val crumbs = UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL).also { crumbScroll.addView(it) }
    private val messageText = UiHelpers.createBody(activity, "")
    private val adapter = EntryAdapter()
    private val listView = ListView(activity).apply {
        adapter = this@FilesPanel.adapter
        divider = null
        onItemClickListener = ItemClickForwarder(this@FilesPanel)
        onItemLongClickListener = ItemLongClickForwarder(this@FilesPanel)
    }
    private val servingList = UiHelpers.newLinear(activity, LinearLayout.VERTICAL)
    private val selectionText = UiHelpers.newText(activity, "", 15f).apply { setTextColor(Palette.text) }
    private val sendButton = UiHelpers.createTextButton(activity, "Send", FileActionTask(this, 4))
    private val renameButton = UiHelpers.createTextButton(activity, "Rename", FileActionTask(this, 6))
    private val selectionBar = UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(selectionText, LinearLayout.LayoutParams(0, -2, 1f))
        addView(sendButton)
        addView(renameButton)
        addView(UiHelpers.createTextButton(activity, "Clear", FileActionTask(this@FilesPanel, 7)))
    }
    private val transfersButton = UiHelpers.createTextButton(activity, "Transfers", {})
        .apply { setOnClickListener(ClickHandler(1, this@FilesPanel)) }
    private val actionBar = UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL).apply {
        addView(UiHelpers.createTextButton(activity, "New folder", FileActionTask(this@FilesPanel, 5)))
        addView(View(activity), LinearLayout.LayoutParams(0, 0, 1f))
        addView(transfersButton)
    }

    private val page = UiHelpers.newLinear(activity, LinearLayout.VERTICAL).apply {
        val pad = UiHelpers.dpToPx(activity, 16)
        setPadding(pad, pad, pad, UiHelpers.dpToPx(activity, 8))
        addView(UiHelpers.createTitle(activity, "Files"))
        addView(sides)
        addView(accessRow)
        addView(stateRow)
        addView(crumbScroll)
        addView(messageText)
        addView(listView, LinearLayout.LayoutParams(-1, 0, 1f))
        addView(servingList)
        addView(selectionBar)
        addView(actionBar)
    }

    override fun getView(): View = page

    override fun start() {
        refreshPermission()
        // The first opening finds this phone's first root and its Download folder.
        if (localRoot == null) Thread(LocalRootsLoader(this, 0)).start()
        render()
    }

    override fun bind(status: StatusView) {
        this.status = status
        // A conflict sheet follows StatusView.ask: a new question replaces the old sheet.
        val ask = status.ask
        if (ask != openDialog?.first) {
            openDialog?.second?.dismiss()
            openDialog = ask?.let { it to showConflict(it) }
        }
        val key = listOf(status.filesSeq, status.jobs, status.serving, status.fileMode, status.filesBy)
        if (key != shownKey) render()
    }

    fun selectedNames(): ArrayList<String> = ArrayList(selected)

    /** Opens a local folder; a device's side on screen keeps its selection. */
    fun openLocal(path: String) {
        localDir = path
        entries = null
        loadError = null
        if (!remote) selected.clear()
        Thread(ListLocalTask(this, path)).start()
        render()
    }

    /** Reads the folder on screen again. */
    fun reloadListing() {
        if (!remote) {
            localDir?.let { Thread(ListLocalTask(this, it)).start() }
        } else {
            val peer = peerId ?: return
            val root = remoteRoot ?: return
            BwbListener.core?.fsList(peer, root.path, remotePath)
        }
    }

    /** Opens a files session with a device and asks for its roots. */
    fun openRemote(id: String, name: String) {
        peerId = id
        peerName = name
        remote = true
        remoteRoot = null
        remotePath = emptyList()
        rootsAsked = false
        selected.clear()
        BwbListener.core?.let {
            it.filesOpen(id)
            it.fsRoots(id)
        }
        render()
    }

    /** Browses [path] under [root] on the device [peer]; the caller redraws. */
    fun openRemote(peer: String, root: RootPlace, path: List<String>) {
        peerId = peer
        remote = true
        remoteRoot = root
        remotePath = path
        selected.clear()
        BwbListener.core?.fsList(peer, root.path, path)
    }

    /** A tap opens a folder; a long press, or any tap while selecting, toggles the row. */
    fun onItemClick(position: Int, longPress: Boolean) {
        val entry = shown.getOrNull(position) ?: return
        if (longPress || selected.isNotEmpty()) {
            if (!selected.remove(entry.name)) selected.add(entry.name)
        } else if (entry.dir) {
            if (remote) {
                val peer = peerId ?: return
                val root = remoteRoot ?: return
                openRemote(peer, root, remotePath + entry.name)
            } else {
                val dir = localDir ?: return
                openLocal(File(dir, entry.name).path)
            }
        }
        render()
    }

    fun showRenameDialog(title: String, initial: String, onOk: (String) -> Unit) {
        val edit = UiHelpers.createEditText(activity).apply { setText(initial) }
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(edit)
            .setPositiveButton("OK", DialogActionListener(edit, onOk, 0))
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** Re-reads the all-files grant; a new grant reloads the listing. */
    fun refreshPermission() {
        val had = hasAccess
        hasAccess = AppUtils.hasStoragePermission(activity)
        if (hasAccess && !had) reloadListing()
        render()
    }

    /** Rebuilds the views from the panel state and the last status. */
    fun render() {
        val st = status
        shownKey = st?.let { listOf(it.filesSeq, it.jobs, it.serving, it.fileMode, it.filesBy) }
        val core = BwbListener.core
        val peer = peerId
        // Leaving the device's files closes its session; this phone's side remains.
        if (peer == null) remote = false
        // The side switch shows while a device's files session is open.
        sides.removeAllViews()
        if (peer != null) {
            sides.addView(SegmentedControl(activity, listOf("This phone", peerName ?: formatId(peer)), { i ->
                remote = i == 1
                selected.clear()
                render()
            }).apply { select(if (remote) 1 else 0) })
        }
        accessRow.visibility = if (!remote && !hasAccess) View.VISIBLE else View.GONE
        crumbs.removeAllViews()
        var message: String? = null
        if (remote && peer != null) {
            val root = remoteRoot
            val state = st?.fileMode?.firstOrNull { it.id == peer }?.state
            stateText.text = listOfNotNull(peerName ?: formatId(peer), state).joinToString(" · ")
            stateRow.visibility = if (root == null) View.VISIBLE else View.GONE
            if (root == null) {
                shown = emptyList()
                val roots = core?.remoteRoots(peer) ?: emptyList()
                message = if (roots.isEmpty()) "Waiting for ${peerName ?: formatId(peer)}…" else "Choose a place."
                if (roots.isNotEmpty()) addCrumb(peerName ?: formatId(peer)) { chooseRoot(peer, roots) }
                // The roots are offered once when they arrive; the crumb offers them again.
                if (roots.isNotEmpty() && !rootsAsked) {
                    rootsAsked = true
                    chooseRoot(peer, roots)
                    if (remoteRoot != null) return
                }
            } else {
                addCrumb("${peerName ?: formatId(peer)} · ${root.label}", FileTask(this, peer, root, -1))
                remotePath.forEachIndexed { i, name -> addCrumb(name, FileTask(this, peer, root, i)) }
                val list = core?.listing(peer, root.path, remotePath)
                val error = core?.listingError(peer, root.path, remotePath)
                shown = list ?: emptyList()
                // As with a local listing, the selection keeps only names the listing still has.
                if (list != null) selected.retainAll(list.map { it.name }.toSet())
                message = error ?: if (list == null) "Loading…" else if (list.isEmpty()) "This folder is empty." else null
            }
        } else {
            stateRow.visibility = View.GONE
            val root = localRoot
            val dir = localDir
            if (root != null && dir != null) {
                val segs = ArrayList(File(dir).relativeTo(File(root.path)).path.split('/').filter { it.isNotEmpty() })
                addCrumb(root.label, FileTask(this, segs, root, -1))
                segs.forEachIndexed { i, name -> addCrumb(name, FileTask(this, segs, root, i)) }
            }
            shown = entries ?: emptyList()
            message = loadError ?: if (entries == null) "Loading…" else if (shown.isEmpty()) "This folder is empty." else null
        }
        crumbScroll.post(LocalRootsLoader(this, 1))
        messageText.text = message ?: ""
        messageText.visibility = if (message == null) View.GONE else View.VISIBLE
        adapter.notifyDataSetChanged()
        // Sending needs the device's folder and this phone's folder on both ends.
        val names = selectedNames()
        selectionText.text = "${names.size} selected"
        sendButton.text = if (remote) "Copy to this phone" else "Send to ${peerName ?: ""}"
        sendButton.visibility = if (peer != null && remoteRoot != null && localDir != null) View.VISIBLE else View.GONE
        renameButton.visibility = if (names.size == 1) View.VISIBLE else View.GONE
        selectionBar.visibility = if (names.isEmpty()) View.GONE else View.VISIBLE
        actionBar.visibility = if (names.isEmpty()) View.VISIBLE else View.GONE
        val jobs = st?.jobs ?: emptyList()
        transfersButton.text = if (jobs.isEmpty()) "Transfers" else "Transfers (${jobs.size})"
        renderServing(st)
        renderJobs(jobs)
    }

    private fun addCrumb(label: String, action: () -> Unit) {
        if (crumbs.childCount > 0) crumbs.addView(UiHelpers.newText(activity, "›", 15f).apply { setTextColor(Palette.textMuted) })
        crumbs.addView(UiHelpers.createTextButton(activity, label, action))
    }

    private fun chooseRoot(peer: String, roots: List<RootView>) {
        if (roots.size == 1) {
            openRemote(peer, RootPlace(roots[0].path, roots[0].label), emptyList())
            render()
            return
        }
        AlertDialog.Builder(activity)
            .setTitle("Browse ${peerName ?: formatId(peer)}")
            .setItems(roots.map { it.label }.toTypedArray(), SelectionDialogListener(this, peer, roots, 2))
            .show()
    }

    /** What this phone serves to others, each with Stop. */
    private fun renderServing(st: StatusView?) {
        servingList.removeAllViews()
        for (s in st?.serving ?: emptyList()) {
            val who = st?.filesBy?.firstOrNull { it.id == s.peer }?.name ?: formatId(s.peer)
            servingList.addView(UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(UiHelpers.createBody(activity, "$who is copying ${s.name} · ${s.done.formatBytes()} of ${s.total.formatBytes()}"),
                    LinearLayout.LayoutParams(0, -2, 1f))
                addView(UiHelpers.createTextButton(activity, "Stop") { BwbListener.core?.cancelServe(s.id) })
            })
        }
    }

    /** The transfers sheet's rows; the expanded job lists its items. */
    private fun renderJobs(jobs: List<JobView>) {
        jobsList.removeAllViews()
        if (jobs.isEmpty()) {
            jobsList.addView(UiHelpers.createBody(activity, "No transfers."))
            return
        }
        jobsList.addView(UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL).apply {
            addView(UiHelpers.createTextButton(activity, "Pause all") { BwbListener.core?.allJobs(JobAction.PAUSE) })
            addView(UiHelpers.createTextButton(activity, "Resume all") { BwbListener.core?.allJobs(JobAction.RESUME) })
            addView(UiHelpers.createTextButton(activity, "Cancel all") { BwbListener.core?.allJobs(JobAction.CANCEL) })
        })
        for (job in jobs) {
            val row = UiHelpers.newLinear(activity, LinearLayout.VERTICAL).apply {
                setPadding(0, UiHelpers.dpToPx(activity, 8), 0, UiHelpers.dpToPx(activity, 8))
                setOnClickListener(TwoValueClickDispatcher(this@FilesPanel, job, 0))
            }
            val direction = if (job.up) "To" else "From"
            row.addView(UiHelpers.newText(activity, "$direction ${job.peerName}: ${job.name}", 15f).apply { setTextColor(Palette.text) })
            val detail = "${job.filesDone} of ${job.files} files · ${job.done.formatBytes()} of ${job.bytes.formatBytes()}" +
                (if (job.state == JobViewState.RUNNING) " · ${job.rate.formatBytes()}/s" else "") +
                " · ${job.state.name.lowercase()}" + (job.trouble?.let { " · $it" } ?: "") +
                (if (job.skipped > 0u) " · ${job.skipped} skipped" else "")
            row.addView(UiHelpers.createBody(activity, detail))
            if (job.state == JobViewState.FAILED) row.addView(UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL).apply {
                if (job.retry) addView(UiHelpers.createTextButton(activity, "Retry") { BwbListener.core?.job(job.id, JobAction.RESUME) })
                addView(UiHelpers.createTextButton(activity, "Cancel") { BwbListener.core?.job(job.id, JobAction.CANCEL) })
            })
            if (job.state != JobViewState.DONE && job.state != JobViewState.FAILED) {
                row.addView(UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL).apply {
                    if (job.state == JobViewState.PAUSED) addView(UiHelpers.createTextButton(activity, "Resume") { BwbListener.core?.job(job.id, JobAction.RESUME) })
                    else addView(UiHelpers.createTextButton(activity, "Pause") { BwbListener.core?.job(job.id, JobAction.PAUSE) })
                    addView(UiHelpers.createTextButton(activity, "Cancel") { BwbListener.core?.job(job.id, JobAction.CANCEL) })
                })
            }
            if (lastJobId == jobId(job)) {
                val items = BwbListener.core?.jobItems(job.id, 0u, itemLimit.toUInt()) ?: emptyList()
                for (item in items) {
                    row.addView(UiHelpers.createBody(activity, "${item.rel} · ${item.done.formatBytes()} of ${item.size.formatBytes()} · ${item.state}"))
                }
                // A full page means there may be more.
                if (items.size >= itemLimit) row.addView(UiHelpers.createTextButton(activity, "Show more", FileActionTask(this, 3)))
            }
            jobsList.addView(row)
        }
    }

    private fun showConflict(ask: AskView): BottomSheet {
        val sheet = BottomSheet(activity, false)
        sheet.contentLayout.addView(UiHelpers.createTitle(activity, "${ask.name} is already there"))
        sheet.contentLayout.addView(UiHelpers.createBody(activity, "The copy is ${ask.newSize.formatBytes()}; the one there is ${ask.oldSize.formatBytes()}."))
        val box = CheckBox(activity).apply {
            text = "Do this for every conflict in this copy"
            setTextColor(Palette.textSecondary)
        }
        sheet.contentLayout.addView(box)
        sheet.contentLayout.addView(UiHelpers.createFilledButton(activity, "Overwrite", ConflictChoiceAction(ask, box, sheet, 0)))
        sheet.contentLayout.addView(UiHelpers.createTextButton(activity, "Keep both", ConflictChoiceAction(ask, box, sheet, 1)))
        sheet.contentLayout.addView(UiHelpers.createTextButton(activity, "Skip", ConflictChoiceAction(ask, box, sheet, 2)))
        sheet.dialog.show()
        return sheet
    }

    /** The listing's rows: an icon (a check when selected), the name and its size and date. */
    private inner class EntryAdapter : BaseAdapter() {
        override fun getCount() = shown.size
        override fun getItem(position: Int) = shown[position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val e = shown[position]
            val size = UiHelpers.dpToPx(activity, 22)
            val kind = if (e.name in selected) IconKind.CHECK else if (e.dir) IconKind.FOLDER else IconKind.FILE
            return UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL).apply {
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = UiHelpers.dpToPx(activity, 56)
                if (e.name in selected) setBackgroundColor(Palette.accentTint)
                addView(ImageView(activity).apply { setImageDrawable(IconDrawable(kind, Palette.accentLight, size)) },
                    LinearLayout.LayoutParams(size, size).apply { marginEnd = UiHelpers.dpToPx(activity, 14) })
                val detail = if (e.dir) "Folder" else "${e.size.formatBytes()} · ${dateFormat.format(Date(e.mtimeMs.toLong()))}"
                addView(UiHelpers.createColumn(
                    activity,
                    UiHelpers.newText(activity, e.name, 15f).apply { setTextColor(Palette.text) },
                    TextView(activity).apply { text = detail; textSize = 12.5f; setTextColor(Palette.textMuted) },
                ), LinearLayout.LayoutParams(0, -2, 1f))
            }
        }
    }

    companion object {
        /** Java reads a job's id through this: JobView.id is a UInt. */
        @JvmStatic fun jobId(job: JobView): Int = job.id.toInt()

        /** Closes the conflict sheet and answers the core, for this file or all that follow. */
        @JvmStatic fun resolveConflict(ask: AskView, box: CheckBox, sheet: BottomSheet, choice: ConflictChoice) {
            sheet.dismiss()
            BwbListener.core?.resolve(ask.job, choice, box.isChecked)
        }
    }
}
