package androidx.compose.ui.graphics;

/** Stand-in for Compose's path effect. */
public interface PathEffect {
}
