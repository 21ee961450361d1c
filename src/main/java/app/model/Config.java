package app.model;

/**
 * A board configuration.
 */
public interface Config {
}
