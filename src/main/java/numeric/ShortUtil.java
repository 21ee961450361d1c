package numeric;

public abstract class ShortUtil {
    /** A short kept as it is. */
    public static short of(short value) {
        return value;
    }
}
