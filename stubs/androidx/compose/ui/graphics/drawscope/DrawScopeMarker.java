package androidx.compose.ui.graphics.drawscope;

/** Stand-in for Compose's draw scope DSL marker. */
public @interface DrawScopeMarker {
}
