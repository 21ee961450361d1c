package androidx.compose.ui.graphics.drawscope;

/** Stand-in for Compose's draw style: a fill, or a stroke. */
public abstract class DrawStyle {
}
