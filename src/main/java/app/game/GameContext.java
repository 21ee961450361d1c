package app.game;

/**
 * The running cube game, as the field, the HUD and the rules hold it.
 */
public interface GameContext {
}
