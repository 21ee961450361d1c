package androidx.compose.ui.unit;

/** Stand-in for Compose's layout direction. */
public enum LayoutDirection {
	Ltr, Rtl
}
