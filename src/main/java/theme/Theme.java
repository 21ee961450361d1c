package theme;

/**
 * A visual style that a board can take.
 */
public interface Theme {
}
