package app.text;

/**
 * Short labels of block values: 512 stays "512", 1024 is "1K", 2^20 is "1M".
 */
public final class BlockNames {

	private static final String[] UNITS = {"", "K", "M", "B", "T", "P"};

	private BlockNames() {
	}

	public static String format(long value) {
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return value + UNITS[unit];
	}

	public static String nameOf(long value) {
		return format(value);
	}
}
