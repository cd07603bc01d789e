package local.bwb.core

/**
 * Exception used to report problems in the uniffi bindings themselves.
 */
public class InternalException(message: String) : kotlin.Exception(message)
