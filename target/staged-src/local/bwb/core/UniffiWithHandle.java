/*
 * Stateless marker class whose private constructor leaves INSTANCE as the only object created
 * here.
 */
package local.bwb.core;

public final class UniffiWithHandle {
    public static final UniffiWithHandle INSTANCE = new UniffiWithHandle();

    private UniffiWithHandle() {}
}
