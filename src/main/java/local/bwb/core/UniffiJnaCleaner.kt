/*
 * UniffiCleaner over JNA's own cleaner thread, for runtimes without java.lang.ref.Cleaner.
 */
package local.bwb.core

internal class UniffiJnaCleaner : UniffiCleaner {
    private val cleaner = com.sun.jna.internal.Cleaner.getCleaner()

    /**
     * cleanUpTask runs once value is only phantom reachable, or earlier if clean is called. The
     * wrapper exposes JNA's Cleanable only through UniffiCleaner.Cleanable.
     */
    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        UniffiJnaCleanable(cleaner.register(value, cleanUpTask))
}

private class UniffiJnaCleanable(
    private val cleanable: com.sun.jna.internal.Cleaner.Cleanable,
) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}
