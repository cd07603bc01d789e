/*
 * Appends a LogLine to the shared buffer BwbListener.logLines and then runs
 * BwbListener.pendingScale, if one is set. When the buffer's size is exactly 2000, the
 * oldest line is dropped first, so an append made here never grows the buffer beyond 2000 once it
 * has reached that many.
 */
package app.ui;

import kotlin.collections.ArrayDeque;

/** A log line that is added to the log buffer; the log view is then refreshed. */
public final class LogEntryAppender implements Runnable {
    public final String message;
    public final int level;
    public final long timestamp;


    public LogEntryAppender(long timestamp, int level, String str) {
        this.timestamp = timestamp;
        this.level = level;
        this.message = str;
    }


    @Override // java.lang.Runnable
    public final void run() {
        ArrayDeque<LogLine> buffer = BwbListener.logLines;
        int size = buffer.size();
        if (size == 2000) {
            buffer.removeFirst();
        }
        buffer.addLast(new LogLine(this.timestamp, this.level, this.message));
        LogCommand pending = BwbListener.pendingScale;
        if (pending != null) {
            pending.invoke();
        }
    }
}
