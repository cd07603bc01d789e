/*
 * An object holding a native resource that destroy releases.
 */
package local.bwb.core

interface Disposable {
    fun destroy()
}
