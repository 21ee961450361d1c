package androidx.compose.ui.graphics;

/** Stand-in for Compose's brush. */
public interface Brush {
}
