/*
 * Results that an async foreign call hands back through the UniffiForeignFutureComplete*
 * callbacks: the return value and the call status, one structure per FFI return type.
 */
package local.bwb.core

import com.sun.jna.Structure

/**
 * FieldOrder fixes the order in which JNA lays the fields out in native memory: returnValue first,
 * then callStatus. It must match the native layout, since JNA copies fields by offset, and a swap
 * would read the status as the value.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultU8(
    @JvmField internal var `returnValue`: Byte = 0.toByte(),
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * UniffiByValue marks the structure as passed by value, so JNA copies the whole struct into
     * the call rather than a pointer to it. Every result class below pairs with one such subclass.
     */
    class UniffiByValue : UniffiForeignFutureResultU8(), Structure.ByValue
}

/**
 * I8 shares the JVM Byte with U8. The field type cannot tell signed from unsigned, so only the
 * class chosen fixes the meaning.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultI8(
    @JvmField internal var `returnValue`: Byte = 0.toByte(),
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue : UniffiForeignFutureResultI8(), Structure.ByValue
}

/**
 * Short backs both U16 and I16. A returnValue of -1 is lifted by FfiConverterUShort to 65535.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultU16(
    @JvmField internal var `returnValue`: Short = 0.toShort(),
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue : UniffiForeignFutureResultU16(), Structure.ByValue
}

@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultI16(
    @JvmField internal var `returnValue`: Short = 0.toShort(),
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue : UniffiForeignFutureResultI16(), Structure.ByValue
}

/**
 * Int backs U32 and I32 alike, four bytes either way, so both structures have the same layout.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultU32(
    @JvmField internal var `returnValue`: Int = 0,
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue : UniffiForeignFutureResultU32(), Structure.ByValue
}

@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultI32(
    @JvmField internal var `returnValue`: Int = 0,
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue : UniffiForeignFutureResultI32(), Structure.ByValue
}

/**
 * Long backs U64 and I64. FfiConverterULong lifts a returned -1 to 18446744073709551615.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultU64(
    @JvmField internal var `returnValue`: Long = 0.toLong(),
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue : UniffiForeignFutureResultU64(), Structure.ByValue
}

@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultI64(
    @JvmField internal var `returnValue`: Long = 0.toLong(),
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue : UniffiForeignFutureResultI64(), Structure.ByValue
}

/**
 * Float and Double cross as the native 32- and 64-bit floating types, with no reinterpretation of
 * bits.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultF32(
    @JvmField internal var `returnValue`: Float = 0.0f,
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue : UniffiForeignFutureResultF32(), Structure.ByValue
}

@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultF64(
    @JvmField internal var `returnValue`: Double = 0.0,
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue : UniffiForeignFutureResultF64(), Structure.ByValue
}

/**
 * returnValue is a nested RustBuffer.ByValue. Its capacity, len and data therefore sit inline in
 * this struct, ahead of callStatus, rather than behind a pointer.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultRustBuffer(
    @JvmField internal var `returnValue`: RustBuffer.ByValue = RustBuffer.ByValue(),
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue : UniffiForeignFutureResultRustBuffer(), Structure.ByValue
}

/**
 * A void result carries only callStatus: there is no returnValue field, and FieldOrder lists just
 * the one name.
 */
@Structure.FieldOrder("callStatus")
internal open class UniffiForeignFutureResultVoid(
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Every constructor parameter has a default. This lets UniffiByValue call the parent with no
     * arguments, and lets JNA create an empty instance to fill.
     */
    class UniffiByValue : UniffiForeignFutureResultVoid(), Structure.ByValue
}
