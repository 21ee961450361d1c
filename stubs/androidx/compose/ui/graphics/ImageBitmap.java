package androidx.compose.ui.graphics;

/** Stand-in for Compose's image bitmap. */
public interface ImageBitmap {
}
