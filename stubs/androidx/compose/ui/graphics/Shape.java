package androidx.compose.ui.graphics;

/** Stand-in for Compose's shape. */
public interface Shape {
}
