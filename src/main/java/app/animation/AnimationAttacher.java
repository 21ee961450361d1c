/*
 * Links an animation to a model instance by making the animation the instance's owner, and does
 * nothing when either reference is null.
 */
package app.animation;

import app.physics.TiledModelInstance;

public class AnimationAttacher {
    private final TiledModelInstance node;
    private final Animation2 animation;

    public AnimationAttacher(TiledModelInstance node, Animation2 animation) {
        this.node = node;
        this.animation = animation;
    }

    public void attachAnimation() {
        if (node != null && animation != null) {
            node.setOwner(animation);
        }
    }
}
