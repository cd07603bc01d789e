/*
 * Stateless singleton whose a() returns a new one-element array holding i_2.a on every call.
 */
package l3;

import h3.i_2;

import java.util.concurrent.atomic.AtomicReference;

import r1.m_2;

public final class b_2 implements m_2 {
    public static final b_2 a = new b_2();

    @Override
    public final q1.c_2[] a() {
        AtomicReference pending = c_2.e;
        return new q1.c_2[]{i_2.a};
    }
}
