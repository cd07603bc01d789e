/*
 * What the settings' device group row offers for a status: see groupAction.
 */
package app.ui

enum class GroupAction { SET_ASIDE, ACCEPT_PAIRED, CREATE, MANAGE }
