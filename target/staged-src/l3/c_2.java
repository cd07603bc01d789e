/*
 * Tracks one pending scan and reports how it ended. The static AtomicReference e holds a Pair of
 * task sources. c() takes that Pair out atomically and completes it with the result, with a
 * cancellation for code 201, or with a d3.a_2 carrying the code. b() builds an event from the
 * elapsed time and a status mapped from the code, hands it to h3.m_2.INSTANCE, then may send a
 * t1.g_2 record through the throttle held in d. The constructor gets the logger gc once from lc's
 * shared factory.
 */
package l3;

import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.j0_2;
import androidx.fragment.app.t_2;

import g1.d_2;

import h3.i_2;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import local.bwb.MainActivity;

import o2.bc;
import o2.gc;
import o2.kc;
import o2.lc;
import o2.m7;
import o2.p8;
import o2.q8;

import r1.m_2;

import t1.f_2;
import t1.j_2;

import u2.g_2;
import u2.k_2;

public final class c_2 implements m_2 {
    public static boolean g;
    // Pending scan: the result task source and the cancellation task source.
    public static final AtomicReference e = new AtomicReference<>();
    public static final Object f = new Object();
    public final gc c;
    public final MainActivity a;
    public final k3.a_2 b;
    public final t_2 d;

    public c_2(MainActivity activity, k3.a_2 options) {
        t_2 throttle = new t_2(activity);
        Class<lc> lock = lc.class;
        gc logger;
        synchronized (lock) {
            // setFlags is always 3 here, so the missing-properties exception below never runs.
            byte setFlags = (byte) ((byte) 1 | 2);
            if (setFlags != 3) {
                StringBuilder builder = new StringBuilder();
                if ((setFlags & 1) == 0) {
                    builder.append(" enableFirelog");
                }
                if ((setFlags & 2) == 0) {
                    builder.append(" firelogEventType");
                }
                throw new IllegalStateException("Missing required properties:".concat(builder.toString()));
            }
            bc loggingOptions = new bc();
            // Java lets a thread re-enter the lc.class monitor it already holds, and lc.a is
            // created once and reused by later constructions.
            synchronized (lock) {
                if (lc.a == null) {
                    lc.a = new kc(0);
                }
                logger = (gc) lc.a.b(loggingOptions);
            }
        }
        c = logger;
        a = activity;
        this.b = options;
        d = throttle;
    }

    public static void c(j3.a_2 result, int errorCode) {
        // getAndSet(null) hands the Pair to one caller only, so a task source is completed at most
        // once; a later call finds null and only logs.
        Pair pending = (Pair) c_2.e.getAndSet(null);
        if (pending != null) {
            if (result != null) {
                ((g_2) pending.first).a.g(result);
                return;
            }
            // Code 201 completes the second element of the Pair and creates no exception; the
            // first element is left untouched.
            if (errorCode == 201) {
                ((k_2) ((u2.a_2) pending.second).a.c).i(null);
                return;
            }
            g_2 taskSource = (g_2) pending.first;
            // Every other code becomes an exception, including 0 when result is null; for example
            // 202 yields d3.a_2("Failed to scan code.", 202).
            d3.a_2 exception = new d3.a_2("Failed to scan code.", errorCode);
            taskSource.a.f(exception);
            return;
        }
        Log.e("GmsBarcodeScannerImpl", "Scanning task source doesn't exist when setting back result.");
    }

    @Override
    public final q1.c_2[] a() {
        return new q1.c_2[]{i_2.b};
    }

    /**
     * startElapsed is subtracted from an elapsedRealtime reading, so it must come from that clock;
     * startEpoch goes into the t1.g_2 record next to a currentTimeMillis reading.
     */
    public final void b(int errorCode, long startElapsed, long startEpoch) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long currentTimeMillis = System.currentTimeMillis();
        gc logger = c;
        a1.k_2 builder = new a1.k_2(13);
        j0_2 details = new j0_2();
        // Masking clears the sign bit, so a negative b.a such as -1 becomes 2147483647.
        details.b = b.a & 0x7fffffff;
        details.e = Boolean.FALSE;
        // Subtraction binds tighter than &, so the duration itself is masked: 1500 ms stays 1500,
        // while -1 would become Long.MAX_VALUE.
        details.c = elapsedRealtime - startElapsed & 0x7fffffffffffffffL;
        // Map the scan result code to its logged status.
        p8 status;
        // For example, 0 gives NO_ERROR, 207 gives the version-too-old status, and 206 or any
        // other code outside 200..205 gives UNKNOWN_ERROR.
        if (errorCode != 0) {
            if (errorCode != 207) {
                switch (errorCode) {
                    case 200:
                        status = p8.CODE_SCANNER_UNAVAILABLE;
                        break;
                    case 201:
                        status = p8.CODE_SCANNER_CANCELLED;
                        break;
                    case 202:
                        status = p8.CODE_SCANNER_CAMERA_PERMISSION_NOT_GRANTED;
                        break;
                    case 203:
                        status = p8.CODE_SCANNER_APP_NAME_UNAVAILABLE;
                        break;
                    case 204:
                        status = p8.CODE_SCANNER_TASK_IN_PROGRESS;
                        break;
                    case 205:
                        status = p8.CODE_SCANNER_PIPELINE_INITIALIZATION_ERROR;
                        break;
                    default:
                        status = p8.UNKNOWN_ERROR;
                        break;
                }
            } else {
                status = p8.CODE_SCANNER_GOOGLE_PLAY_SERVICES_VERSION_TOO_OLD;
            }
        } else {
            status = p8.NO_ERROR;
        }
        details.d = status;
        builder.e = new m7(details);
        t_2 event = new t_2(builder);
        q8 eventType = q8.UNKNOWN_EVENT;
        k_2 task = logger.e;
        // The label comes from the logger's task e when its e() is true, otherwise from f_2.c
        // applied to logger.g.
        String label = task.e() ? (String) task.d() : f_2.c.a(logger.g);
        h3.m_2.INSTANCE.execute(new e1.a_2(logger, event, label));
        t_2 throttle = this.d;
        synchronized (throttle) {
            // Under the lock, a d_3 of -1 always lets the record through; otherwise more than
            // 1,800,000 ms must have passed since d_3, so a call 20 minutes after it is skipped.
            long now = SystemClock.elapsedRealtime();
            // Logs at most once every 30 minutes.
            if (((AtomicLong) throttle.d_3).get() == -1L
                    || now - ((AtomicLong) throttle.d_3).get() > TimeUnit.MINUTES.toMillis(30L)) {
                ((v1.b_2) throttle.c_3)
                        .c(new j_2(0,
                        Arrays.asList(new t1.g_2[]{new t1.g_2(24323, errorCode, 0, startEpoch, currentTimeMillis, null, null, 0, -1)})))
                        .a(new d_2(throttle, now));
                return;
            }
        }
    }
}
