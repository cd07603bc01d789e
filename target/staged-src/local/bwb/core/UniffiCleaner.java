/*
 * Declares a register operation that pairs an object with a Runnable and hands back a Cleanable
 * whose clean() runs the cleanup; Companion is a singleton with a private constructor, exposed as
 * COMPANION.
 */
package local.bwb.core;

/**
 * Cleaner interface for giving the foreign language control over finalization/cleanup
 */
public interface UniffiCleaner {
    Companion COMPANION = Companion.INSTANCE;

    Cleanable register(Object value, Runnable action);

    /**
     * Represents a cleanable resource.
     */
    public interface Cleanable {
        void clean();
    }

    public static final class Companion {
        static final Companion INSTANCE = new Companion();
        private Companion() {}
    }
}
