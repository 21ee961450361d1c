package androidx.compose.ui.unit;

/** Stand-in for Compose's screen density. */
public interface Density {
}
