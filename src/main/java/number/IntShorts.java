package number;

import numeric.ShortUtil;

// Helpers to split an int into its two shorts and to pack two shorts into an int
public abstract class IntShorts {

    // Extracts the high short (upper 16 bits) from an int
    public static final short getHighShort(int self) { return extractHighShort(self); }

    // Extracts the low short (lower 16 bits) from an int
    public static final short getLowShort(int self) { return extractLowShort(self); }

    public static int identity(int value) { return value ; }

    /**
     * Masking stops the low short's sign from filling the top half. Example: high 1, low -1 gives
     * 0x0001FFFF.
     */
    public static int packShorts(short high, short low) {
        return identity((((high) & 0xFFFF) << 16 | (low) & 0xFFFF));
    }

    private static final short extractLowShort(int self) {
        // The cast keeps bits 0-15, so 0x0001FFFF yields -1.
        short lowShort = (short) (self & 0xFFFF);
        return ShortUtil.of(lowShort);
    }

    private static final short extractHighShort(int self) {
        // Unsigned shift then cast keeps the sign from bit 31; 0xFFFF0000 yields -1.
        short highShort = (short) (self >>> 16);
        return ShortUtil.of(highShort);
    }

}
