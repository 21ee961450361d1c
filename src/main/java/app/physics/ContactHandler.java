package app.physics;

/**
 * Told of two bodies that touched, by the user values that the field gave them.
 */
public interface ContactHandler {

	void handleCollision(int userValueA, int userValueB);
}
