/*
 * Memberless singleton; the private constructor keeps INSTANCE as its only value.
 */
package local.bwb.core;

public final class NoHandle {
    public static final NoHandle INSTANCE = new NoHandle();

    private NoHandle() {
    }
}
