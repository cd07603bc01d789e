/*
 * Callback that reduces a finished k_2 task to one integer code and forwards it, with the elapsed
 * and wall-clock start times fixed at construction, to c_2.b for logging.
 */
package l3;

import t1.t_2;

import u2.k_2;

public final class a_2 implements u2.c_2 {
    public final c_2 b;
    public final long c;
    public final long d;

    public a_2(c_2 scanner, long startElapsed, long startEpoch) {
        this.b = scanner;
        c = startElapsed;
        this.d = startEpoch;
    }

    @Override
    public final void a(k_2 task) {
        c_2 scanner = this.b;
        long startElapsed = c;
        long startEpoch = this.d;
        int errorCode;
        if (task.d) {
            // 201 marks a cancelled scan
            errorCode = 201;
        } else if (!task.e()) {
            // When e() is false, c() must yield a d3.a_2, or this cast throws ClassCastException.
            d3.a_2 exception = (d3.a_2) task.c();
            t_2.f(exception);
            errorCode = exception.b;
        } else {
            errorCode = 0;
        }
        scanner.b(errorCode, startElapsed, startEpoch);
    }
}
