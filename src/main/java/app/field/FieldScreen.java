/*
 * Runs the 3D playing field of a merge game on libGDX and Bullet. create() sets up lighting,
 * batches, the camera and the physics world, and starts loading models in the background. render()
 * polls the loader and calls setupModels once, which builds the field, walls, powerup slots and
 * the first box and then sets ready, the flag that gates stepping, animation and input. Touch
 * input slides the active item sideways and, on release, turns it into a body with a forward
 * impulse. Contacts come back through handleCollision as body user values that are looked up in
 * itemsById, and they drive merges, powerup effects and calls into the game logic.
 */
package app.field;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.Collision;
import com.badlogic.gdx.physics.bullet.collision.btBoxShape;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
import com.badlogic.gdx.physics.bullet.dynamics.btDiscreteDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.physics.bullet.dynamics.btSequentialImpulseConstraintSolver;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import app.game.AssetCache;
import app.game.DataStore;
import app.game.GameApp;
import app.game.GameConfig;
import app.game.GameContext;
import app.game.SoundPlayer;
import app.text.BlockNames;
import app.model.TileKind;
import app.physics.ContactStartListener;
import app.physics.PhysicsModelInstance;
import app.physics.SpawnableObject;
import app.physics.TiledModelInstance;
import app.stats.PlayerStats;
import app.stats.SpawnPoint;
import app.animation.AnimationAttacher;
import app.animation.Animation2;
import app.animation.BounceYAnimation;
import app.animation.FrameSequenceAnimation;
import app.animation.MoveYAnimation;
import app.animation.ScalePulseAnimation;
import app.animation.ScaleAnimation;
import backdrop.BottomHud;
import backdrop.HudMetrics;
import game.board.BaseGameLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements GameListener, and the constructor registers the instance as the logic's player board,
 * so the logic calls back into it to clear the board, remove items, pause and query state.
 */
public class FieldScreen implements GameListener {
    /**
     * Static, and create() reassigns it for each figure style before anything loads; setupModels
     * reads the same path back to fetch the loaded model, so create() must run before setupModels.
     */
    private static String fieldModelPath = "models/field2048.g3db";
    private static String boxModelPath = "models/box.g3db";
    /**
     * Instances drawn by the main batch without bodies: the field, the start lines, the waiting
     * box or powerup slot. touchUp and the slot placement methods take entries out again.
     */
    private final List<TiledModelInstance> sceneObjects = new ArrayList<>();
    /**
     * Drawn by overlayBatch after the main pass. It holds the field shadow for two figure styles
     * and the aim line. alignAimLine adds the aim line and touchUp removes one entry of it, so
     * every throw cycle adds one and removes one.
     */
    private final List<ModelInstance> overlays = new ArrayList<>();
    private final BaseGameLogic gameState;
    private final GameContext gameContext;
    /**
     * The box waiting at the start line. It is null from a throw or a slot placement until the
     * timer in touchUp calls spawnBox again.
     */
    private TiledModelInstance dragged;
    private Model plusModel;
    private Model spriteModel;
    private TiledModelInstance bombSlot;
    private TiledModelInstance bombSprite;
    private TiledModelInstance heartSlot;
    private TiledModelInstance heartSprite;
    private TiledModelInstance aimLine;
    private TiledModelInstance magnetSlot;
    private BottomHud gameStage;
    private btRigidBody floorBody;
    private btRigidBody leftWallBody;
    private btRigidBody rightWallBody;
    private btRigidBody farWallBody;
    private btRigidBody nearWallBody;
    private PerspectiveCamera camera;
    private ModelBatch mainBatch;
    private ModelBatch snapshotBatch;
    private ModelBatch shadowBatch;
    private DirectionalShadowLight shadowMap;
    private ModelBatch overlayBatch;
    private Environment environment;
    private Environment fillEnvironment;
    private AssetManager assets;
    /**
     * Kept even when the array is too short to apply, because loadConfig stores it before the
     * length check.
     */
    private float[] storedConfig;
    private ContactStartListener controller;
    private Model fieldModel;
    private Model fieldShadowModel;
    private Model boxModel;
    private btBroadphaseInterface broadphase;
    private btSequentialImpulseConstraintSolver solver;
    private btCollisionConfiguration collisionConfig;
    private btDispatcher dispatcher;
    private btDiscreteDynamicsWorld world;
    /**
     * Non-physics instances whose owner animation act() advances. The main batch also draws this
     * list, so sprites and plus numbers are visible only while they sit here. advanceAnimations
     * removes an entry once its animation finishes.
     */
    private final List<TiledModelInstance> animatedItems = new ArrayList<>();
    /**
     * Reused buffer, so finished entries are removed from animatedItems after the update loop and
     * not during it.
     */
    private final List<TiledModelInstance> finishedItems = new ArrayList<>();
    /**
     * Every item backed by a rigid body. render copies body transforms into these items, saveState
     * persists them, and clearBoard and removeItemsByValue take bodies out of the world through
     * this list.
     */
    private final List<PhysicsModelInstance> physicsItems = new ArrayList<>();
    /**
     * Shared by all equal-value merges. A second merge inside mergeDelay of the previous one is
     * dropped: at 200 ms, contacts 150 ms apart merge only once.
     */
    private long lastMergeTime;
    /**
     * Held until dispose because the cached thumbnail sprites draw from these buffers' colour
     * textures.
     */
    private final List<FrameBuffer> frameBuffers = new ArrayList<>();
    /**
     * Ten boxes with values 128 to 65536, built in setupModels and drawn one per frame buffer by
     * captureThumbnails.
     */
    private final List<TiledModelInstance> thumbnailItems = new ArrayList<>();
    private final int thumbnailCount = 10;
    private final int thumbnailSize = 160;
    private Model environmentModel;
    private Camera thumbnailCamera;
    // Asset loading state
    private boolean assetsLoading = false;
    /**
     * Set only at the end of setupModels. Until then act, captureThumbnails and the simulation
     * part of render do nothing.
     */
    private boolean ready = false;
    private boolean thumbnailsBuilt = false;
    private Model bombModel;
    private Model heartModel;
    private Model magnetModel;
    /**
     * Level count supplied from outside. When nothing was saved, setupModels spawns level pending
     * - 1, so 3 gives level index 2 and 0 or less spawns no level.
     */
    private int pending;
    // Extra physics steps to run on the next frame
    private int pendingSteps = 0;
    // Temporary reusable vectors to reduce GC
    private final Vector3 translationScratch = new Vector3();
    private final Vector3 translationScratchB = new Vector3();
    private final Vector3 dragStart = new Vector3();
    private final Vector3 dropAnchor = new Vector3();
    // Plus numbers shown above tiles after merges, keyed by value
    private final HashMap<Integer, TiledModelInstance> plusNumbers = new HashMap<>();
    // Spawn area
    private final Vector3 leftSpawn = new Vector3(-0.701f, +0.401f, -3.801f);
    /**
     * The x values of ±0.701 become the sideways drag limits through leftLimit and rightLimit. y
     * and z equal those of the start position.
     */
    private final Vector3 rightSpawn = new Vector3(0.701f, +0.401f, -3.801f);
    private final float bounceFactor = 0.4f;
    /**
     * Key is the item's hashCode, which is also written into its body's user value. Every body
     * added to the world must be entered here and removed with it, or handleCollision cannot
     * resolve its contacts.
     */
    private final HashMap<Integer, SpawnableObject> itemsById = new HashMap<>();
    /**
     * Level-spawn bounce animations queued until render attaches them after the next simulation
     * step. Each entry's delay is taken from the queue's length when it is added.
     */
    private final List<AnimationAttacher> pendingAnimations = new ArrayList<>();
    // Configuration
    private float throwSpeed = 10f;
    /**
     * Size of the straight-up merge impulse, (0, launchSpeed, 0), and the upper clamp for the
     * aimed merge impulse. Default 4, and loadConfig can replace it.
     */
    private float launchSpeed = 4f;
    private final float dropHeight = 4.5f;
    /**
     * Lower clamp for the aimed merge impulse. impulseScale below multiplies the horizontal
     * distance to the target before clamping.
     */
    private float minImpulse = 1.5f;
    private float impulseScale = 2.5f;
    private final float upwardFactor = (float) Math.tan(Math.toRadians(45));
    /**
     * About 2.1445. Used as the y part of a unit horizontal direction before normalising, which
     * tilts the aimed merge impulse to roughly 65 degrees above the ground.
     */
    private final float maxSlope = (float) Math.tan(Math.toRadians(65));
    /**
     * Mass given to every spawned box and powerup. At 0 the bodies are built with zero inertia,
     * which in Bullet makes them static.
     */
    private float ballMass = 1f;
    /**
     * In milliseconds, compared against lastMergeTime.
     */
    private final long mergeDelay = 200;
    private final Quaternion identityRotation = new Quaternion();
    // Horizontal movement limits
    private final Vector3 leftLimit = leftSpawn.cpy();
    /**
     * Only the x of leftLimit and rightLimit is compared during a drag, but the whole vector
     * becomes the item position when it hits a limit, which also puts y and z back to the spawn
     * values.
     */
    private final Vector3 rightLimit = rightSpawn.cpy();
    /**
     * With y 0.401 a box of half-size 0.2 sits just above a floor top at y 0.2. With z -3.801 it
     * spans -4.001 to -3.601, just inside the near wall face at -3.6.
     */
    private final Vector3 startPosition = new Vector3(0, 0.401f, -3.801f);
    private final Vector3 dragOrigin = new Vector3();
    private final Vector3 scratchVector = new Vector3();
    // Scratch vectors to avoid allocations each frame/drag
    private final Vector3 dragDelta = new Vector3();
    private final Vector3 currentPosition = new Vector3();
    private final Vector3 probePosition = new Vector3();
    /**
     * checkLineCrossed treats an item as in front of the start line when z > -4.5, on the camera
     * side, and y < lineY, which works out to 0.501.
     */
    private final float lineZ = -4.5f;
    private final float lineY = startPosition.y + 0.1f;
    // Input
    private float dragThreshold = 1f;
    /**
     * Set by touchDown, cleared by touchUp and cancelDrag. touchDragged and touchUp ignore events
     * while it is false.
     */
    private boolean dragging = false;
    private boolean inputEnabled = true;
    /**
     * Cleared when any item is thrown. The first contact handleCollision processes afterwards sets
     * it back and reports onMove at most once, unless a launch reported onBoxLaunched instead.
     * isSpinning returns its negation.
     */
    private boolean settled = true;
    /**
     * Registers with the logic at construction, so the logic may call back before create() has
     * run. Callbacks that touch world or models need create() and setupModels first.
     */
    public FieldScreen(GameContext ctx, BaseGameLogic logic) {
        gameContext = ctx;
        gameState = logic;
        gameState.setPlayerBoard(this);
    }

    /**
     * Takes the instance out of sceneObjects before disposing it. This lets dispose handle the
     * dragged box and the slots one by one and then sweep the rest of sceneObjects.
     */
    private void removeAndDispose(Disposable d) {
        if (d != null) {
            sceneObjects.remove(d);
            disposeQuietly(d);
        }
    }

    /**
     * Persist the current state of all physics items (balls) to PlayerStats,
     * using PlayerStats' SavedBall DTO.
     */
    private void saveState() {
        // Collect state of all default balls currently on field
        List<PlayerStats.SavedBall> saved = new ArrayList<>();
        // Only SpawnableObject items are written, with their texture index, transform, category
        // and four flag getters. The box waiting at the start line and the powerup slots are not
        // bodies and are not saved. Restore in setupModels reads the flags in the order bomb,
        // heart, magnet.
        for (PhysicsModelInstance p : physicsItems) {
            if (p == null) continue;
            if (p instanceof SpawnableObject) {
                SpawnableObject s = (SpawnableObject) p;
                PlayerStats.SavedBall sb = new PlayerStats.SavedBall();
                sb.setTextureIndex(s.getTextureIndex());
                sb.setTransform(s.transform);
                sb.setActive(s.isActive());
                sb.setCollidable(s.isCollidable());
                sb.setDirty(s.isDirty());
                sb.setHidden(s.isHidden());
                sb.setCategory(s.getCategory());
                saved.add(sb);
            }
        }
        // Replaces the whole saved list, so an empty board saves an empty list, and setupModels
        // then falls back to spawning a level.
        PlayerStats.getInstance().setSavedBalls(saved);
        // Also persist the DataStore
        DataStore ds = DataStore.getInstance();
        ds.save();
        ds.flush();
    }

    /**
     * Resets the rotation to identity and then tilts 20 degrees about x, so repeated calls during
     * a drag do not pile up. Only BOMB and HEART slots are tilted; any other type keeps its
     * transform.
     */
    private void tiltItem(TiledModelInstance item) {
        if (item == null) return;
        TiledModelInstance.PowerupType type = item.getType();
        if (TiledModelInstance.PowerupType.BOMB.equals(type)) {
            Vector3 pos = item.transform.getTranslation(new Vector3());
            item.transform.set(pos, identityRotation);
            item.transform.rotate(new Vector3(1, 0, 0), -20f);
        } else if (TiledModelInstance.PowerupType.HEART.equals(type)) {
            Vector3 pos = item.transform.getTranslation(new Vector3());
            item.transform.set(pos, identityRotation);
            item.transform.rotate(new Vector3(1, 0, 0), -20f);
        }
    }

    /**
     * Update all animations for renderables that are currently in animatedItems and physicsItems.
     * Removes finished animations from animatedItems.
     */
    private void advanceAnimations(float delta) {
        // Update renderables that are directly in animatedItems
        if (animatedItems.size() > 0) {
            // Collects finished entries first and removes them after the loop, because removing
            // from animatedItems while iterating it with for-each would throw
            // ConcurrentModificationException.
            finishedItems.clear();
            for (TiledModelInstance ri : animatedItems) {
                Animation2 anim = ri.getOwner();
                if (anim == null) continue;
                anim.update(delta);
                if (anim.isFinished()) {
                    finishedItems.add(ri);
                }
            }
            if (finishedItems.size() > 0) {
                for (TiledModelInstance ri : finishedItems) {
                    // Clearing the owner lets showPlusNumber and the trigger methods start the
                    // same instance again, since they check the owner or list membership.
                    ri.setOwner(null); // release owner
                    animatedItems.remove(ri);
                }
            }
        }

        // Update renderables that are attached as owner to physics items
        if (physicsItems.size() > 0) {
            // Physics items are advanced here but never removed. render applies an unfinished
            // owner's transform in place of the body transform, and once the owner is cleared the
            // body transform takes over again.
            for (TiledModelInstance p : physicsItems) {
                Animation2 a = p.getOwner();
                if (a != null) {
                    a.update(delta);
                    if (a.isFinished()) {
                        p.setOwner(null);
                    }
                }
            }
        }
    }

    /**
     * Moves the aim line to the dragged box's x, keeping its own y and z, and puts it back into
     * overlays. It does nothing when either is null, for example when the timer fires while a slot
     * mode has taken the dragged box away.
     */
    private void alignAimLine() {
        ModelInstance a = getAimLine();
        ModelInstance b = getDragged();
        if (a != null && b != null) {
            a.transform.getTranslation(translationScratch);
            translationScratch.x = b.transform.getTranslation(translationScratchB).x;
            a.transform.setTranslation(translationScratch);
            overlays.add(a);
        }
    }

    /**
     * Prepare the next box at the start position and let it grow in.
     */
    private void spawnBox() {
        // A plain render instance with no body. It becomes a physics item only when touchUp throws
        // it through throwItem, which copies its value, category and transform.
        TiledModelInstance box = new TiledModelInstance(boxModel);
        box.setTextureIndexAndUpdate(SpawnableObject.randomTier());
        if (!gameState.isCategoryLocked()) {
            box.setCategory(SpawnableObject.getDefaultType());
        }
        // Uses a copy, so later translations of the box do not move startPosition.
        box.transform.set(startPosition.cpy(), identityRotation);
        setDragged(box);
        sceneObjects.add(box);
        // Overwrites the diagonal of the identity-rotation matrix, which scales the box to 0.3 in
        // each axis while keeping the translation. The ScaleAnimation below starts from there.
        float[] val = box.transform.val;
        val[0] = 0.3f;
        val[5] = 0.3f;
        val[10] = 0.3f;
        // The box goes into animatedItems as well as sceneObjects, so the main batch draws it
        // twice while the animation runs.
        box.setOwner(new ScaleAnimation(1.0f, 0.5f));
        animatedItems.add(box);
        // A new box is a good moment to check the board, because items may have come to rest in
        // front of the start line since the last throw.
        checkLineCrossed();
    }

    /**
     * Negative index routes spawnLevel to its random branch.
     */
    private void spawnRandomLevel() {
        spawnLevel(-1);
    }

    /**
     * Spawn the items of a level; a negative index picks a random level.
     */
    private void spawnLevel(int levelIndex) {
        // A negative maximum means the logic has no levels, so nothing spawns.
        int maxIndex = gameState.getMaxTileType();
        if (maxIndex < 0) return;
        // Trace: levelIndex 7 with maxIndex 4 clamps to 4; levelIndex -1 with maxIndex 4 picks a
        // random index from 0 to 4 inclusive; maxIndex 0 always gives 0.
        int index = levelIndex >= 0 ? Math.min(levelIndex, maxIndex) : maxIndex > 0 ? MathUtils.random(0, maxIndex) : 0;
        SpawnPoint[] points = gameState.getLevelSpawnPoints(index);
        if (points == null) return;
        // Only one item of a level may become a lucky wheel
        boolean luckyWheelPlaced = false;
        for (SpawnPoint point : points) {
            if (point != null) {
                // A new matrix for each point, because spawnItemOfKind copies it into the item and
                // the body.
                Matrix4 matrix = new Matrix4();
                matrix.setTranslation(point.getX(), point.getY(), point.getZ());
                float angle = point.getAngle();
                if (angle != 0f) {
                    matrix.rotate(new Vector3(0, 1, 0), angle);
                }
                TileKind kind = TileKind.Ordinary;
                if (!luckyWheelPlaced) {
                    kind = SpawnableObject.getDefaultType();
                    if (TileKind.LuckyWheel == kind) {
                        luckyWheelPlaced = true;
                    }
                }
                // isLevelSpawn true queues a bounce-in animation, and shoot false leaves the item
                // at rest.
                spawnItemOfKind(point.getValue(), kind, matrix, false, true);
            }
        }
        // The next unpaused render runs 50 stepSimulation calls in one frame. At a 1/30 s delta
        // each call makes two 1/60 s substeps, about 1.67 s of simulation before the level is
        // drawn.
        pendingSteps = 50;
    }

    /**
     * Notify the game logic if any item lies in front of the start line.
     */
    private void checkLineCrossed() {
        // Skipped while a dialog is open, so the logic gets no layout refresh during a pause.
        if (isPaused()) return;
        for (PhysicsModelInstance item : physicsItems) {
            item.transform.getTranslation(probePosition);
            // Example: an item at y 0.4 and z -4.0 passes, since -4.0 > -4.5 and 0.4 < 0.501. The
            // logic is told only once per call, however many items pass.
            if (probePosition.z > lineZ && probePosition.y < lineY) {
                gameState.refreshLayout();
                break;
            }
        }
    }

    /**
     * Swallows any Throwable, so dispose keeps releasing the remaining resources even if one
     * dispose call fails.
     */
    private void disposeQuietly(Disposable disposable) {
        if (disposable != null) {
            try {
                disposable.dispose();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Accepts a null iterable and null entries, so dispose can pass lists that were never filled.
     */
    private void disposeAll(Iterable<? extends Disposable> items) {
        if (items != null) {
            for (Disposable disposable : items) {
                if (disposable != null) {
                    disposeQuietly(disposable);
                }
            }
        }
    }

    public TiledModelInstance getHeartSlot() {
        return heartSlot;
    }

    public TiledModelInstance getMagnetSlot() {
        return magnetSlot;
    }

    /**
     * Read by setupModels to pick the level to spawn when no saved items exist.
     */
    public int getPending() {
        return pending;
    }

    /**
     * Returns the item that should be thrown currently. While the bomb, heart or magnet
     * mode is active, this is the matching slot item; otherwise it is the regular dragged box.
     */
    public TiledModelInstance getActiveItem() {
        if (gameState.isBombMode()) return getBombSlot();
        if (gameState.isHeartMode()) return getHeartSlot();
        if (gameState.isMagnetMode()) return getMagnetSlot();
        return getDragged();
    }

    /**
     * The HUD dialog state is the only pause source. act, render stepping and checkLineCrossed all
     * test it each time.
     */
    public boolean isPaused() {
        return gameStage != null && gameStage.hasOpenDialog();
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    /**
     * Each body leaves the world and its itemsById entry before the item is disposed, then a
     * random level replaces the board. The waiting box and the slots stay as they are.
     */
    @Override
    public void clearBoard() {
        // Remove and dispose all physics items
        for (TiledModelInstance p : physicsItems) {
            if (p == null) continue;
            if (p instanceof PhysicsModelInstance) {
                PhysicsModelInstance pm = (PhysicsModelInstance) p;
                // Removing the body from the world before disposing the item keeps Bullet from
                // holding a body that has already been released.
                world.removeRigidBody(pm.body);
                itemsById.remove(p.hashCode());
            }
            p.dispose();
        }
        physicsItems.clear();
        // Reload/spawn a new random level
        spawnRandomLevel();
        // Played after the new level has been queued, so the sound goes with the fresh board.
        SoundPlayer.getInstance().playFigureSound4();
    }

    public void setAimLine(TiledModelInstance aimLine) {
        this.aimLine = aimLine;
    }

    public void setBombSlot(TiledModelInstance bombSlot) {
        this.bombSlot = bombSlot;
    }

    public void setGameStage(BottomHud gameStage) {
        this.gameStage = gameStage;
    }

    /**
     * True from a throw until the first contact that handleCollision processes.
     */
    @Override
    public boolean isSpinning() {
        return !settled;
    }

    /**
     * Adds a body-backed copy with the same value, category and transform. The instance passed in
     * is not registered itself.
     */
    @Override
    public void addItem(TiledModelInstance item) {
        // The contains check skips items already on the board. The copy is a new object, so a
        // second call with the same unregistered item adds a second copy.
        if (item instanceof SpawnableObject && !physicsItems.contains(item)) {
            spawnItem(item.getTextureIndex(), item.getCategory(), item.transform, false);
        }
    }

    /**
     * Ends the drag without throwing, so the next touchUp is ignored and the item stays where it
     * was dragged.
     */
    @Override
    public void cancelDrag() {
        this.dragging = false;
    }

    public void setHeartSlot(TiledModelInstance heartSlot) {
        this.heartSlot = heartSlot;
    }

    /**
     * Scans only body-backed items. A waiting box whose category is LuckyWheel does not count
     * until it is thrown.
     */
    @Override
    public boolean hasLuckyWheel() {
        TileKind type;
        for (int i = 0; i < physicsItems.size(); i++) {
            TiledModelInstance item = physicsItems.get(i);
            type = item.getCategory();
            if (TileKind.LuckyWheel == type) {
                return true;
            }
        }
        return false;
    }

    public void setMagnetSlot(TiledModelInstance magnetSlot) {
        this.magnetSlot = magnetSlot;
    }

    /**
     * Index order is throwSpeed, launchSpeed, minImpulse, impulseScale, ballMass. An array with
     * fewer than five values is stored but changes nothing.
     */
    public void loadConfig(float[] persistedArray) {
        this.storedConfig = persistedArray;
        // Extra values past index 4 are ignored.
        if (storedConfig == null || storedConfig.length < 5) return;

        throwSpeed = storedConfig[0];
        launchSpeed = storedConfig[1];
        minImpulse = storedConfig[2];
        impulseScale = storedConfig[3];
        ballMass = storedConfig[4];
    }

    public void setDragged(TiledModelInstance dragged) {
        this.dragged = dragged;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    /**
     * Activates and advances the bomb sprite animation starting from the given block's position.
     */
    public void triggerBombEffect(TiledModelInstance item) {
        if (item == null) return;
        // Ignore if an explosion animation is already in progress for the bomb sprite
        if (bombSprite.getOwner() != null) return;
        // The sprite carrier takes only the item's translation, and the frame animation built next
        // draws the explosion over it through the HUD.
        Vector3 pos = new Vector3();
        item.transform.getTranslation(pos);
        bombSprite.transform.setTranslation(pos);
        HudMetrics metrics = gameStage.getMetrics();
        // The explosion size is 20% of the stage width, for example 216 units on a 1080-wide
        // stage. bombSprite and gameStage must already be set, which setupModels and setGameStage
        // take care of.
        FrameSequenceAnimation fsa = new FrameSequenceAnimation(gameStage, gameStage.getExplosionFrames(), metrics, camera, metrics.getStageWidth() * 0.2f);
        bombSprite.setOwner(fsa);
        animatedItems.add(bombSprite);
    }

    /**
     * Same flow as triggerBombEffect, with the smoke frames at 15% of stage width. It is used for
     * equal-value merges.
     */
    public void triggerHeartEffect(TiledModelInstance item) {
        if (item == null) return;
        // Ignore if a smoke animation is already in progress for the heart sprite
        if (heartSprite.getOwner() != null) return;
        Vector3 pos = new Vector3();
        item.transform.getTranslation(pos);
        heartSprite.transform.setTranslation(pos);
        HudMetrics metrics = gameStage.getMetrics();
        FrameSequenceAnimation fsa = new FrameSequenceAnimation(gameStage, gameStage.getSmokeFrames(), metrics, camera, metrics.getStageWidth() * 0.15f);
        heartSprite.setOwner(fsa);
        animatedItems.add(heartSprite);
    }

    /**
     * Three branches, tried in this order: magnet contacts, bomb or heart contacts, and plain
     * boxes with equal values. Any other contact only settles a pending throw. The two items are
     * first marked with the consumed value, so later contacts involving them return early.
     */
    @Override
    public void handleCollision(int userValueA, int userValueB) {
        // Boundary bodies are never entered into itemsById, so contacts with the floor or walls
        // return at the null check.
        SpawnableObject a = itemsById.get(userValueA);
        SpawnableObject b = itemsById.get(userValueB);
        if (a == null || b == null) return;

        // 1234567890 marks an item already consumed by a merge
        int aValue = a.getTextureIndex();
        int bValue = b.getTextureIndex();
        // Items already marked are skipped, so one item cannot take part in two merges before it
        // is removed.
        if (aValue == 1234567890) return;
        if (bValue == 1234567890) return;

        // Collisions involving a magnet
        if (a.isHidden() || b.isHidden()) {
            // Only when one of them is a regular box
            if (a.isActive() || b.isActive()) {
                // Find the magnet and the item it hit
                PhysicsModelInstance launchFrom, launchWhere;
                int launchFromKey;
                // Whichever item is the magnet is removed after the pull, and the other one
                // chooses the value to pull.
                if (a.isHidden()) {
                    launchFrom = a;
                    launchWhere = b;
                    launchFromKey = userValueA;
                } else {
                    launchFrom = b;
                    launchWhere = a;
                    launchFromKey = userValueB;
                }
                // Target point high above the hit item
                Vector3 launchPosition = new Vector3();
                launchWhere.transform.getTranslation(launchPosition);
                // The target is 4.5 above the hit item. The hit item gets an impulse of (0, 4.5,
                // 0); a same-valued item 0.5 to its left gets (0.5, 4.5, 0), because impulses are
                // the raw difference and are not normalised.
                launchPosition.y += 4.5f;

                // Pull every item of the same value towards that point
                int textureIndex = launchWhere.getTextureIndex();
                // Iterates the live key set. Nothing is removed from the map until the loop ends,
                // which keeps iteration valid.
                Set<Integer> candidates = itemsById.keySet();
                long now = System.currentTimeMillis();
                for (Integer key : candidates) {
                    // The hit item itself has the matching value and is pulled as well.
                    SpawnableObject so = itemsById.get(key);

                    // Pass null objects
                    if (so == null) continue;
                    // Only pull items of the same value
                    if (textureIndex != so.getTextureIndex()) continue;

                    so.setLastUpdateTime(now);
                    Vector3 destination = new Vector3();
                    so.transform.getTranslation(destination);
                    Vector3 impulse = new Vector3(launchPosition);
                    // Keep body awake
                    so.body.setActivationState(Collision.ACTIVE_TAG);
                    // Passing the destination into sub on the copy gives target minus current
                    // position, so farther items get larger impulses.
                    so.body.applyCentralImpulse(impulse.sub(destination));
                }
                // Finally remove the magnet from the physics engine
                world.removeRigidBody(launchFrom.body);
                // The magnet leaves the list, the map and the world here, then it is disposed. A
                // magnet touching only items that are not active goes through the return below
                // untouched.
                physicsItems.remove(launchFrom);
                itemsById.remove(launchFromKey);
                disposeQuietly(launchFrom);

                // Play the collision sound for the merge
                SoundPlayer.getInstance().playRandomFigureSound();
                // A magnet hit reports onBoxLaunched and never onMove.
                settled = true;
                gameState.onBoxLaunched();
            }
            // Any magnet contact ends here, so a magnet never merges or counts as a bomb or a
            // heart.
            return;
        }

        // Powerups: a bomb or a heart hitting another item
        boolean aDirty = a.isDirty();
        boolean aStatic = a.isCollidable();
        boolean bDirty = b.isDirty();
        boolean bStatic = b.isCollidable();
        // The collidable flag marks a bomb and the dirty flag marks a heart, as set in spawnBomb
        // and spawnHeart. If both items are powerups, a is checked first.
        boolean hasStatic = bStatic || aStatic;

        SpawnableObject launchCandidate = null;
        SpawnableObject scoreCandidate = null;
        int launchKey = 0;
        int scoreKey = 0;
        boolean launch = false;
        // Example: a is a heart and b a box of 64. Then a is the launch candidate, b the score
        // candidate, and launch is true. If a is a bomb, launch is false and the bomb branch runs.
        if (aStatic || aDirty) {
            launchCandidate = a;
            scoreCandidate = b;
            launch = aDirty;
            launchKey = userValueA;
            scoreKey = userValueB;
        } else if (bStatic || bDirty) {
            launchCandidate = b;
            scoreCandidate = a;
            launch = bDirty;
            launchKey = userValueB;
            scoreKey = userValueA;
        }

        // Determine if explosion should be triggered for a static collision
        boolean explode = hasStatic;

        // Null here means neither item is a bomb or a heart, so the equal-value rule decides.
        if (launchCandidate != null) {
            if (launch) {
                // Example: a heart hitting a 64 gives 128. The value is computed from the score
                // candidate's index even when that item is itself a powerup, and addWin below
                // receives it either way.
                int mergedValue = scoreCandidate.getTextureIndex() * 2;
                // Both are marked before removal. The surviving box gets its real value back two
                // lines further on, so in the end only the heart stays marked.
                a.setTextureIndexAndUpdate(1234567890);
                b.setTextureIndexAndUpdate(1234567890);
                // A powerup hit by a heart is removed;
                // a regular item takes the merged value
                boolean scoreCandidateHeart = scoreCandidate.isDirty();
                boolean scoreCandidateBomb = scoreCandidate.isCollidable();
                boolean removeScoreCandidate = scoreCandidateHeart || scoreCandidateBomb;
                boolean launched = false;
                if (removeScoreCandidate) {
                    // Remove the powerup from the physics engine
                    world.removeRigidBody(scoreCandidate.body);
                    physicsItems.remove(scoreCandidate);
                    itemsById.remove(scoreKey);
                } else {
                    // The box keeps its body and its place in the maps and only changes value.
                    scoreCandidate.setTextureIndexAndUpdate(mergedValue);
                    long lastUpdate = scoreCandidate.getLastUpdateTime();
                    long now = System.currentTimeMillis();
                    // Per-item 500 ms guard: a box relaunched less than 500 ms ago keeps its new
                    // value but gets no impulse, and onMove may be reported instead.
                    if ((now - lastUpdate) > 500) {
                        // Push up to recheck match
                        Vector3 impulse = new Vector3(0, launchSpeed, 0);
                        scoreCandidate.setLastUpdateTime(now);
                        // Keep body awake
                        scoreCandidate.body.setActivationState(Collision.ACTIVE_TAG);
                        scoreCandidate.body.applyCentralImpulse(impulse);
                        gameState.onBoxLaunched();
                        SoundPlayer.getInstance().playRandomFigureSound();
                        launched = true;
                    }
                }
                // Remove launchCandidate
                world.removeRigidBody(launchCandidate.body);
                physicsItems.remove(launchCandidate);
                itemsById.remove(launchKey);

                SoundPlayer.getInstance().playRandomFigureSound();
                // Adds the doubled value after both removals and the sound, before the launch
                // candidate is disposed.
                gameState.addWin(mergedValue);
                disposeQuietly(launchCandidate);
                if (removeScoreCandidate) {
                    disposeQuietly(scoreCandidate);
                }
                // launched suppresses onMove because onBoxLaunched was already reported for this
                // throw.
                if (!settled && !launched) {
                    gameState.onMove();
                }
                settled = true;
            } else {
                // Bomb branch. The box and the bomb both vanish, and the box's current value is
                // credited through addWinSilently rather than doubled.
                int mergeValue = scoreCandidate.getTextureIndex();

                a.setTextureIndexAndUpdate(1234567890);
                b.setTextureIndexAndUpdate(1234567890);

                // Both bodies leave the world and the maps before triggerBombEffect reads the
                // score candidate's position and before either item is disposed.
                world.removeRigidBody(scoreCandidate.body);
                physicsItems.remove(scoreCandidate);
                itemsById.remove(scoreKey);

                world.removeRigidBody(launchCandidate.body);
                physicsItems.remove(launchCandidate);
                itemsById.remove(launchKey);

                SoundPlayer.getInstance().playRandomFigureSound();
                gameState.addWinSilently(mergeValue);
                // This branch runs only when the candidate is a bomb, so hasStatic and explode are
                // true whenever it is reached.
                if (explode) {
                    triggerBombEffect(scoreCandidate);
                }
                // Category is read before disposal, so removing a lucky wheel with a bomb still
                // pauses the board.
                if (TileKind.LuckyWheel == scoreCandidate.getCategory()) {
                    gameState.pauseBoard();
                }
                disposeQuietly(launchCandidate);
                disposeQuietly(scoreCandidate);

                // A bomb hit reports onMove whenever a throw is pending, because no launch happens
                // in this branch.
                if (!settled) {
                    gameState.onMove();
                }
                settled = true;
            }
        } else if (aValue == bValue) {
            // Throttle merging
            long now = System.currentTimeMillis();
            // Returns before marking anything, so a throttled pair stays intact and can merge on a
            // later contact.
            if ((now - lastMergeTime) < mergeDelay) return;
            lastMergeTime = now;

            // a is always the one removed and b the one kept, so which box survives depends on the
            // order the listener reports the pair.
            a.setTextureIndexAndUpdate(1234567890);
            b.setTextureIndexAndUpdate(1234567890);

            // a disappears from the world and from both collections now, but it is disposed only
            // at the end of the branch, after its category has been read.
            world.removeRigidBody(a.body);
            physicsItems.remove(a);
            itemsById.remove(userValueA);

            boolean launched = false;
            // Double the merged value
            int newVal = bValue * 2;
            long lastUpdate = b.getLastUpdateTime();
            now = System.currentTimeMillis();
            // The same 500 ms per-item guard as the heart path. Inside the window b takes the
            // doubled value without an impulse.
            if ((now - lastUpdate) > 500) {
                // Push up to recheck match
                SpawnableObject tracker;
                Vector3 impulse = new Vector3(0, launchSpeed, 0f);
                b.setLastUpdateTime(now);
                // Looks for any other item that already has the new value. HashMap order decides
                // which one is found first, and only that one is used.
                Set<Integer> trackers = itemsById.keySet();
                // If no match is found, the impulse stays straight up at (0, launchSpeed, 0).
                for (Integer track : trackers) {
                    tracker = itemsById.get(track);
                    if (tracker == null) continue;
                    // Ignore launched item
                    if (tracker.equals(b)) continue;
                    // Ignore unmatching item
                    if (newVal != tracker.getTextureIndex()) continue;
                    // Get the locatorPoint vector
                    Vector3 sourceLocator = new Vector3();
                    tracker.transform.getTranslation(sourceLocator);
                    // Get destinationLocator vector
                    Vector3 destinationLocator = new Vector3();
                    b.transform.getTranslation(destinationLocator);
                    // calculate the direction vector
                    Vector3 dir = sourceLocator.sub(destinationLocator);
                    // Length is measured before the y part is zeroed, so height differences also
                    // count. Example: a match 1 unit away along x gives 1 × 2.5 = 2.5.
                    float length = dir.len() * impulseScale;
                    // After this step the direction is horizontal only. Normalising then setting y
                    // to maxSlope and normalising again gives about (0.423, 0.906, 0) for a match
                    // along +x.
                    dir.y = 0f;
                    dir.nor();
                    // This fixes the elevation at about 65 degrees whatever the height difference.
                    dir.y = maxSlope;
                    dir.nor();
                    // Clamped to between minImpulse and launchSpeed. 2.5 stays 2.5, giving about
                    // (1.06, 2.27, 0); 10 becomes 4; 0.4 becomes 1.5. If launchSpeed ever falls
                    // below minImpulse, minImpulse wins.
                    dir.scl(Math.max(Math.min(length, launchSpeed), minImpulse));
                    impulse.set(dir);
                    break;
                }
                // Keep body awake
                b.body.setActivationState(Collision.ACTIVE_TAG);
                b.body.applyCentralImpulse(impulse);
                gameState.onBoxLaunched();
                launched = true;
                SoundPlayer.getInstance().playRandomFigureSound();
            }

            // The new value is set after the impulse, so the logic and the plus number below see
            // the doubled value.
            b.setTextureIndexAndUpdate(newVal);
            // Example: two 32s report 64 to the logic, and showPlusNumber looks up the entry keyed
            // 64.
            gameState.onSpinResult(b, newVal, true);
            // Show plus numbers above tiles
            showPlusNumber(b);
            // Show the smoke effect via sprites
            triggerHeartEffect(b);
            // Scale-pulse b
            b.setOwner(new ScalePulseAnimation(1.5f, 0.15f, 0.25f, 0.25f));
            // If either box was a lucky wheel, the survivor becomes ordinary, so the wheel effect
            // fires only once.
            if (TileKind.LuckyWheel == a.getCategory() || TileKind.LuckyWheel == b.getCategory()) {
                // Make the granted object ordinary
                b.setCategory(TileKind.Ordinary);
                gameState.pauseBoard();
            }
            disposeQuietly(a);
            // Same rule as the other branches: onMove is reported only for a pending throw that
            // did not launch anything.
            if (!settled && !launched) {
                gameState.onMove();
            }
            settled = true;
        } else {
            // Contacts between unequal boxes, or between a box and a wall or floor, still end a
            // pending throw here and report onMove once.
            if (!settled) {
                gameState.onMove();
            }
            settled = true;
        }
    }

    /**
     * Advances animations with a capped delta, separately from render's simulation step. Nothing
     * runs before setupModels completes or while a dialog is open.
     */
    @Override
    public void act(float delta) {
        if (!ready) return;
        // Prevent animations and game logic from advancing while a dialog is open
        if (isPaused()) return;
        // Caps each update at 0.02 s, so a 0.05 s hitch still moves animations by only 0.02.
        float safeDelta = Math.min(delta, 0.02f);
        advanceAnimations(safeDelta);
    }

    /**
     * Runs only once per setup. It returns true on the call that builds the ten thumbnails and
     * false before setupModels has run or once they exist.
     */
    @Override
    public boolean captureThumbnails() {
        if (!ready) return false;
        if (!thumbnailsBuilt) {
            thumbnailsBuilt = true;
            // Must follow the same doubling from 128 that setupModels used for thumbnailItems, so
            // that each cached sprite key matches the box it shows.
            int value = 128;
            for (int i = 0; i < thumbnailCount; i++) {
                // Create an offscreen frame buffer to render thumbnails
                FrameBuffer fb = new FrameBuffer(Pixmap.Format.RGBA8888, thumbnailSize, thumbnailSize, true);
                frameBuffers.add(fb);
                fb.begin();
                // Transparent white background
                Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
                snapshotBatch.begin(thumbnailCamera);
                snapshotBatch.render(thumbnailItems.get(i), fillEnvironment);
                snapshotBatch.end();
                fb.end();
                // Create thumbnail sprite
                Texture texture = fb.getColorBufferTexture();
                TextureRegion region = new TextureRegion(texture, 0, 0, thumbnailSize, thumbnailSize);
                // libGDX frame buffer textures come out bottom-up, so the region is flipped
                // vertically to appear upright.
                region.flip(false, true);
                // Keys run 128, 256, ... 65536. The sprite draws from the frame buffer's texture,
                // which stays in frameBuffers until dispose.
                AssetCache.getInstance().cacheSprite(value, new Sprite(region));
                // Doubling per step: after the tenth sprite the key would be 131072, but the loop
                // ends first.
                value *= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Activate and begin moving up the plus number that corresponds to the given tile value.
     * Safe no-ops if values are missing or not tracked.
     */
    @Override
    public void showPlusNumber(TiledModelInstance tile) {
        // Values without a prepared instance, such as those above 2^30, return quietly.
        if (tile == null) return;
        TiledModelInstance s = plusNumbers.get(tile.getTextureIndex());
        if (s == null) return;
        // If the animation is already playing for this instance, ignore
        if (animatedItems.contains(s)) return;
        // Compute spawn position above the collided tile (slightly above its current Y)
        Vector3 pos = new Vector3();
        tile.transform.getTranslation(pos);
        // Places the number half a unit above the tile's centre. MoveYAnimation takes over from
        // there while the instance is in animatedItems.
        pos.y += 0.5f;
        s.transform.setTranslation(pos);
        // Animate
        s.setOwner(new MoveYAnimation());
        animatedItems.add(s);
    }

    /**
     * Must run before render. It creates the lights, batches, camera and physics world, and queues
     * the models; render finishes the setup once loading completes.
     */
    @Override
    public void create() {
        environment = new Environment();
        fillEnvironment = new Environment();
        overlayBatch = new ModelBatch();

        float width = Gdx.graphics.getWidth();
        // Shadow viewport height in proportion to the screen. A 1080 × 1920 screen gives 1920 × 10
        // / 1080 ≈ 17.8 for a 10-unit width.
        float shadowHeight = Gdx.graphics.getHeight() * 10.0f / width;
        if (GameConfig.musicOn) {
            shadowBatch = new ModelBatch(new DepthShaderProvider());
            // A 2048 × 2048 depth map covering a 10 × shadowHeight area, with near 1 and far 10.
            // shadowMap is only created under this flag, and every later use checks the same flag.
            shadowMap = new DirectionalShadowLight(2048, 2048, 10, shadowHeight, 1f, 10);
        }

        String vertexShader = null;
        String fragmentShader = null;
        if (GameConfig.sfxOn) {
            mainBatch = new ModelBatch();
            // Every style picks the model paths and the light set-up. The shadow light replaces
            // the plain directional light when shadows are on, and fillEnvironment always gets its
            // own light for thumbnails.
            if (GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_ONE) {
                fieldModelPath = "models/field2048.g3db";
                boxModelPath = "models/box2.g3db";
                environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
                if (GameConfig.musicOn) {
                    shadowMap.set(1f, 1f, 1f, -1f, -0.8f, -0.2f);
                } else {
                    environment.add(new DirectionalLight().set(1, 1, 1, -1f, -.8f, -0.2f));
                }
                // fill light
                fillEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
                fillEnvironment.add(new DirectionalLight().set(0.5f, 0.5f, 0.5f, -0.2f, -1f, -0.5f));
            } else if (GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_TWO) {
                fieldModelPath = "models/field2048w2.g3db";
                boxModelPath = "models/box2.g3db";
                environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
                if (GameConfig.musicOn) {
                    shadowMap.set(0.5f, 0.5f, 0.5f, -0.2f, -1f, -0.5f);
                } else {
                    environment.add(new DirectionalLight().set(0.5f, 0.5f, 0.5f, -0.2f, -1f, -0.5f));
                }
                // fill light
                fillEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
                fillEnvironment.add(new DirectionalLight().set(0.5f, 0.5f, 0.5f, -0.2f, -1f, -0.5f));
            } else {
                // Same as WOODEN_ONE
                fieldModelPath = "models/field2048.g3db";
                boxModelPath = "models/box2.g3db";
                environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
                if (GameConfig.musicOn) {
                    shadowMap.set(1f, 1f, 1f, -1f, -0.8f, -0.2f);
                } else {
                    environment.add(new DirectionalLight().set(1, 1, 1, -1f, -.8f, -0.2f));
                }
                // fill light
                fillEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
                fillEnvironment.add(new DirectionalLight().set(0.5f, 0.5f, 0.5f, -0.2f, -1f, -0.5f));
            }
        } else {
            // Without the default batch, both batches are built from the colour shaders read here,
            // with a darker ambient light and a brighter fill.
            fieldModelPath = "models/field2048w2.g3db";
            boxModelPath = "models/box2.g3db";
            vertexShader = Gdx.files.internal("shaders/vertexcolor.glsl").readString();
            fragmentShader = Gdx.files.internal("shaders/fragmentcolor.glsl").readString();
            mainBatch = new ModelBatch(vertexShader, fragmentShader);
            environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.3f, 0.3f, 0.3f, 1.0f));
            if (GameConfig.musicOn) {
                shadowMap.set(1f, 1f, 1f, -0.2f, -1f, -0.5f);
            } else {
                environment.add(new DirectionalLight().set(1, 1, 1, -0.2f, -1f, -0.5f));
            }
            // fill light
            fillEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1.0f));
            fillEnvironment.add(new DirectionalLight().set(0.5f, 0.5f, 0.5f, -0.2f, -1f, -0.5f));
        }

        // snapshotBatch uses the same shaders as mainBatch, so thumbnails are shaded like the
        // field.
        if (GameConfig.sfxOn) {
            snapshotBatch = new ModelBatch();
        } else {
            if (vertexShader != null && fragmentShader != null) {
                snapshotBatch = new ModelBatch(vertexShader, fragmentShader);
            } else
                snapshotBatch = new ModelBatch();
        }

        // Attach the shadow light to the environment
        if (GameConfig.musicOn) {
            environment.add(shadowMap);
            environment.shadowMap = shadowMap;
        }

        float w = Gdx.graphics.getWidth();
        float h = Gdx.graphics.getHeight();
        // 50 degree field of view, placed at (0, 5, -0.5) and tilted 45 degrees down, looking into
        // negative z where the field lies.
        camera = new PerspectiveCamera(50, w, h);
        camera.position.set(0f, 5f, -0.5f);
        // Rotating the default (0, 0, -1) direction about x by -45 points the camera forward and
        // down.
        camera.rotate(new Vector3(1, 0, 0), -45f);
        camera.near = 1f;
        camera.far = 300f;
        camera.update();
        // Drag threshold scales with the viewport width
        dragThreshold = camera.viewportWidth * 0.0035f;

        // Standard Bullet pipeline. These objects are disposed in dispose, after the world.
        collisionConfig = new btDefaultCollisionConfiguration();
        dispatcher = new btCollisionDispatcher(collisionConfig);
        broadphase = new btDbvtBroadphase();
        solver = new btSequentialImpulseConstraintSolver();
        // Gravity is -5, weaker than Earth's, so thrown boxes fall more slowly.
        world = new btDiscreteDynamicsWorld(dispatcher, broadphase, solver, collisionConfig);
        world.setGravity(new Vector3(0, -5f, 0));
        // Listen to physics contacts
        controller = new ContactStartListener(this);

        // Loading is asynchronous. render calls assets.update() each frame while assetsLoading is
        // true and runs setupModels when it reports completion.
        assets = new AssetManager();
        assets.load(fieldModelPath, Model.class);
        // Must match the same style test in setupModels, which fetches the shadow model only under
        // it.
        if (GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_TWO ||
                GameConfig.figureStyle == GameConfig.FigureStyle.COLORS) {
            assets.load("models/fieldw2shadow.g3db", Model.class);
        }
        assets.load(boxModelPath, Model.class);
        assets.load("models/environment.g3db", Model.class);
        assets.load("models/aim_line.g3db", Model.class);
        assets.load("models/heart.g3db", Model.class);
        assets.load("models/bomb.g3db", Model.class);
        assets.load("models/plus_numbers.g3db", Model.class);
        assets.load("models/magnet.g3db", Model.class);
        // Tells render to start polling the loader. Before this, render returns early without
        // touching assets.
        assetsLoading = true;
    }

    /**
     * Remove and dispose all PhysicsModelInstance objects from the field/physics world
     * whose getTextureIndex() equals the provided value. Handles both collection and
     * iteration safely (no ConcurrentModificationException).
     */
    @Override
    public void removeItemsByValue(long value) {
        // Collect first to avoid modifying the list while iterating
        List<PhysicsModelInstance> toRemove = new ArrayList<>();
        for (int i = 0; i < physicsItems.size(); i++) {
            TiledModelInstance item = physicsItems.get(i);
            if (item == null) continue;
            if (item instanceof PhysicsModelInstance) {
                PhysicsModelInstance p = (PhysicsModelInstance) item;
                // The stored int index is widened to long for the comparison, so every value
                // compares exactly.
                if (p.getTextureIndex() == value) {
                    toRemove.add(p);
                }
            }
        }

        // Now remove each from physics list, physics world, and cleanup user-value mapping
        for (PhysicsModelInstance p : toRemove) {
            physicsItems.remove(p); // remove from authoritative physics list
            world.removeRigidBody(p.body);
            // The key is the hashCode, the same value written into the body's user value at spawn.
            itemsById.remove(p.hashCode());
            p.dispose();
        }
        toRemove.clear();
    }

    /**
     * Releases everything created in create and setupModels. thumbnailsBuilt is reset at the end,
     * so a later setup can build the thumbnails again.
     */
    @Override
    public void dispose() {
        // The world goes first, while the bodies it still holds are alive
        disposeQuietly(world);
        disposeQuietly(solver);
        disposeQuietly(broadphase);
        disposeQuietly(dispatcher);
        disposeQuietly(collisionConfig);
        disposeQuietly(controller);

        // Dispose boundary bodies
        disposeQuietly(floorBody);
        disposeQuietly(leftWallBody);
        disposeQuietly(rightWallBody);
        disposeQuietly(farWallBody);
        disposeQuietly(nearWallBody);

        // The named instances are taken out of sceneObjects and disposed first. The sweep over
        // sceneObjects that follows covers the rest, such as the field and start lines.
        removeAndDispose(getDragged());
        removeAndDispose(getAimLine());
        removeAndDispose(getBombSlot());
        removeAndDispose(getHeartSlot());
        removeAndDispose(getMagnetSlot());
        disposeAll(sceneObjects);
        sceneObjects.clear();
        disposeAll(physicsItems);
        physicsItems.clear();

        disposeQuietly(mainBatch);
        disposeQuietly(shadowBatch);
        disposeQuietly(shadowMap);
        disposeQuietly(snapshotBatch);
        disposeQuietly(overlayBatch);
        disposeQuietly(fieldModel);
        disposeQuietly(fieldShadowModel);
        disposeQuietly(boxModel);
        disposeQuietly(bombModel);
        disposeQuietly(heartModel);
        disposeQuietly(magnetModel);
        disposeQuietly(environmentModel);
        disposeQuietly(spriteModel);

        // Walks the same 30 keys, 2 to 2^30, that setupModels filled, so every plus number
        // instance is disposed.
        int value = 2;
        for (int i = 1; i <= 30; i++) {
            disposeQuietly(plusNumbers.get(value));
            value *= 2;
        }
        plusNumbers.clear();
        itemsById.clear();

        // Thumbnails & snapshots
        disposeAll(thumbnailItems);
        thumbnailItems.clear();
        disposeAll(frameBuffers);
        frameBuffers.clear();
        // Reset so a later captureThumbnails rebuilds into fresh frame buffers instead of
        // returning false.
        thumbnailsBuilt = false;

        // Disposing the AssetManager also releases the models it loaded.
        disposeQuietly(assets);
    }

    /**
     * Swaps the waiting box for the heart slot at the same x and turns on heart mode, which makes
     * getActiveItem return the slot. The stock count drops by one.
     */
    @Override
    public void placeIntoHeartSlot() {
        ModelInstance dragged = getDragged();
        TiledModelInstance placeHolder = getHeartSlot();
        if (dragged == null || placeHolder == null) return;
        gameState.setHeartMode(true);
        // Clearing dragged means the timer in touchUp will create a fresh box after the heart is
        // thrown.
        setDragged(null);
        sceneObjects.remove(dragged);
        dragged.transform.getTranslation(translationScratchB);
        placeHolder.transform.getTranslation(dropAnchor);
        // Only x is taken from the box. The slot keeps its own y and z, which setupModels set to
        // the start position.
        dropAnchor.x = translationScratchB.x;
        placeHolder.transform.setTranslation(dropAnchor);
        // The tilt is applied after the move because tiltItem rebuilds the transform from the
        // current translation.
        tiltItem(placeHolder);
        sceneObjects.add(placeHolder);
        // Reduce available heart count in data store and update HUD
        PlayerStats stats = PlayerStats.getInstance();
        // Reads and writes the gem counter and shows the new value on the HUD as the gift count.
        int result = stats.getGems();
        stats.setGems(result - 1);
        gameStage.setGiftCount(result - 1);
    }

    /**
     * Builds a bomb body from bombModel and marks it through the collidable flag, which
     * handleCollision and the restore in setupModels read. With shoot set, it also pushes the bomb
     * forward and starts a pending throw.
     */
    public void spawnBomb(Matrix4 startTransform, boolean shoot) {
        if (startTransform == null) return;

        float mass = ballMass;
        Vector3 localInertia = new Vector3();

        // Half extents of 0.2 make a 0.4 cube, the same as the box bodies. The floor top at 0.2
        // and the spawn y of 0.401 rely on this size.
        btCollisionShape shape = new btBoxShape(new Vector3(0.2f, 0.2f, 0.2f));
        if (mass > 0f) {
            shape.calculateLocalInertia(mass, localInertia);
        } else {
            localInertia.set(0, 0, 0);
        }

        // A null motion state means the transform is copied out of the body by render each frame
        // instead of being pushed to the item.
        btRigidBody.btRigidBodyConstructionInfo info = new btRigidBody.btRigidBodyConstructionInfo(mass, null, shape, localInertia);
        SpawnableObject item = new SpawnableObject(bombModel, info);
        // Mark it as a bomb
        item.setCollidable(true);

        item.transform.set(startTransform);
        item.body.setWorldTransform(item.transform);

        // The hashCode doubles as the contact key and must stay the same while the item is on the
        // board.
        int userData = item.hashCode();
        item.body.setUserValue(userData);
        itemsById.put(userData, item);
        world.addRigidBody(item.body);
        physicsItems.add(item);

        // Same throw as the box: impulse (0, 0, -throwSpeed), the settled flag cleared, and onMove
        // reported right away.
        if (shoot) {
            float vz = -throwSpeed;
            Vector3 impulse = new Vector3(0, 0, vz);
            // Keep body awake
            item.body.setActivationState(Collision.ACTIVE_TAG);
            item.body.applyCentralImpulse(impulse);
            settled = false;
            gameState.onMove();
            SoundPlayer.getInstance().playRandomFigureSound();
        }
    }

    /**
     * Spawn a new item. If 'shoot' is true, the item is launched forward with a fixed impulse.
     * Otherwise, it is added at rest at the given transform.
     *
     * @param value           texture index to assign (maps to material/texture)
     * @param category        tile kind to assign
     * @param startTransform  world transform to start from
     * @param shoot           whether to apply a forward impulse
     */
    public void spawnItem(int value, TileKind category, Matrix4 startTransform, boolean shoot) {
        // Passes isLevelSpawn false, so thrown and restored boxes get no bounce-in animation.
        spawnItemOfKind(value, category, startTransform, shoot, false);
    }

    /**
     * Spawn a new item. If 'shoot' is true, the item is launched forward with a fixed impulse.
     * Otherwise, it is added at rest at the given transform.
     *
     * @param valueIn           texture index to assign (maps to material/texture)
     * @param categoryIn        tile kind to assign
     * @param startTransform  world transform to start from
     * @param shoot           whether to apply a forward impulse
     * @param isLevelSpawn    animate the appearance of a level item
     */
    public void spawnItemOfKind(int valueIn, TileKind categoryIn, Matrix4 startTransform,
                                boolean shoot, boolean isLevelSpawn) {
        // A null transform spawns nothing and leaves the maps unchanged.
        if (startTransform == null) return;

        // Uses ballMass as it is at call time, so a loadConfig applied later affects only items
        // spawned afterwards.
        float mass = ballMass;
        Vector3 localInertia = new Vector3();

        btCollisionShape shape = new btBoxShape(new Vector3(0.2f, 0.2f, 0.2f));
        if (mass > 0f) {
            shape.calculateLocalInertia(mass, localInertia);
        } else {
            // Avoid inertia for static bodies
            localInertia.set(0, 0, 0);
        }

        // The item builds its body from this info. Like the powerups, it has no motion state, and
        // render copies the body transform into the item each frame.
        btRigidBody.btRigidBodyConstructionInfo info = new btRigidBody.btRigidBodyConstructionInfo(mass, null, shape, localInertia);
        SpawnableObject item = new SpawnableObject(boxModel, info);
        // The active flag lets the magnet branch of handleCollision tell a real box from a
        // powerup.
        item.setActive(true);
        // Assign texture and category before registering
        item.setTextureIndexAndUpdate(valueIn);
        item.setCategory(categoryIn);
        item.transform.set(startTransform);
        item.body.setWorldTransform(item.transform);

        // Registered in itemsById, the world and physicsItems before any impulse, so a contact in
        // the very next step can be resolved.
        int userData = item.hashCode();
        item.body.setUserValue(userData);
        itemsById.put(userData, item);
        world.addRigidBody(item.body);
        physicsItems.add(item);

        // A thrown box starts a pending move: handleCollision reports onMove once, on its first
        // processed contact.
        if (shoot) {
            float vz = -throwSpeed;
            Vector3 impulse = new Vector3(0, 0, vz);
            // Keep body awake
            item.body.setActivationState(Collision.ACTIVE_TAG);
            item.body.applyCentralImpulse(impulse);
            settled = false;
            gameState.onMove();
            SoundPlayer.getInstance().playRandomFigureSound();
        } else if (isLevelSpawn) {
            // The delay grows with the queue: the first, second and third items of one level get
            // 0, 0.05 and 0.10 s. render clears the queue every unpaused frame, so the next level
            // starts again at 0.
            float useDelay = 0.05f * pendingAnimations.size();
            pendingAnimations.add(new AnimationAttacher(item,
                    new BounceYAnimation(1.5f, useDelay, 3.5f))
            );
        }
    }

    /**
     * Same as spawnBomb with heartModel. The item is marked through the dirty flag, which the
     * heart path of handleCollision and the restore order read.
     */
    public void spawnHeart(Matrix4 startTransform, boolean shoot) {
        if (startTransform == null) return;

        float mass = ballMass;
        Vector3 localInertia = new Vector3();

        btCollisionShape shape = new btBoxShape(new Vector3(0.2f, 0.2f, 0.2f));
        if (mass > 0f) {
            shape.calculateLocalInertia(mass, localInertia);
        } else {
            localInertia.set(0, 0, 0);
        }

        btRigidBody.btRigidBodyConstructionInfo info = new btRigidBody.btRigidBodyConstructionInfo(mass, null, shape, localInertia);
        SpawnableObject item = new SpawnableObject(heartModel, info);
        // Mark it as a heart
        item.setDirty(true);

        item.transform.set(startTransform);
        item.body.setWorldTransform(item.transform);

        int userData = item.hashCode();
        item.body.setUserValue(userData);
        itemsById.put(userData, item);
        world.addRigidBody(item.body);
        physicsItems.add(item);

        if (shoot) {
            float vz = -throwSpeed;
            Vector3 impulse = new Vector3(0, 0, vz);
            // Keep body awake
            item.body.setActivationState(Collision.ACTIVE_TAG);
            item.body.applyCentralImpulse(impulse);
            settled = false;
            gameState.onMove();
            SoundPlayer.getInstance().playRandomFigureSound();
        }
    }

    /**
     * Same swap as placeIntoHeartSlot for the bomb slot. It decrements the bomb counter and shows
     * it on the HUD as the bonus count.
     */
    @Override
    public void placeIntoBombSlot() {
        ModelInstance dragged = getDragged();
        TiledModelInstance placeHolder = getBombSlot();
        if (dragged == null || placeHolder == null) return;
        gameState.setBombMode(true);
        setDragged(null);
        sceneObjects.remove(dragged);
        dragged.transform.getTranslation(translationScratchB);
        // Uses dragStart as scratch space. The heart and magnet versions use dropAnchor instead.
        placeHolder.transform.getTranslation(dragStart);
        dragStart.x = translationScratchB.x;
        placeHolder.transform.setTranslation(dragStart);
        tiltItem(placeHolder);
        sceneObjects.add(placeHolder);
        // Reduce available bomb count in data store and update HUD
        PlayerStats stats = PlayerStats.getInstance();
        int result = stats.getBombs();
        stats.setBombs(result - 1);
        gameStage.setBonusCount(result - 1);
    }

    /**
     * Same as spawnBomb with magnetModel, marked through the hidden flag, which routes its
     * contacts to the magnet branch of handleCollision.
     */
    public void spawnMagnet(Matrix4 startTransform, boolean shoot) {
        if (startTransform == null) return;

        float mass = ballMass;
        Vector3 localInertia = new Vector3();

        btCollisionShape shape = new btBoxShape(new Vector3(0.2f, 0.2f, 0.2f));
        if (mass > 0f) {
            shape.calculateLocalInertia(mass, localInertia);
        } else {
            localInertia.set(0, 0, 0);
        }

        btRigidBody.btRigidBodyConstructionInfo info = new btRigidBody.btRigidBodyConstructionInfo(mass, null, shape, localInertia);
        SpawnableObject item = new SpawnableObject(magnetModel, info);
        // Mark it as a magnet
        item.setHidden(true);

        item.transform.set(startTransform);
        item.body.setWorldTransform(item.transform);

        int userData = item.hashCode();
        item.body.setUserValue(userData);
        itemsById.put(userData, item);
        world.addRigidBody(item.body);
        physicsItems.add(item);

        if (shoot) {
            float vz = -throwSpeed;
            Vector3 impulse = new Vector3(0, 0, vz);
            // Keep body awake
            item.body.setActivationState(Collision.ACTIVE_TAG);
            item.body.applyCentralImpulse(impulse);
            settled = false;
            gameState.onMove();
            SoundPlayer.getInstance().playRandomFigureSound();
        }
    }

    /**
     * Saving here means a restart restores the board through setupModels.
     */
    @Override
    public void pause() {
        // persist state upon pause
        saveState();
    }

    /**
     * Runs once, from render, after the loader finishes. It builds the instances, walls and first
     * box, restores or spawns the board, then sets ready.
     */
    private void setupModels() {
        assetsLoading = false;
        // Same style test that create used to queue the shadow model. Fetching a model that was
        // never queued would fail.
        if (GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_TWO ||
                GameConfig.figureStyle == GameConfig.FigureStyle.COLORS) {
            fieldShadowModel = assets.get("models/fieldw2shadow.g3db", Model.class);
            TiledModelInstance shadow = new TiledModelInstance(fieldShadowModel);
            overlays.add(shadow);
        }

        fieldModel = assets.get(fieldModelPath, Model.class);
        TiledModelInstance field = new TiledModelInstance(fieldModel);
        if (!GameConfig.sfxOn && fieldModelPath.equals("models/field2048.g3db")) {
            field.setTextureOffset(0.05f, 0.0f);
        }
        sceneObjects.add(field);

        boxModel = assets.get(boxModelPath, Model.class);

        // Separate 160 × 160 camera for thumbnails, 0.65 above the origin and tilted 50 degrees
        // down toward the box placed at z -0.5.
        thumbnailCamera = new PerspectiveCamera(50, thumbnailSize, thumbnailSize);
        thumbnailCamera.position.set(0f, 0.65f, 0f);
        thumbnailCamera.rotate(new Vector3(1, 0, 0), -50f);
        thumbnailCamera.near = 0.1f;
        thumbnailCamera.far = 100f;
        thumbnailCamera.update();
        // Values 128, 256, ... 65536 for the ten thumbnail boxes. captureThumbnails repeats the
        // same sequence for its cache keys.
        int value = 128;
        for (int i = 0; i < thumbnailCount; i++) {
            TiledModelInstance d = new TiledModelInstance(boxModel);
            d.setTextureIndexAndUpdate(value);
            // The rotation of 55 degrees about y turns a corner of the box toward the thumbnail
            // camera.
            d.transform.set(Vector3.Zero, identityRotation);
            d.transform.translate(0, 0, -0.5f);
            d.transform.rotate(0, 1, 0, 55f);
            thumbnailItems.add(d);
            value *= 2;
        }

        environmentModel = assets.get("models/environment.g3db", Model.class);

        // Prepare start lines
        for (int i = 1; i <= 4; i++) {
            // Start lines are picked out of environment.g3db as nodes named StartLine1 to
            // StartLine4.
            TiledModelInstance startLine = new TiledModelInstance(environmentModel, "StartLine" + i);
            if (!GameConfig.sfxOn) {
                startLine.setTextureOffset(-0.05f, 0.02f);
            }
            sceneObjects.add(startLine);
        }


        // Load the aim line
        Model aimline4us = assets.get("models/aim_line.g3db", Model.class);
        TiledModelInstance aim = new TiledModelInstance(aimline4us);
        // Alpha blending on the first material lets the aim line's texture alpha show the field
        // through it.
        Material mat = aim.materials.get(0);
        if (mat != null) {
            mat.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
        }
        setAimLine(aim);
        overlays.add(aim);

        // Carriers for the bomb and heart sprite effects
        String id = "bombSpriteAnimation";
        // A tiny sphere of radius 0.01 serves only to carry a transform for the explosion and
        // smoke frame animations. bombSprite and heartSprite share this one model.
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();
        Node node = modelBuilder.node();
        node.id = id;
        MeshPartBuilder mpb = modelBuilder.part("sphere", GL20.GL_TRIANGLES,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal,
                new Material(ColorAttribute.createDiffuse(Color.WHITE))
        );
        mpb.sphere(0.01f, 0.01f, 0.01f, 5, 5);
        Model canvas = modelBuilder.end();
        spriteModel = canvas;
        // Both sprites stay out of every list until a trigger method adds them to animatedItems.
        bombSprite = new TiledModelInstance(canvas);
        heartSprite = new TiledModelInstance(canvas);

        bombModel = assets.get("models/bomb.g3db", Model.class);
        TiledModelInstance bombSlotIn = new TiledModelInstance(bombModel);
        // All three slots start at the start position and are shown only when a place method adds
        // them to sceneObjects.
        Vector3 bombPos = new Vector3(0, 0.401f, -3.801f);
        bombSlotIn.transform.setTranslation(bombPos);
        bombSlotIn.setType(TiledModelInstance.PowerupType.BOMB);
        setBombSlot(bombSlotIn);

        heartModel = assets.get("models/heart.g3db", Model.class);
        TiledModelInstance heartSlotIn = new TiledModelInstance(heartModel);
        Vector3 heartPos = new Vector3(0, 0.401f, -3.801f);
        heartSlotIn.transform.setTranslation(heartPos);
        heartSlotIn.setType(TiledModelInstance.PowerupType.HEART);
        setHeartSlot(heartSlotIn);

        plusModel = assets.get("models/plus_numbers.g3db", Model.class);
        // Thirty plus numbers for 2 to 2^30. Each comes from the node named by BlockNames for that
        // value and is keyed by its texture index.
        value = 2;
        for (int i = 1; i <= 30; i++) {
            TiledModelInstance plusNumberIn = new TiledModelInstance(plusModel, "Plus" + BlockNames.nameOf(value));
            plusNumberIn.setTextureIndex(value);
            plusNumberIn.setTextureOffset(0.156f, 0.0f);
            // Tilts each number 30 degrees about x, on top of the translation that showPlusNumber
            // later replaces.
            plusNumberIn.transform.rotate(1, 0, 0, 30f);
            // Cache the plus number
            plusNumbers.put(plusNumberIn.getTextureIndex(), plusNumberIn);
            value *= 2;
        }

        magnetModel = assets.get("models/magnet.g3db", Model.class);
        TiledModelInstance magnetSlotIn = new TiledModelInstance(magnetModel);
        Vector3 magnetPos = new Vector3(0, 0.401f, -3.801f);
        magnetSlotIn.transform.setTranslation(magnetPos);
        magnetSlotIn.setType(TiledModelInstance.PowerupType.MAGNET);
        setMagnetSlot(magnetSlotIn);

        // Boundaries, placed relative to the field
        // Floor
        Vector3 size = new Vector3(100, 0.2f, 100);
        // Floor half extents of (100, 0.2, 100): a 0.4-thick slab centred on the field's transform
        // and large enough to catch anything.
        btBoxShape floorShape = new btBoxShape(size);
        // Zero mass makes the floor and the walls static bodies, which never move.
        btRigidBody.btRigidBodyConstructionInfo floorInfo = new btRigidBody.btRigidBodyConstructionInfo(0f, null, floorShape);
        floorBody = new btRigidBody(floorInfo);
        // Boundaries are placed from the field's transform, so moving the field model's placement
        // moves the walls with it.
        floorBody.setWorldTransform(field.transform);
        size = new Vector3(0.2f, 100, 100);
        btBoxShape wallShape = new btBoxShape(size);
        btRigidBody.btRigidBodyConstructionInfo wallInfo = new btRigidBody.btRigidBodyConstructionInfo(0f, null, wallShape);
        leftWallBody = new btRigidBody(wallInfo);
        // Side walls at x = ±1.1 with half-thickness 0.2 put their inner faces at ±0.9, so a box
        // of half-size 0.2 can centre anywhere between -0.7 and 0.7, matching the drag limits.
        leftWallBody.setWorldTransform(field.transform.cpy().trn(-1.1f, 0f, 0f));

        wallShape = new btBoxShape(size);
        wallInfo = new btRigidBody.btRigidBodyConstructionInfo(0f, null, wallShape);
        rightWallBody = new btRigidBody(wallInfo);
        rightWallBody.setWorldTransform(field.transform.cpy().trn(1.1f, 0f, 0f));

        size = new Vector3(100, 100, 0.2f);
        btBoxShape farShape = new btBoxShape(size);
        btRigidBody.btRigidBodyConstructionInfo farInfo = new btRigidBody.btRigidBodyConstructionInfo(0f, null, farShape);
        farWallBody = new btRigidBody(farInfo);
        // The far wall's inner face sits at z -8.0 and the near wall's at -3.6, the length of the
        // playing area.
        farWallBody.setWorldTransform(field.transform.cpy().trn(0f, 0f, -8.2f));

        btBoxShape nearShape = new btBoxShape(size);
        btRigidBody.btRigidBodyConstructionInfo nearInfo = new btRigidBody.btRigidBodyConstructionInfo(0f, null, nearShape);
        nearWallBody = new btRigidBody(nearInfo);
        // Placed just in front of the start position, so a box starting at z -3.801 just clears
        // it.
        nearWallBody.setWorldTransform(field.transform.cpy().trn(0f, 0f, -3.4f));

        // Boundary bodies stay out of itemsById, so handleCollision ignores their contacts.
        world.addRigidBody(floorBody);
        world.addRigidBody(leftWallBody);
        world.addRigidBody(rightWallBody);
        world.addRigidBody(farWallBody);
        world.addRigidBody(nearWallBody);

        // Prepare the first box after setting up the board
        spawnBox();

        // On restore, re-spawn persisted balls
        List<PlayerStats.SavedBall> saved = PlayerStats.getInstance().getSavedBalls();
        // With no saved items, the pending level count decides the board. With saved items,
        // pending is ignored.
        if (saved == null || saved.size() <= 0) {
            int pendingTierCount = getPending();
            if (pendingTierCount > 0) {
                spawnLevel(pendingTierCount - 1);
            }
        } else {
            // The restore checks the bomb, heart and magnet flags first. Only an item with none of
            // them set becomes a box, restored with its saved value and category.
            for (PlayerStats.SavedBall s : saved) {
                if (s.isCollidable()) {
                    spawnBomb(s.getTransform(), false);
                    continue;
                }
                if (s.isDirty()) {
                    spawnHeart(s.getTransform(), false);
                    continue;
                }
                if (s.isHidden()) {
                    spawnMagnet(s.getTransform(), false);
                    continue;
                }
                // Else treat as regular ball
                spawnItem(s.getTextureIndex(), s.getCategory(), s.getTransform(), false);
            }
        }

        // Resumes the logic only after the board has been rebuilt.
        gameState.resumeBoard();
        // Show the hand hint after the field is set up
        if (!GameApp.debugEnabled) {
            final BottomHud stage = gameStage;
            if (stage != null) {
                // libGDX Timer posts the task to the render thread, so the hint appears about 1 s
                // after setup.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        stage.showHandHint();
                    }
                }, 1f);
            }
        }

        // Set last, so act, captureThumbnails and render's simulation all wait until every model
        // and body above exists.
        ready = true;
    }

    /**
     * Same swap as the other slot methods for the magnet. It decrements the magnet count in
     * PlayerStats and sends no HUD update.
     */
    @Override
    public void placeIntoMagnetSlot() {
        ModelInstance dragged = getDragged();
        TiledModelInstance placeHolder = getMagnetSlot();
        if (dragged == null || placeHolder == null) return;
        gameState.setMagnetMode(true);
        setDragged(null);
        sceneObjects.remove(dragged);
        dragged.transform.getTranslation(translationScratchB);
        placeHolder.transform.getTranslation(dropAnchor);
        dropAnchor.x = translationScratchB.x;
        placeHolder.transform.setTranslation(dropAnchor);
        tiltItem(placeHolder);
        sceneObjects.add(placeHolder);
        // Reduce available magnet count in data store
        PlayerStats stats = PlayerStats.getInstance();
        // Reads and writes in one step, so the stored count drops by exactly one per placement.
        stats.setMagnets(stats.getMagnets() - 1);
    }

    /**
     * One call per frame: steps physics, attaches queued animations, syncs transforms and updates
     * input before drawing. Before ready it only polls loading, and while paused it draws without
     * stepping.
     */
    @Override
    public void render() {
        float delta;
        boolean hasItems = false;
        if (ready) {
            if (!isPaused()) {
                // Caps the frame at 1/30 s, so at most two 1/60 s substeps run per call even after
                // a long stall.
                delta = Math.min(0.033333335f, Gdx.graphics.getDeltaTime());
                // Reads and clears the extra step count in one go, so the 50 steps queued by
                // spawnLevel run in exactly one frame.
                int steps = pendingSteps;
                pendingSteps = 0;
                if (steps > 0) {
                    while (steps > 0) {
                        world.stepSimulation(delta, 5, 0.016666668f);
                        steps--;
                    }
                } else {
                    // Fixed 60 Hz sub-steps, up to 5 per frame
                    world.stepSimulation(delta, 5, 0.016666668f);
                }
                // Attached after stepping, so the new level's bodies have moved at least once
                // before their animations take over their transforms.
                if (pendingAnimations.size() > 0) {
                    for (AnimationAttacher aa : pendingAnimations) aa.attachAnimation();
                    pendingAnimations.clear();
                }
                // An unfinished owner animation overrides the body transform for drawing. The body
                // keeps simulating underneath, and its transform returns once the animation ends.
                for (PhysicsModelInstance piObj : physicsItems) {
                    Animation2 ownedAnim = piObj.getOwner();
                    if (ownedAnim != null && !ownedAnim.isFinished()) {
                        // Special time dependent transformation
                        ownedAnim.applyTransform(piObj);
                        if (Animation2.AnimationType.APPEAR_CUBE_ANIMATION.equals(ownedAnim.getType())) {
                            hasItems = true;
                        }
                    } else {
                        // A null owner or a finished one means the item shows exactly where its
                        // body is.
                        piObj.body.getWorldTransform(piObj.transform);
                    }
                }
                // Input stays off while any item plays the appear-cube animation and comes back in
                // the first frame without one.
                if (hasItems) {
                    setInputEnabled(false);
                } else if (!isInputEnabled()) {
                    setInputEnabled(true);
                }
            }
        } else if (!assetsLoading || !assets.update()) {
            // Reached while loading has not started or the loader still has work, so nothing is
            // drawn yet.
            return;
        } else {
            // Called in the frame loading completes. ready is true only after it returns, so
            // drawing starts with the next frame.
            setupModels();
            return;
        }
        // Also runs while paused, so the scene stays visible behind a dialog.
        if (ready) {
            if (GameConfig.musicOn) {
                // The depth pass draws only physics items, so only items with bodies cast shadows;
                // the field and the waiting box do not.
                shadowMap.begin(Vector3.Zero, camera.direction);
                shadowBatch.begin(shadowMap.getCamera());
                shadowBatch.render(physicsItems, environment);
                shadowBatch.end();
                shadowMap.end();
            }

            // animatedItems is drawn last in the main pass, which shows the plus numbers and the
            // growing box over the field.
            mainBatch.begin(camera);
            mainBatch.render(sceneObjects, environment);
            mainBatch.render(physicsItems, environment);
            mainBatch.render(animatedItems, environment);
            mainBatch.end();

            // Overlays: aim line and field shadow
            overlayBatch.begin(camera);
            // The overlays go last, so the aim line and field shadow sit over the board.
            overlayBatch.render(overlays, environment);
            overlayBatch.end();
        }
    }

    /**
     * Only the viewport changes. The shadow map size and dragThreshold keep the values computed in
     * create.
     */
    @Override
    public void resize(int width, int height) {
        if (camera != null) {
            camera.viewportWidth = width;
            camera.viewportHeight = height;
            camera.update();
        }
    }

    /**
     * Nothing reloads on resume. Saved items come back only through setupModels.
     */
    @Override
    public void resume() {
    }

    /**
     * The bomb starts at the slot's current transform, which includes the slot's x and tilt.
     */
    public void throwBomb(TiledModelInstance originSlot) {
        if (originSlot == null) {
            return;
        }
        spawnBomb(originSlot.transform, true);
    }

    /**
     * The thrown box takes the dragged box's value, category and full transform, including any
     * remaining grow-in scale in its matrix.
     */
    public void throwItem(TiledModelInstance originSlot) {
        if (originSlot == null) {
            return;
        }
        spawnItem(originSlot.getTextureIndex(), originSlot.getCategory(), originSlot.transform, true);
    }

    /**
     * Records where a one-finger drag starts. It returns false in every case, so later input
     * handlers still receive the event.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Single-fingered drag
        if (pointer != 0) return false;
        if (!isInputEnabled()) return false;
        // Start drag only if an item is available
        TiledModelInstance activeDragged = getActiveItem();
        if (activeDragged == null) return false;
        // A second touchDown before touchUp keeps the first origin.
        if (!dragging) {
            dragOrigin.set(x, y, 0);
            dragging = true;
        }
        return false;
    }

    /**
     * Moves the active item sideways in steps proportional to the finger movement. It clamps at
     * the limits and keeps the aim line lined up.
     */
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (pointer != 0) return false;
        if (!isInputEnabled()) return false;
        if (!dragging) return false;
        TiledModelInstance activeDragged = getActiveItem();
        if (activeDragged == null) return false;
        // Positive when the finger moves left, which gives a negative x move below. Screen-left
        // therefore maps to negative world x in this camera set-up.
        float difference = dragOrigin.x - x;
        float distance = Math.abs(difference);
        if (distance < dragThreshold) return false;
        float moveStep = 0.0128f;
        // Example: dragThreshold 3.78, for a 1080-wide viewport, and a 10 px move give 10 × 0.0128
        // / 3.78 ≈ 0.034 world units.
        float directionFactor = distance * moveStep / dragThreshold;
        dragDelta.set(difference > 0 ? -directionFactor : directionFactor, 0, 0);
        // The origin moves only once the threshold is passed, so small moves add up until they are
        // large enough to count.
        dragOrigin.x = x;
        activeDragged.transform.getTranslation(currentPosition);
        // Past a limit, the item snaps exactly to the limit position with identity rotation, then
        // powerups are tilted again.
        if (currentPosition.x + dragDelta.x < leftLimit.x) {
            activeDragged.transform.set(leftLimit, identityRotation);
            tiltItem(activeDragged);
        } else if (currentPosition.x + dragDelta.x > rightLimit.x) {
            activeDragged.transform.set(rightLimit, identityRotation);
            tiltItem(activeDragged);
        } else {
            activeDragged.transform.translate(dragDelta);
        }
        // Keep aim line horizontally aligned with the active item
        ModelInstance a = getAimLine();
        if (a != null) {
            // Same alignment as alignAimLine without adding to overlays, since the line is already
            // shown during a drag.
            a.transform.getTranslation(translationScratch);
            translationScratch.x = activeDragged.transform.getTranslation(translationScratchB).x;
            a.transform.setTranslation(translationScratch);
        }
        return false;
    }

    /**
     * Throws whatever is active, leaves the matching powerup mode and removes the thrown instance
     * from the scene. It hides the aim line and schedules the next box.
     */
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (pointer != 0) return false;
        if (!isInputEnabled()) return false;
        if (!dragging) return false;
        TiledModelInstance activeDragged = getActiveItem();
        if (activeDragged == null) {
            dragging = false;
            return false;
        }

        // Route spawn depending on mode
        if (gameState.isBombMode()) {
            // Each mode is switched off right after its throw, so the next getActiveItem returns
            // the regular box again.
            throwBomb(activeDragged);
            // Exit bomb mode after throwing
            gameState.setBombMode(false);
        } else if (gameState.isHeartMode()) {
            throwHeart(activeDragged);
            gameState.setHeartMode(false);
        } else if (gameState.isMagnetMode()) {
            throwMagnet(activeDragged);
            gameState.setMagnetMode(false);
        } else {
            throwItem(activeDragged);
        }

        // Remove dragged item from scene and release reference
        sceneObjects.remove(activeDragged);
        // In powerup modes dragged is already null, so only the box path really clears something
        // here.
        setDragged(null);

        // Hide the aim line
        ModelInstance a = getAimLine();
        if (a != null) {
            overlays.remove(a);
        }

        // Spawn new item after Timer
        Timer.schedule(new Timer.Task() {
            // Runs about 1 s later on the render thread. A release during that second finds no
            // active item and does nothing.
            @Override
            public void run() {
                // The new box is made and the aim line reattached in the same task, so the line
                // follows the new box from its first frame.
                spawnBox();
                // Realign and show the aim line for the new box
                alignAimLine();
            }
        }, 1f);

        // End drag regardless
        dragging = false;
        // Clearing the drag happens on every path that reaches here, so the next gesture needs a
        // fresh touchDown.
        return false;
    }

    /**
     * May be null between a throw and the next spawnBox, or while a powerup slot is active.
     */
    @Override
    public TiledModelInstance getDragged() {
        return dragged;
    }

    public TiledModelInstance getAimLine() {
        return aimLine;
    }

    public TiledModelInstance getBombSlot() {
        return bombSlot;
    }

    /**
     * The heart starts at the slot's transform, including its tilt, and is pushed forward like a
     * box.
     */
    public void throwHeart(TiledModelInstance originSlot) {
        if (originSlot == null) return;
        spawnHeart(originSlot.transform, true);
    }

    /**
     * The magnet starts at the slot's transform, which tiltItem leaves untouched for this type,
     * and is pushed forward like a box.
     */
    public void throwMagnet(TiledModelInstance originSlot) {
        if (originSlot == null) return;
        spawnMagnet(originSlot.transform, true);
    }

}
