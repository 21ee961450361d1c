package app.board2;

/**
 * The play screen's stage as the game controller holds it.
 */
public interface Board {
}
