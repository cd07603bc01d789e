/*
 * Implements UniffiCleaner with one JDK Cleaner per instance, wrapping each registration in
 * JavaLangRefCleanable.
 */
package local.bwb.core

internal class JavaLangRefCleaner : UniffiCleaner {
    val cleaner = java.lang.ref.Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}
