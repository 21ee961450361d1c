package androidx.compose.ui.graphics;

/** Stand-in for Compose's path. */
public interface Path {
}
