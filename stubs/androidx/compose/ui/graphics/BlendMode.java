package androidx.compose.ui.graphics;

/** Stand-in for Compose's blend modes, which are ints; b is the companion with the default. */
public final class BlendMode {

	public static final Companion b = new Companion();

	private BlendMode() {
	}

	public static final class Companion {
		/** Source over destination, the default blend mode. */
		public int B() {
			return 3;
		}
	}
}
