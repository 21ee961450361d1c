package androidx.compose.ui.graphics;

/** Stand-in for Compose's filter qualities, which are ints; b is the companion with the default. */
public final class FilterQuality {

	public static final Companion b = new Companion();

	private FilterQuality() {
	}

	public static final class Companion {
		/** Low, the default filter quality. */
		public int a() {
			return 1;
		}
	}
}
