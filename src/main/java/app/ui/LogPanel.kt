/*
 * Builds the log screen and draws it from BwbListener.logLines, which holds the logged lines.
 * start takes a one-time text filter from AppUtils.cachedRange, rebuilds the chip row and
 * registers a command in BwbListener.pendingScale. onStop clears that registration and cancels any
 * pending refresher. Every chip tap changes state, then rebuilds the chips and redraws, so the
 * chips and the shown lines match the new state. Lines are grouped under day headers and coloured
 * by log level.
 */
package app.ui

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.UiHelpers.createBackButton
import app.ui.UiHelpers.createRoundedBackground
import app.ui.UiHelpers.createToolbar
import app.ui.UiHelpers.dpToPx
import app.ui.UiHelpers.newLinear as layout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import local.bwb.MainActivity
import local.bwb.core.StatusView

/** The log screen: the logged lines with filter chips, copy and send. */
internal class LogPanel(
    @JvmField val activity: MainActivity,
    @JvmField val navigate: (Screen) -> Unit,
) : StatusPanel {
    /**
     * Times use the US locale so the digits stay Latin, while the day header uses the device
     * locale for day and month names.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.US)
    private val secondFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
    private val dayFormats = SimpleDateFormat("EEE d MMM", Locale.getDefault())
    /**
     * A pair of search strings, where a line passes if it contains either one; the first string is
     * also the label of the filter chip.
     */
    @JvmField
    var filter: Pair<String, String>? = null

    @JvmField
    var problemsOnly = false
    @JvmField
    var autoScroll = false

    @JvmField val logText = TextView(activity).apply {
        textSize = 12.5f
        typeface = Typeface.MONOSPACE
        setTextColor(Palette.textPrimary)
        setLineSpacing(dpToPx(activity, 4).toFloat(), 1f)
        setTextIsSelectable(true)
    }
    private val scroller = NoAutoScrollView(activity).apply {
        setPadding(
            dpToPx(activity, 16), dpToPx(activity, 4),
            dpToPx(activity, 16), dpToPx(activity, 16),
        )
        clipToPadding = false
        addView(logText)
    }
    private val actions = layout(activity, LinearLayout.HORIZONTAL).apply {
        setPadding(
            dpToPx(activity, 16), 0,
            dpToPx(activity, 16), dpToPx(activity, 8),
        )
    }

    /**
     * onStop removes any pending post of this runnable from logText.
     */
    @JvmField val refresher = Runnable {
        autoScroll = false
        renderLines()
    }

    /**
     * Set to DEVICES when start receives a filter, otherwise to SETTINGS.
     */
    var tab: Screen = Screen.SETTINGS

    private val root = layout(activity, LinearLayout.VERTICAL).apply {
        addView(
            createToolbar(
                activity, "Log",
                LogCommand(0, this@LogPanel),
                createBackButton(
                    activity, IconKind.COPY, "Copy the shown lines", Palette.textPrimary,
                    LogCommand(1, this@LogPanel),
                ),
                createBackButton(
                    activity, IconKind.SHARE, "Send the shown lines", Palette.textPrimary,
                    LogCommand(2, this@LogPanel),
                ),
            ),
        )
        addView(
            HorizontalScrollView(activity).apply {
                isHorizontalScrollBarEnabled = false
                addView(actions)
            },
        )
        addView(scroller, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    override fun getView(): View = root

    override fun start() {
        // A filter handed over from another screen applies to this opening only.
        filter = AppUtils.cachedRange
        tab = if (filter != null) Screen.DEVICES else Screen.SETTINGS
        AppUtils.cachedRange = null
        rebuildChips()
        // Holds this command only while the panel is started, because onStop sets it back to null.
        BwbListener.pendingScale = LogCommand(3, this)
        renderLines()
    }

    override fun stop() = onStop()

    fun onStop() {
        BwbListener.pendingScale = null
        logText.removeCallbacks(refresher)
        autoScroll = false
    }

    override fun bind(s: StatusView) {
    }

    fun renderLines() {
        // Checked before the text changes, so only a reader who is already at the bottom is
        // scrolled down to follow new lines.
        val wantBottom = !scroller.canScrollVertically(1)
        val shown = filteredEntries()
        if (shown.isEmpty()) {
            logText.setTextColor(Palette.textMuted)
            // An empty result means either nothing was logged or every line is hidden by the
            // filters, and the message tells which.
            logText.text = if (BwbListener.logLines.isEmpty()) "Nothing logged yet." else "No lines match."
            return
        }
        logText.setTextColor(Palette.textPrimary)
        val builder = SpannableStringBuilder()
        var lastDay: String? = null
        for (e in shown) {
            val time = e.time
            val now = Calendar.getInstance()
            val today = dayStamp(now.timeInMillis)
            // Each line's dayStamp is compared with today's and with the one from 24 hours
            // earlier, giving "Today", "Yesterday" or a formatted date.
            val day = when (dayStamp(time)) {
                today -> "Today"
                dayStamp(now.timeInMillis - 86_400_000L) -> "Yesterday"
                else -> dayFormats.format(Date(time))
            }
            // A header is written only when the day differs from the previous line's, with a blank
            // line before every header but the first.
            if (day != lastDay) {
                if (builder.isNotEmpty()) builder.append("\n\n")
                val start = builder.length
                builder.append(day)
                builder.setSpan(ForegroundColorSpan(Palette.textSecondary), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(TypefaceSpan("sans-serif"), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                lastDay = day
            }
            builder.append('\n')
            val timeStart = builder.length
            builder.append(timeFormat.format(Date(e.time)))
            builder.setSpan(ForegroundColorSpan(Palette.textMuted), timeStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append("  ")
            val textStart = builder.length
            builder.append(e.text)
            // WARN and above get the danger colour, DEBUG and VERBOSE are muted, and INFO keeps
            // the default text colour.
            val colour = when {
                e.level >= Log.WARN -> Palette.danger
                e.level <= Log.DEBUG -> Palette.textMuted
                else -> null
            }
            if (colour != null) {
                builder.setSpan(ForegroundColorSpan(colour), textStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        logText.text = builder
        // Posted so the scroll runs after the new text has been laid out.
        if (wantBottom) scroller.post { scroller.fullScroll(View.FOCUS_DOWN) }
    }

    fun rebuildChips() {
        actions.removeAllViews()
        // The filter chip appears only while a filter is set, and tapping it runs LogCommand 4.
        filter?.let { f ->
            addChip(this, f.first, active = true, LogCommand(4, this))
        }
        addChip(this, "Problems only", problemsOnly, LogCommand(5, this))
        addChip(this, "Network detail", BwbListener.sharing, BwbActionTask(4))
    }

    /** The lines to show, after the network-detail, problems-only and text filters. */
    fun filteredEntries(): List<LogLine> = BwbListener.logLines.filter { e ->
        (BwbListener.sharing || e.level > Log.DEBUG) &&
            (!problemsOnly || e.level >= Log.WARN) &&
            filter?.let {
                // A null filter makes let return null, and null != false lets every line through;
                // with a filter such as ("wifi", "wlan"), a line containing WLAN matches.
                e.text.contains(it.first, ignoreCase = true) || e.text.contains(it.second, ignoreCase = true)
            } != false
    }

    /** The shown lines as text, cut to the last 250,000 characters. */
    fun exportText(): String {
        // Exported lines carry seconds in their timestamp, unlike the on-screen minutes.
        val text = filteredEntries().joinToString("\n") { e ->
            "${secondFormat.format(Date(e.time))}  ${e.text}"
        }
        // takeLast keeps the newest end of the text.
        return text.takeLast(250_000)
    }

    companion object {
        /** A number for the calendar day of [time]: the year times 400 plus the day of the year. */
        fun dayStamp(time: Long): Int {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            // Day of year is at most 366, so multiplying the year by 400 keeps the days of
            // different years apart; e.g. year Y, day 2 gives Y*400+2, which no day of year Y+1
            // can reach.
            return calendar.get(Calendar.YEAR) * 400 + calendar.get(Calendar.DAY_OF_YEAR)
        }

        /** Adds one filter chip; a tap runs [tap] and redraws the panel. */
        private fun addChip(panel: LogPanel, text: String, active: Boolean, tap: () -> Unit) {
            panel.actions.addView(
                TextView(panel.activity).apply {
                    // Active chips get a mark prefix, blue text and a tinted background with a
                    // blue border.
                    this.text = if (active) "\u2713 $text" else text
                    textSize = 13f
                    setTextColor(if (active) Palette.accentLightBlue else Palette.textSecondary)
                    background = createRoundedBackground(
                        panel.activity,
                        if (active) Palette.focusBlueTint else Color.TRANSPARENT,
                        if (active) Palette.accentBlue else Palette.borderColor,
                        16,
                    )
                    gravity = Gravity.CENTER
                    minimumHeight = dpToPx(panel.activity, 34)
                    setPadding(dpToPx(panel.activity, 12), 0, dpToPx(panel.activity, 12), 0)
                    isClickable = true
                    setOnClickListener {
                        // The tap runs first, so the rebuild and redraw see the changed state.
                        tap()
                        panel.rebuildChips()
                        panel.renderLines()
                    }
                },
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply { marginEnd = dpToPx(panel.activity, 8) },
            )
        }
    }

}
