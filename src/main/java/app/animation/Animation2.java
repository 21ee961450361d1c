package app.animation;

import app.physics.PhysicsModelInstance;
import app.physics.TiledModelInstance;

/**
 * Base for animations driven by update(delta). Subclasses start or restart their state in setNode.
 */
public abstract class Animation2 {

    protected TiledModelInstance node;
    /**
     * Stays OTHERS unless a subclass calls setType.
     */
    private AnimationType type = AnimationType.OTHERS;

    protected TiledModelInstance getNode() {
        return node;
    }

    public AnimationType getType() {
        return type;
    }

    public void setNode(TiledModelInstance node) {
        this.node = node;
    }

    /**
     * Actualiza la animación por un delta de tiempo.
     *
     * @param delta El delta de tiempo.
     */
    public abstract void update(float delta);

    /**
     * Verifica si la animación ha terminado.
     *
     * @return true si la animación ha terminado, false en caso contrario.
     */
    public abstract boolean isFinished();

    protected void setType(AnimationType type) {
        this.type = type;
    }

    /**
     * No-op by default. Subclasses override it to copy animated values onto a physics instance.
     */
    public void applyTransform(PhysicsModelInstance physicsNode) {

    }

    /**
     * Enumerador para tipos de animación.
     */
    public enum AnimationType {
        /** Animación de la aparición del cubo. */
        APPEAR_CUBE_ANIMATION,
        OTHERS
    }
}
