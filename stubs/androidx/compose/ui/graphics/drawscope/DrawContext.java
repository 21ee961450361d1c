package androidx.compose.ui.graphics.drawscope;

/** Stand-in for Compose's draw context. */
public interface DrawContext {
}
