/*
 * Adds state flags and a last-update timestamp to a physics model instance, with plain getters and
 * setters. Static helpers supply the default tile kind and a random power-of-two tier whose range
 * rises with the player's level.
 */
package app.physics;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

import java.util.Random;

import app.model.TileKind;
import app.stats.PlayerStats;

public class SpawnableObject extends PhysicsModelInstance {

    private boolean collidable;
    private boolean active;
    private boolean dirty;
    private boolean hidden;
    private long lastUpdateTime;
    private static Random random;

    public SpawnableObject(Model model, btRigidBody.btRigidBodyConstructionInfo constructionInfo) {
        super(model, constructionInfo);
    }

    public static TileKind getDefaultType() {
        return TileKind.Ordinary;
    }

    public static int randomTier() {
        int i = nextRandomInt(6);
        // The exponent is 1 plus a random 0 to 5 plus max(0, (level - 7) / 2) with integer
        // division, so level 8 gives 2 to 64 and level 11 gives 8 to 256.
        int n = (int) Math.pow(2, 1 + i + Math.max(0, (PlayerStats.getInstance().getLevel() - 7) / 2));
        return n;
    }

    private static void seedRandom() {
        random = new Random();
        random.setSeed(System.currentTimeMillis());
    }

    /**
     * The one static generator is created and seeded with the current time on first use.
     */
    private static int nextRandomInt(int n) {
        if (random == null){
            seedRandom();
        }
        return random.nextInt(n);
    }

    public void setLastUpdateTime(long time) { lastUpdateTime = time; }
    public void setHidden(boolean value) { hidden = value; }

    public long getLastUpdateTime() { return lastUpdateTime; }
    public boolean isCollidable() { return collidable; }
    public boolean isActive() { return active; }
    public boolean isDirty() { return dirty; }
    public boolean isHidden() { return hidden; }

    public void setCollidable (boolean value) { collidable = value; }
    public void setActive(boolean value) { active = value; }
    public void setDirty(boolean value) { dirty = value; }
}
