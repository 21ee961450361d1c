package androidx.compose.ui.graphics;

/** Stand-in for Compose's render effect. */
public interface RenderEffect {
}
