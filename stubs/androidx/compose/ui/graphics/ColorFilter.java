package androidx.compose.ui.graphics;

/** Stand-in for Compose's colour filter. */
public interface ColorFilter {
}
