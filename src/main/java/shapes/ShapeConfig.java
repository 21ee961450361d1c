package shapes;

/**
 * Settings of a shape drawer (segment count, vertex budget, size scale).
 */
public interface ShapeConfig {
}
