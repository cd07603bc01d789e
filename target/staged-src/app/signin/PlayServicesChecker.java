/*
 * Computes an availability code once and keeps it in a static field, so every instance shares the
 * same value; the constructor only forwards its arguments to i_2.
 */
package app.signin;

import android.content.Context;

import androidx.fragment.app.t_2;

import q1.d_2;
import q1.e_2;

import r1.b_2;
import r1.h_2;
import r1.i_2;

public final class PlayServicesChecker extends i_2 {

	public static int cachedStatus = 1;

	public PlayServicesChecker(Context context, t_2 host, b_2 api, h_2 settings) {
		super(context, host, api, settings);
	}


	// Computed once and cached; 1 means not yet checked
	public final synchronized int checkAvailability() {
		if (cachedStatus == 1) {
			Context context = a;
			e_2 availability = d_2.d;
			int result = availability.b(context, 12451000);
			// A zero result caches 4; any other result caches 3 only when a returns null and
			// d2.b_2.a is non-zero, and caches 2 otherwise.
			if (result == 0) {
				cachedStatus = 4;
			} else if (availability.a(result, context, null) == null && d2.b_2.a(context) != 0) {
				cachedStatus = 3;
			} else {
				cachedStatus = 2;
			}
		}
		return cachedStatus;
	}
}
