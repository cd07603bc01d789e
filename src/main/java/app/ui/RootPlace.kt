/*
 * A storage root as the files panel holds it: the folder's path and the label its crumb shows.
 */
package app.ui

/** A place the files panel browses from, on this phone or on a device. */
class RootPlace(@JvmField val path: String, @JvmField val label: String)
