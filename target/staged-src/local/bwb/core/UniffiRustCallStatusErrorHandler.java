/*
 * Generic hook that turns a by-value RustBuffer error payload into a value of type E.
 */
package local.bwb.core;

/**
 * Lifts the error carried in the buffer of a failed rust call
 */
public interface UniffiRustCallStatusErrorHandler<E> {
    E lift(RustBuffer.ByValue error_buf);
}
