/*
 * An abstract buffer whose capacity a subclass applies. The static helper resolves a defaulted
 * capacity argument before delegating to setCapacity.
 */
package serialization;

public abstract class GrowableBuffer {
    public abstract int getSize();

    public abstract Object getStorage();

    public abstract void setCapacity(int newCapacity);

    /**
     * A non-null fourth argument is rejected with an exception. If bit 0 of the mask is set, the
     * capacity becomes size plus one; for example, size 7 gives 8.
     */
    public static void ensureCapacity(GrowableBuffer buffer, int newCapacity, int notUsedMask, Object notUsedCap) {
        if (notUsedCap != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
        }
        if ((notUsedMask & 1) != 0) {
            newCapacity = buffer.getSize() + 1;
        }
        buffer.setCapacity(newCapacity);
    }
}
