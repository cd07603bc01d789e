/*
 * FieldOrder fixes the native layout as len then data; ByValue makes JNA pass the struct itself
 * rather than a pointer to it.
 */
package local.bwb.core;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

// A byte buffer passed over FFI as length and data pointer.
@Structure.FieldOrder({ "len", "data" })
public class ForeignBytes extends Structure {
    public int len;
    public Pointer data;

    public static final class ByValue extends ForeignBytes implements Structure.ByValue {
    }
}
