/*
 * Pairs a tiled model instance with a Bullet rigid body built from the given construction info;
 * dispose frees that body and ignores anything the release throws.
 */
package app.physics;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

public abstract class PhysicsModelInstance extends TiledModelInstance {
    public final btRigidBody body;

    public PhysicsModelInstance(Model model, btRigidBody.btRigidBodyConstructionInfo constructionInfo) {
        super(model);
        body = new btRigidBody(constructionInfo);
    }

    @Override
    public void dispose() {
        try {
            if (body != null) {
                body.dispose();
            }
        }
        catch (Throwable ignored) { }
    }
}
