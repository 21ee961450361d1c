package app.ui2;

/**
 * An optional extra panel of the board; the link board has none.
 */
public interface ExtraView {
}
