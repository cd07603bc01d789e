/*
 * Every operation names its key by a String id; generate, publicPoint and sign return byte arrays,
 * hasHardware_w2LRezQ returns one byte, and delete returns nothing.
 */
package local.bwb.core;

// Foreign callbacks: rust calls these to ask android to create and perform hardware keys ops.
public interface HwKeys {
    public static final Companion COMPANION = Companion.$$INSTANCE;

    public void delete(
        String id
    );

    public byte[] generate(
        String id
    );

    public byte hasHardware_w2LRezQ();

    public byte[] publicPoint(
        String id
    );

    public byte[] sign(
        String id,
        byte[] data
    );

    final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
