/*
 * Converts the JobView record to and from a ByteBuffer as fourteen fields laid end to end with no
 * tags. read, write and allocationSize each walk the same field sequence, so the three must be
 * changed together. Nested values such as state and trouble are handled by their own converters,
 * which write into the same buffer.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeJobView: FfiConverterRustBuffer<JobView> {
    override fun read(buf: ByteBuffer): JobView {
        // Constructor arguments are positional and must follow write's order exactly: id, peerId,
        // peerName, up, name, files, filesDone, bytes, done, rate, state, trouble, retry, skipped.
        return JobView(
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterTypeJobViewState.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    /**
     * Adds up each field's own size. The strings and the optional trouble vary with their content,
     * while the other fields take whatever fixed size their converters report.
     */
    override fun allocationSize(value: JobView) = (
            FfiConverterUInt.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`peerId`) +
            FfiConverterString.allocationSize(value.`peerName`) +
            FfiConverterBoolean.allocationSize(value.`up`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterUInt.allocationSize(value.`files`) +
            FfiConverterUInt.allocationSize(value.`filesDone`) +
            FfiConverterULong.allocationSize(value.`bytes`) +
            FfiConverterULong.allocationSize(value.`done`) +
            FfiConverterULong.allocationSize(value.`rate`) +
            FfiConverterTypeJobViewState.allocationSize(value.`state`) +
            FfiConverterOptionalString.allocationSize(value.`trouble`) +
            FfiConverterBoolean.allocationSize(value.`retry`) +
            FfiConverterUInt.allocationSize(value.`skipped`)
    )

    /**
     * Fields are placed only by position. A new field must take the same slot here, in read and in
     * allocationSize, or every later field would be misread.
     */
    override fun write(value: JobView, buf: ByteBuffer) {
            FfiConverterUInt.write(value.`id`, buf)
            FfiConverterString.write(value.`peerId`, buf)
            FfiConverterString.write(value.`peerName`, buf)
            FfiConverterBoolean.write(value.`up`, buf)
            FfiConverterString.write(value.`name`, buf)
            FfiConverterUInt.write(value.`files`, buf)
            FfiConverterUInt.write(value.`filesDone`, buf)
            FfiConverterULong.write(value.`bytes`, buf)
            FfiConverterULong.write(value.`done`, buf)
            FfiConverterULong.write(value.`rate`, buf)
            // state goes through FfiConverterTypeJobViewState, so it is written as its ordinal
            // plus one.
            FfiConverterTypeJobViewState.write(value.`state`, buf)
            // trouble is nullable, so it uses the optional string converter rather than the plain
            // string one.
            FfiConverterOptionalString.write(value.`trouble`, buf)
            FfiConverterBoolean.write(value.`retry`, buf)
            FfiConverterUInt.write(value.`skipped`, buf)
    }
}
