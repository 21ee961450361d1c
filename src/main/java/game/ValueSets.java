package game;

import java.util.Set;
import java.util.TreeSet;

/**
 * An unchangeable set of the numbers 1 to 9, used for a cell's notes.
 */
public class ValueSets {

    public static final ValueSets EMPTY = new ValueSets(0);

    /** Bit n is set when number n is in the set. */
    private final int bits;

    private ValueSets(int bits) {
        this.bits = bits;
    }

    public static ValueSets fromValues(Integer[] values) {
        int bits = 0;
        for (Integer value : values) {
            bits |= 1 << value;
        }
        return new ValueSets(bits);
    }

    /** This set with the number added. */
    public ValueSets withNumber(int number) {
        return new ValueSets(bits | 1 << number);
    }

    public Set<Integer> getValues() {
        Set<Integer> values = new TreeSet<>();
        for (int n = 1; n <= 9; n++) {
            if ((bits & 1 << n) != 0) values.add(n);
        }
        return values;
    }

    public boolean isEmpty() {
        return bits == 0;
    }
}
