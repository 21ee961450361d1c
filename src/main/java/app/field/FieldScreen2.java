/*
 * Runs a tile-merging board that uses libGDX 3D rendering and Bullet physics. create builds the
 * cameras, lights, batches and physics world and queues the models. render polls the AssetManager
 * until onAssetsLoaded has built the scene, the walls and the first held tile; after that it steps
 * the simulation and draws each frame. Touch input slides the held node (a tile, or a bomb, heart
 * or magnet chosen by the game logic's mode) along X between fixed limits, and on release turns it
 * into a rigid body pushed along -Z, with the next tile spawned a second later. Contacts reach
 * handleCollision as pairs of hash codes that bodiesByHash maps back to bodies: equal tiles merge
 * into one of double value, and powerups consume what they touch or double it. pause saves every
 * body to PlayerStats, and onAssetsLoaded restores them.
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
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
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

import app.animation.AnimationAttacher;
import app.animation.Animation2;
import app.animation.BounceZAnimation;
import app.animation.FrameSequenceAnimation;
import app.animation.MoveZAnimation;
import app.animation.ScalePulseAnimation;
import app.animation.ScaleAnimation;
import app.stats.PlayerStats;
import app.stats.SpawnPoint;
import app.game.AssetCache;
import app.game.DataStore;
import app.game.GameConfig;
import app.game.GameContext;
import app.game.SoundPlayer;
import app.model.TileKind;
import app.physics.ContactProcessListener;
import app.physics.PhysicsModelInstance;
import app.physics.SpawnableObject;
import app.physics.TiledModelInstance;
import app.text.BlockNames;
import backdrop.BottomHud;
import backdrop.HudMetrics;
import game.board.BaseGameLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FieldScreen2 implements GameListener {

    private final GameContext app;
    /**
     * Game logic that owns the modes (bomb, heart, magnet, category lock), the level spawn layouts
     * and the score; this board calls back into it on moves, merges and wins.
     */
    private final BaseGameLogic gameController;

    /**
     * Registers this board with the game logic at once, so the logic can call the listener methods
     * before create has run; those that use dynamicsWorld or the models need create and
     * onAssetsLoaded first.
     */
    public FieldScreen2(GameContext app, BaseGameLogic gameController) {
        this.app = app;
        this.gameController = gameController;
        gameController.setPlayerBoard(this);
    }

    /**
     * Model paths read by create and onAssetsLoaded; being static, they are shared by every
     * instance, and create overwrites both according to GameConfig before queuing them for
     * loading.
     */
    private static String fieldModelPath;
    private static String boxModelPath;
    /**
     * Created only when GameConfig.musicOn is set; it then renders a depth pass of the bodies each
     * frame and serves as the environment's shadow map.
     */
    private DirectionalShadowLight shadowLight;

    /**
     * Draws staticNodes, bodies and animatedNodes with either the default shader or the custom
     * shaders chosen in create.
     */
    private ModelBatch sceneBatch;
    /**
     * Depth-only batch for the shadow pass, created together with shadowLight.
     */
    private ModelBatch depthBatch;
    /**
     * Draws overlayInstances (the aim line and the field shadow) after the scene batch, in its own
     * pass.
     */
    private ModelBatch overlayBatch;
    /**
     * Renders the tile thumbnails into frame buffers in captureThumbnails, using the same shader
     * choice as sceneBatch.
     */
    private ModelBatch previewBatch;

    private Model fieldModel;
    private Model shadowFieldModel;
    private Model boxModel;
    private Model bombModel;
    private Model heartModel;
    private Model magnetModel;
    private Model plusNumbersModel;
    private Model environmentModel;
    private Model sphereModel;

    /**
     * Main view, placed above the field and looking straight down (pitched -90° about X, then
     * turned 180° about Y); used for drawing, for unprojecting taps and by the explosion
     * animation.
     */
    private PerspectiveCamera cameraMain;
    /**
     * Despite its name, this is used only as the camera for the square tile thumbnails in
     * captureThumbnails.
     */
    private Camera shadowCamera;

    private Environment environment;
    private Environment uiEnvironment;

    private AssetManager assets;

    /**
     * Nodes that sceneBatch draws without physics: the field, the start lines and whichever node
     * is currently held.
     */
    private final List staticNodes = new ArrayList<>();
    /**
     * Drawn by overlayBatch; touchUp removes the aim line on release and syncOverlay adds it back
     * when the next tile appears.
     */
    private final List overlayInstances = new ArrayList<>();
    /**
     * Nodes with a running animation; updateNodes advances them and drops each one when its
     * animation finishes, and render draws them every frame.
     */
    private final List animatedNodes = new ArrayList<>();
    /**
     * Scratch list reused each frame so that finished nodes can be taken out of animatedNodes
     * after the loop rather than during it.
     */
    private final List finishedNodes = new ArrayList<>();
    /**
     * Tiny sphere node used as the anchor for the merge explosion frames; a non-null owner on it
     * marks an explosion in progress.
     */
    private TiledModelInstance previewNode;
    private TiledModelInstance previewNodeB;

    /**
     * Tile held at the launch line; while their mode is on, the bomb, heart and magnet nodes stand
     * in for it as the active node (see getActiveNode).
     */
    private TiledModelInstance draggedNode;
    private TiledModelInstance aimLine;
    private TiledModelInstance bombNode;
    private TiledModelInstance heartNode;
    private TiledModelInstance magnetNode;

    private btBroadphaseInterface broadphase;
    private btCollisionConfiguration collisionConfig;
    private btDispatcher dispatcher;
    private btSequentialImpulseConstraintSolver solver;
    private btDiscreteDynamicsWorld dynamicsWorld;

    private btRigidBody floorBody;
    private btRigidBody ceilingBody;
    private btRigidBody leftWallBody;
    private btRigidBody rightWallBody;
    private btRigidBody backWallBody;
    private btRigidBody frontWallBody;

    /**
     * Constructed with this board; kept here only so that dispose can release it.
     */
    private ContactProcessListener nodeEvents;

    /**
     * Time of the last equal-value merge, shared by all pairs, so a merge within
     * mergeCooldownMillis of any other merge is dropped.
     */
    private long lastMergeTime;

    /**
     * Every body currently in the physics world; each entry is also registered in bodiesByHash
     * under its hash code, and the two are updated together everywhere bodies are added or
     * removed.
     */
    private final List bodies = new ArrayList<>();
    /**
     * Frame buffers behind the cached thumbnails; they are kept until dispose because the sprites
     * draw from their color textures.
     */
    private final List previewBuffers = new ArrayList<>();
    /**
     * One box instance per thumbnail, in the same order as previewBuffers.
     */
    private final List previewModels = new ArrayList<>();

    // Tile preview textures
    private final int previewCount = 10;
    /**
     * Thumbnail width and height in pixels, also used as the viewport of the thumbnail camera.
     */
    private final int previewSize = 160;

    /**
     * Set by create once the models are queued; while it is true and ready is false, render polls
     * the AssetManager.
     */
    private boolean assetsLoading = false;
    /**
     * Becomes true at the end of onAssetsLoaded; act, render's simulation and drawing, and
     * captureThumbnails do nothing until then.
     */
    private boolean ready = false;
    /**
     * Guards captureThumbnails so the thumbnails are rendered once per load; dispose resets it.
     */
    private boolean previewsRendered = false;
    private BottomHud bottomHud;
    /**
     * Layout count supplied through setSpawnCount; when there are no saved bodies, onAssetsLoaded
     * spawns layout spawnCount - 1, so a count of 3 gives layout 2.
     */
    private int spawnCount;
    /**
     * Extra simulation steps for the next rendered frame; spawnBalls sets it to 50 so a fresh
     * layout settles at once, and render consumes and resets it.
     */
    private int pendingSteps = 0;

    private final Vector3 tempInstancePos = new Vector3();
    private final Vector3 tempNodePos = new Vector3();
    private final Vector3 tempBodyPos = new Vector3();
    private final Vector3 tempCursorPos = new Vector3();

    private final HashMap plusNodesByValue = new HashMap<>();

    /**
     * Multiplier on the unprojected tap X when a release happens without any drag step.
     */
    private final float dragScale = 5.39f;
    private final Vector3 touchPoint = new Vector3();

    // Spawn configuration
    private final Vector3 leftStart = new Vector3(-0.701f, 0.401f, -3.801f);
    private final Vector3 rightStart = new Vector3(0.701f, 0.401f, -3.801f);
    private final float spawnHeight = 0.4f;
    /**
     * Impulse along -Z given to launched bodies; at 0 no impulse is applied and gravity alone
     * moves the body. applySettings overwrites it.
     */
    private float launchForce = 1f;

    /**
     * Last array passed to applySettings, kept even when it is too short to apply.
     */
    private float[] settings;

    private float dropSpeed = 4f;

    private final float boundaryZ = 4.5f;

    private float minSpacing = 1.5f;
    private float maxSpacing = 2.5f;

    private final float maxTiltTan = (float) Math.tan(Math.toRadians(65));

    private final float tiltTan = (float) Math.tan(Math.toRadians(45));
    private float bodyMass = 1f;

    private final long mergeCooldownMillis = 100L; // minimal delay between pair merges

    private final Quaternion identityRotation = new Quaternion();
    /**
     * Copies of the two start points: the held node's X is clamped to [-0.701, 0.701], and
     * reaching a limit snaps the whole transform to that point.
     */
    private final Vector3 leftLimit = leftStart.cpy();
    private final Vector3 rightLimit = rightStart.cpy();

    /**
     * Where each new held tile appears; the bomb, heart and magnet nodes start at the same point.
     */
    private final Vector3 spawnPosition = new Vector3(0f, 0.401f, -3.801f);

    private final Vector3 dragStartTouch = new Vector3();
    private final Vector3 scratchVector = new Vector3();
    private final Vector3 dragDelta = new Vector3();
    private final Vector3 nodeStartTranslation = new Vector3();
    private final Vector3 bodyTranslation = new Vector3();
    /**
     * checkGameOver reacts to a body whose Z is greater than -4.5 and whose Y is below 0.501,
     * which is the spawn height plus 0.1.
     */
    private final float dropLimitZ = -boundaryZ;
    private final float dropLimitY = spawnPosition.y + 0.1f;
    /**
     * Pixels of horizontal finger travel per drag step; create sets it to 0.35% of the viewport
     * width, for example 3.78 px at 1080 px wide.
     */
    private float dragSensitivity = 1f;
    /**
     * dragging is true between an accepted touchDown and its touchUp; dragMoved records whether
     * any smooth step has moved the node, which decides how touchUp places it.
     */
    private boolean dragging = false;
    private boolean dragMoved = false;
    /**
     * Cleared by render while any body plays an appear animation; the touch handlers ignore input
     * while it is false.
     */
    private boolean inputEnabled = true;
    /**
     * False from a launch until handleCollision resolves a contact; isSpinning reports its
     * negation, and the first contact that resolves calls gameController.onMove.
     */
    private boolean spawnReady = true;

    /**
     * Maps each body's hash code, which is also its Bullet user value, to the body;
     * handleCollision looks up both contact partners here.
     */
    private final HashMap bodiesByHash = new HashMap<>();
    /**
     * Bounce animations queued by spawnBall for layout spawns; render attaches them after stepping
     * the simulation and then clears the list.
     */
    private final List pendingEffects = new ArrayList<>();

    static {

        fieldModelPath = "models/field2048.g3db";
        boxModelPath = "models/box.g3db";

    }

    public TiledModelInstance getHeartNode() {
        return heartNode;
    }

    public TiledModelInstance getMagnetNode() {
        return magnetNode;
    }

    public int getSpawnCount() {
        return spawnCount;
    }

    /**
     * Picks the node that touch input moves and releases: the bomb if bomb mode is on, else the
     * heart, else the magnet, else the held tile. The mode flags live in the game logic, so this
     * order decides which node wins if more than one flag is set.
     */
    public TiledModelInstance getActiveNode() {
        if (gameController.isBombMode()) {
            return getBombNode();
        }
        if (gameController.isHeartMode()) {
            return this.getHeartNode();
        }
        if (gameController.isMagnetMode()) {
            return getMagnetNode();
        }
        return getDragged();
    }

    /**
     * The board counts as paused whenever the HUD has a dialog open; simulation, animation updates
     * and the layout check stop then, while drawing continues.
     */
    public boolean isPaused() {
        return bottomHud != null && bottomHud.hasOpenDialog();
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    @Override
    public void clearBoard() {
        // Each body leaves the world and the hash map before it is disposed, so a contact still
        // reported for it finds nothing in the map.
        Iterator it = this.bodies.iterator();
        while (it.hasNext()) {
            TiledModelInstance tiledModelInstance = (TiledModelInstance) it.next();
            if (tiledModelInstance != null) {
                if (tiledModelInstance instanceof PhysicsModelInstance) {
                    btRigidBody btRigidBody = ((PhysicsModelInstance) tiledModelInstance).body;
                    dynamicsWorld.removeRigidBody(btRigidBody);
                    bodiesByHash.remove(tiledModelInstance.hashCode());
                }
                tiledModelInstance.dispose();
            }
        }
        this.bodies.clear();
        // A fresh random layout is spawned right after the board is emptied.
        spawnRandomBall();
        SoundPlayer.getInstance().playFigureSound4();
    }

    /**
     * Moves the active node along X. With smooth set, it moves only once the finger has travelled
     * at least dragSensitivity pixels since the last step, by 0.0128 world units per
     * dragSensitivity pixels; without smooth, the node jumps by the tap's unprojected X times
     * dragScale. In both cases the result is clamped to the limits and the aim line follows.
     */
    private void moveDraggedNode(int curX, boolean smooth) {

        TiledModelInstance node = getActiveNode();

        if (node == null) {
            return;
        }

        // The anchor is reset to curX after each applied step, so the delta is measured from the
        // last step and not from the first touch.
        float deltaPixels = dragStartTouch.x - curX;
        float deltaX;
        if (smooth && Math.abs(deltaPixels) >= dragSensitivity) {
            dragMoved = true;
            float sign = deltaPixels > 0f ? 1f : -1f;
            // Example: with a sensitivity of 3.78 px, a move of 7.56 px gives 7.56 × 0.0128 / 3.78
            // = 0.0256 units, with the sign of start X minus current X.
            deltaX = sign * (Math.abs(deltaPixels) * 0.0128f / dragSensitivity);
            dragStartTouch.x = curX;
        } else if (!smooth) {
            // Only X matters: the screen point (curX, 0) is unprojected and its world X, scaled,
            // becomes the step.
            touchPoint.set(curX, 0f, 0f);
            cameraMain.unproject(touchPoint);
            deltaX = touchPoint.x * dragScale;
            dragStartTouch.x = curX;
        } else {
            return;
        }
        node.transform.getTranslation(nodeStartTranslation);
        float candidateX = nodeStartTranslation.x + deltaX;
        // Past a limit the transform is replaced wholesale by the limit point with no rotation,
        // which also resets Y and Z; tiltNode then restores the bomb and heart tilt that this
        // reset removed.
        if (candidateX < leftLimit.x) {
            node.transform.set(leftLimit, identityRotation);
            this.tiltNode(node);
        } else if (candidateX > rightLimit.x) {
            node.transform.set(rightLimit, identityRotation);
            this.tiltNode(node);
        } else {
            // Inside the limits only X changes, so any tilt already on the node is kept.
            node.transform.translate(deltaX, 0f, 0f);
        }

        // keep the aim line at the node's X
        ModelInstance overlay = getAimLine();

        // Only the aim line's X is changed; its Y and Z stay where they were.
        if (overlay != null) {
            overlay.transform.getTranslation(tempInstancePos);
            node.transform.getTranslation(tempNodePos);
            tempInstancePos.x = tempNodePos.x;
            overlay.transform.setTranslation(tempInstancePos);
        }

    }

    /**
     * Takes a node out of staticNodes before disposing it, so the later disposeAll over
     * staticNodes does not reach it a second time.
     */
    private void removeNode(Disposable instance) {
        if (instance == null) {
            return;
        }
        staticNodes.remove(instance);
        disposeSafely(instance);
    }

    /**
     * Writes a snapshot of every SpawnableObject body to PlayerStats and flushes the data store.
     * The flags saved here are the ones onAssetsLoaded reads back to choose between bomb, heart,
     * magnet and tile.
     */
    private void saveState() {
        List result = new ArrayList<>();
        Iterator it = this.bodies.iterator();
        while (it.hasNext()) {
            TiledModelInstance ball = (TiledModelInstance) it.next();
            if (ball != null) {
                if (ball instanceof SpawnableObject) {
                    SpawnableObject body = (SpawnableObject) ball;
                    PlayerStats.SavedBall savedBall = new PlayerStats.SavedBall();
                    savedBall.setTextureIndex(body.getTextureIndex());
                    savedBall.setTransform(body.transform);
                    savedBall.setActive(body.isActive());
                    savedBall.setCollidable(body.isCollidable());
                    savedBall.setDirty(body.isDirty());
                    savedBall.setHidden(body.isHidden());
                    savedBall.setCategory(body.getCategory());
                    result.add(savedBall);
                }
            }
        }
        // The saved list replaces any earlier one, so an empty board saves an empty list.
        PlayerStats.getInstance().setSavedBalls(result);
        DataStore dataStore = DataStore.getInstance();
        dataStore.save();
        dataStore.flush();
    }

    /**
     * Gives the bomb and the heart a fixed -20° tilt about X at their current position, dropping
     * any earlier rotation; the magnet and tiles are left as they are.
     */
    private void tiltNode(TiledModelInstance node) {

        if (node == null) {
            return;
        }

        TiledModelInstance.PowerupType powerupType = node.getType();
        if (TiledModelInstance.PowerupType.BOMB.equals(powerupType)) {
            node.transform.set(node.transform.getTranslation(new Vector3()), this.identityRotation);
            node.transform.rotate(new Vector3(1f, 0f, 0f), -20f);
            return;
        }

        if (TiledModelInstance.PowerupType.HEART.equals(powerupType)) {
            node.transform.set(node.transform.getTranslation(new Vector3()), this.identityRotation);
            node.transform.rotate(new Vector3(1f, 0f, 0f), -20f);
            return;
        }

    }

    /**
     * Advances animations by the clamped delta. Nodes in animatedNodes leave that list when their
     * animation finishes; bodies only lose their owner, so render goes back to copying their
     * physics transform.
     */
    private void updateNodes(float delta) {

        if (animatedNodes.size() > 0) {

            TiledModelInstance node = null;
            Animation2 anim = null;
            Iterator it = null;
            finishedNodes.clear();

            for (it = animatedNodes.iterator(); it.hasNext(); ) {
                node = (TiledModelInstance) it.next();
                anim = node.getOwner();
                if (anim != null) {
                    anim.update(delta);
                    if (anim.isFinished()) {
                        finishedNodes.add(node);
                    }
                }
            }

            // Removal waits until after the loop, so animatedNodes is not changed while it is
            // being iterated.
            if (finishedNodes.size() > 0) {
                for (it = finishedNodes.iterator(); it.hasNext(); ) {
                    node = (TiledModelInstance) it.next();
                    node.setOwner(null);
                    animatedNodes.remove(node);
                }
            }
        }

        if (bodies.size() > 0) {

            TiledModelInstance node = null;
            Animation2 anim = null;
            Iterator it = null;

            for (it = bodies.iterator(); it.hasNext(); ) {
                node = (TiledModelInstance) it.next();
                anim = node.getOwner();
                if (anim != null) {
                    anim.update(delta);
                    if (anim.isFinished()) {
                        node.setOwner(null);
                    }
                }
            }
        }
    }

    /**
     * Snaps the aim line to the held tile's X and puts it back into overlayInstances. Nothing
     * happens if either node is missing.
     */
    private void syncOverlay() {

        ModelInstance overlay = getAimLine();
        ModelInstance dragged = getDragged();

        if (overlay == null || dragged == null) {
            return;
        }

        overlay.transform.getTranslation(tempInstancePos);
        dragged.transform.getTranslation(tempNodePos);
        tempInstancePos.x = tempNodePos.x;
        overlay.transform.setTranslation(tempInstancePos);
        // The list is not checked for an existing entry; touchUp removes the aim line before this
        // runs after a release.
        overlayInstances.add(overlay);

    }

    /**
     * Creates the next held tile with a random tier at the spawn point, shows it shrunk to 0.3 and
     * lets a ScaleAnimation grow it, then checks the board.
     */
    private void spawnNextBall() {

        TiledModelInstance newCube = new TiledModelInstance(boxModel);
        newCube.setTextureIndexAndUpdate(SpawnableObject.randomTier());

        // When the logic locks the category, setCategory is skipped and the tile keeps the
        // category the new instance starts with.
        if (!gameController.isCategoryLocked()) {
            newCube.setCategory(SpawnableObject.getDefaultType());
        }

        newCube.transform.set(this.spawnPosition.cpy(), this.identityRotation);
        setDraggedNode(newCube);
        staticNodes.add(newCube);

        // Writing the diagonal directly sets a uniform 0.3 scale; this works only because the
        // transform was just set with no rotation.
        newCube.transform.val[Matrix4.M00] = 0.3f;
        newCube.transform.val[Matrix4.M11] = 0.3f;
        newCube.transform.val[Matrix4.M22] = 0.3f;

        // Added to animatedNodes so that updateNodes drives the growth; the node is drawn from
        // staticNodes as well.
        newCube.setOwner(new ScaleAnimation(1f, 0.5f));
        this.animatedNodes.add(newCube);
        checkGameOver();
    }

    private void spawnRandomBall() {
        spawnBalls(-1);
    }

    /**
     * Spawns one level layout: a negative argument picks a random layout, and any other index is
     * clamped to the highest one. Example: with getMaxTileType() = 3, spawnBalls(5) uses layout 3
     * and spawnBalls(-1) uses one of 0..3.
     */
    private void spawnBalls(int layout) {
        int maxLayout = gameController.getMaxTileType();
        if (maxLayout < 0) {
            return;
        }
        int layoutIndex = layout >= 0 ? Math.min(layout, maxLayout) : maxLayout > 0 ? MathUtils.random(0, maxLayout) : 0;
        SpawnPoint[] spawnPoints = gameController.getLevelSpawnPoints(layoutIndex);

        if (spawnPoints == null) {
            return;
        }

        // At most one LuckyWheel per layout: spawn points draw the default type until one draw
        // returns LuckyWheel, and every later point is Ordinary.
        boolean luckyWheelSpawned = false;
        for (SpawnPoint spawnPoint : spawnPoints) {
            if (spawnPoint == null) {
                continue;
            }

            Matrix4 transform = new Matrix4();
            transform.setTranslation(spawnPoint.getX(), spawnPoint.getY(), spawnPoint.getZ());

            float angle = spawnPoint.getAngle();
            if (angle != 0f) {
                transform.rotate(new Vector3(0, 1, 0), angle);
            }

            TileKind kind = TileKind.Ordinary;
            if (!luckyWheelSpawned) {
                kind = SpawnableObject.getDefaultType();
                luckyWheelSpawned = TileKind.LuckyWheel == kind;
            }

            // main is false and localSpawn is true, so these bodies get no impulse and each one
            // gets a queued bounce.
            spawnBall(spawnPoint.getValue(), kind, transform, false, true);
        }

        // Fifty extra steps run in the next rendered frame; at a 1/60 s step that is about 0.83 s
        // of simulated time, letting the layout settle before it is drawn.
        pendingSteps = 50;
    }

    /**
     * Calls gameController.refreshLayout once if any body lies in the drop region, and is skipped
     * while paused. Example: a body at (0, 0.2, -3.0) has Z above -4.5 and Y below 0.501, so it
     * triggers the call.
     */
    private void checkGameOver() {
        if (isPaused()) {
            return;
        }

        List balls = this.bodies;
        Iterator it = balls.iterator();
        while (it.hasNext()) {
            PhysicsModelInstance physicsModelInstance = (PhysicsModelInstance) it.next();
            physicsModelInstance.transform.getTranslation(bodyTranslation);
            if (bodyTranslation.z > dropLimitZ && bodyTranslation.y < dropLimitY) {
                gameController.refreshLayout();
                break;
            }
        }

    }

    /**
     * Swallows any exception or error from dispose, so one failing resource does not stop the rest
     * of a teardown.
     */
    private void disposeSafely(Disposable instance) {
        if (instance == null) {
            return;
        }
        try {
            instance.dispose();
        } catch (Throwable e) {
        }
    }

    /**
     * Disposes each non-null element; the elements must be Disposable or the cast fails.
     */
    private void disposeAll(Iterable instances) {
        if (instances == null) {
            return;
        }
        Iterator it = instances.iterator();

        while (it.hasNext()) {
            Disposable instance = (Disposable) it.next();
            if (instance != null) {
                disposeSafely(instance);
            }
        }
    }

    /**
     * Runs once, from render, when the AssetManager reports everything loaded. It builds the
     * render nodes, the thumbnail scene, the powerup nodes, the plus-number nodes and six static
     * walls, then restores saved bodies or spawns a layout, and finally sets ready. The walls
     * enter the world before any body is restored or spawned.
     */
    private void onAssetsLoaded() {

        assetsLoading = false;

        // create loads the shadow overlay model only for these two styles, so it is fetched here
        // under the same condition.
        if (GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_TWO || GameConfig.figureStyle == GameConfig.FigureStyle.COLORS) {
            shadowFieldModel = assets.get("models/fieldw2shadow.g3db", Model.class);
            TiledModelInstance shadowNode = new TiledModelInstance(shadowFieldModel);
            overlayInstances.add(shadowNode);
        }

        fieldModel = assets.get(fieldModelPath, Model.class);
        TiledModelInstance fieldInstance = new TiledModelInstance(fieldModel);
        // This texture offset applies only when sfxOn is false and the default field path is in
        // use.
        if (!GameConfig.sfxOn && fieldModelPath.equals("models/field2048.g3db")) {
            fieldInstance.setTextureOffset(0.05f, 0.0f);
        }
        staticNodes.add(fieldInstance);

        boxModel = assets.get(boxModelPath, Model.class);
        // Rotating the single root node of the shared model turns every instance made from it, the
        // thumbnail boxes included.
        if (boxModel.nodes != null && boxModel.nodes.size == 1) {
            boxModel.nodes.get(0).rotation.set(new Vector3(0f, 1f, 0f), 90.0f);
        }

        float fov = 50.0f;
        // Square camera for the 160 × 160 thumbnails, raised 0.65 and pitched down 50°.
        this.shadowCamera = new PerspectiveCamera(fov, previewSize, previewSize);
        (this.shadowCamera).position.set(0f, 0.65f, 0f);

        (this.shadowCamera).rotate(new Vector3(1f, 0f, 0f), -50f);
        (this.shadowCamera).near = 0.1F;
        (this.shadowCamera).far = 100F;
        (this.shadowCamera).update();

        TiledModelInstance previewInstance = null;
        // Preview indices double from 128, so the 10 previews use 128 through 65536.
        // captureThumbnails caches the sprites under the same ids.
        int textureId = 128;

        // Each thumbnail box sits 0.5 units along -Z, turned 55° about Y, so captureThumbnails can
        // render them in order from one fixed camera.
        for (int i = 0; i < previewCount; i++) {
            previewInstance = new TiledModelInstance(boxModel);
            previewInstance.setTextureIndexAndUpdate(textureId);
            previewInstance.transform.set(Vector3.Zero, this.identityRotation);
            previewInstance.transform.translate(0.0F, 0.0F, -0.5F);
            previewInstance.transform.rotate(0.0F, 1.0F, 0.0F, 55.0F);
            previewModels.add(previewInstance);
            textureId += textureId;
        }
        environmentModel = assets.get("models/environment.g3db", Model.class);
        // Four start-line nodes are taken from the environment model by the node ids StartLine1 to
        // StartLine4.
        for (int i = 1; i <= 4; i++) {
            TiledModelInstance line = new TiledModelInstance(environmentModel, "StartLine" + i);
            if (!GameConfig.sfxOn) {
                line.setTextureOffset(-0.05f, 0.02f);
            }
            staticNodes.add(line);
        }

        Model aimLineModel = assets.get("models/aim_line.g3db", Model.class);
        TiledModelInstance aimLineInstance = new TiledModelInstance(aimLineModel);
        Material material = aimLineInstance.materials.get(0);
        if (material != null) {
            // Alpha blending lets the transparent parts of the aim line show the scene behind it.
            material.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
        }

        setAimLine(aimLineInstance);
        overlayInstances.add(aimLineInstance);

        // Builds a tiny white sphere, 0.01 across, that serves as the position anchor for the
        // merge explosion; both preview nodes share this model, which dispose releases through
        // sphereModel.
        float radius = 0.01f;
        ModelBuilder builder = new ModelBuilder();
        builder.begin();
        Node loadingNode = builder.node();
        loadingNode.id = "bombSpriteAnimation";
        Attribute[] attributes = new Attribute[]{ColorAttribute.createDiffuse(Color.WHITE)};
        Material loadingMaterial = new Material(attributes);
        MeshPartBuilder loadingPart = builder.part("sphere", 4, 9L, loadingMaterial);
        loadingPart.sphere(radius, radius, radius, 5, 5);
        Model loadingModel = builder.end();
        sphereModel = loadingModel;
        previewNode = new TiledModelInstance(loadingModel);
        previewNodeB = new TiledModelInstance(loadingModel);

        bombModel = assets.get("models/bomb.g3db", Model.class);
        // Same single-node check as for the box: the root of the bomb model is turned 180° about
        // Z.
        if (bombModel.nodes != null && bombModel.nodes.size == 1) {
            bombModel.nodes.get(0).rotation.set(new Vector3(0f, 0f, 1f), 180f);
        }
        TiledModelInstance bombInstance = new TiledModelInstance(bombModel);
        Vector3 bombPosition = new Vector3(0f, 0.401f, -3.801f);
        bombInstance.transform.setTranslation(bombPosition);
        bombInstance.setType(TiledModelInstance.PowerupType.BOMB);
        setBombNode(bombInstance);

        heartModel = assets.get("models/heart.g3db", Model.class);
        if (heartModel.nodes != null && heartModel.nodes.size == 1) {
            Node heartModelNode = heartModel.nodes.get(0);
            heartModelNode.rotation.set(new Vector3(0f, 1f, 0f), 90f);
            // The rotations compose: 90° about Y, then 45° about X, then 5° about Z, all applied
            // to the root node of the heart model.
            heartModelNode.rotation.mul(new Quaternion(new Vector3(1f, 0f, 0f), 45f));
            heartModelNode.rotation.mul(new Quaternion(new Vector3(0f, 0f, 1f), 5f));
        }
        TiledModelInstance heartInstance = new TiledModelInstance(heartModel);
        Vector3 heartPosition = new Vector3(0f, 0.401f, -3.801f);
        heartInstance.transform.setTranslation(heartPosition);
        heartInstance.setType(TiledModelInstance.PowerupType.HEART);
        setHeartNode(heartInstance);

        plusNumbersModel = assets.get("models/plus_numbers.g3db", Model.class);

        TiledModelInstance plusNodeInstance = null;
        int plusSize = 2;
        // Builds thirty plus-number nodes keyed by the values 2, 4, 8, … up to 2^30, each taken
        // from the model node named after its value, so showPlusNumber can look one up by a tile's
        // texture index.
        for (int i = 1; i <= 30; i++) {
            plusNodeInstance = new TiledModelInstance(plusNumbersModel, "Plus" + BlockNames.nameOf(plusSize));
            plusNodeInstance.setTextureIndex(plusSize);
            plusNodeInstance.setTextureOffset(0.156f, 0.0f);
            (plusNodeInstance.transform).rotate(0.0F, 1.0F, 0.0F, 180F);
            plusNodesByValue.put(plusNodeInstance.getTextureIndex(), plusNodeInstance);
            plusSize += plusSize;
        }

        magnetModel = assets.get("models/magnet.g3db", Model.class);
        TiledModelInstance magnetInstance = new TiledModelInstance(magnetModel);
        Vector3 magnetPosition = new Vector3(0f, 0.401f, -3.801f);
        magnetInstance.transform.setTranslation(magnetPosition);
        magnetInstance.setType(TiledModelInstance.PowerupType.MAGNET);
        setMagnetNode(magnetInstance);

        // Six static boxes (mass 0) enclose the playfield, each placed by offsetting the field
        // instance's transform: the floor at Y 0, the ceiling 0.83 up, side walls at X ±1.1 and
        // end walls at Z -8.2 and -3.4. Half-extents of 100 let each box act as a plane.
        Vector3 floorHalfExtents = new Vector3(100f, 0.2f, 100f);
        btCollisionShape floorShape = new btBoxShape(floorHalfExtents);
        btRigidBody.btRigidBodyConstructionInfo floorInfo = new btRigidBody.btRigidBodyConstructionInfo(0.0f, null, floorShape);
        floorBody = new btRigidBody(floorInfo);
        floorBody.setWorldTransform(fieldInstance.transform.cpy());

        Vector3 ceilingHalfExtents = new Vector3(100f, 0.2f, 100f);
        btCollisionShape ceilingShape = new btBoxShape(ceilingHalfExtents);
        btRigidBody.btRigidBodyConstructionInfo ceilingInfo = new btRigidBody.btRigidBodyConstructionInfo(0.0f, null, ceilingShape);
        ceilingBody = new btRigidBody(ceilingInfo);
        ceilingBody.setWorldTransform(fieldInstance.transform.cpy().trn(0.0f, 0.83f, 0.0f));

        Vector3 leftWallHalfExtents = new Vector3(0.2f, 100f, 100f);
        btCollisionShape leftWallShape = new btBoxShape(leftWallHalfExtents);
        btRigidBody.btRigidBodyConstructionInfo leftWallInfo = new btRigidBody.btRigidBodyConstructionInfo(0.0f, null, leftWallShape);
        leftWallBody = new btRigidBody(leftWallInfo);
        leftWallBody.setWorldTransform(fieldInstance.transform.cpy().trn(-1.1f, 0.0f, 0.0f));

        Vector3 rightWallHalfExtents = new Vector3(0.2f, 100f, 100f);
        btCollisionShape rightWallShape = new btBoxShape(rightWallHalfExtents);
        btRigidBody.btRigidBodyConstructionInfo rightWallInfo = new btRigidBody.btRigidBodyConstructionInfo(0.0f, null, rightWallShape);
        rightWallBody = new btRigidBody(rightWallInfo);
        rightWallBody.setWorldTransform(fieldInstance.transform.cpy().trn(1.1f, 0.0f, 0.0f));

        Vector3 frontWallHalfExtents = new Vector3(100f, 100f, 0.2f);
        btCollisionShape frontWallShape = new btBoxShape(frontWallHalfExtents);
        btRigidBody.btRigidBodyConstructionInfo frontWallInfo = new btRigidBody.btRigidBodyConstructionInfo(0.0f, null, frontWallShape);
        frontWallBody = new btRigidBody(frontWallInfo);
        frontWallBody.setWorldTransform(fieldInstance.transform.cpy().trn(0.0f, 0.0f, -8.2f));

        Vector3 backWallHalfExtents = new Vector3(100f, 100f, 0.2f);
        btCollisionShape backWallShape = new btBoxShape(backWallHalfExtents);
        btRigidBody.btRigidBodyConstructionInfo backWallInfo = new btRigidBody.btRigidBodyConstructionInfo(0.0f, null, backWallShape);
        backWallBody = new btRigidBody(backWallInfo);
        backWallBody.setWorldTransform(fieldInstance.transform.cpy().trn(0.0f, 0.0f, -3.4f));

        // The walls are never put into bodiesByHash, so contacts against them end at the lookup
        // check in handleCollision.
        dynamicsWorld.addRigidBody(floorBody);
        dynamicsWorld.addRigidBody(ceilingBody);
        dynamicsWorld.addRigidBody(leftWallBody);
        dynamicsWorld.addRigidBody(rightWallBody);
        dynamicsWorld.addRigidBody(frontWallBody);
        dynamicsWorld.addRigidBody(backWallBody);

        // The first held tile is spawned before any saved bodies are restored.
        spawnNextBall();

        List balls = PlayerStats.getInstance().getSavedBalls();
        if (balls != null && balls.size() > 0) {
            Iterator ballIterator = balls.iterator();
            while (ballIterator.hasNext()) {
                PlayerStats.SavedBall ball = (PlayerStats.SavedBall) ballIterator.next();
                // Saved flags map back to a kind: collidable restores a bomb, dirty a heart,
                // hidden a magnet, and anything else a tile with its value and category. None of
                // these bodies is launched.
                if (ball.isCollidable()) {
                    spawnBombBody(ball.getTransform(), false);
                } else if (ball.isDirty()) {
                    spawnHeartBody(ball.getTransform(), false);
                } else if (ball.isHidden()) {
                    spawnMagnetBody(ball.getTransform(), false);
                } else {
                    addBall(ball.getTextureIndex(), ball.getCategory(), ball.getTransform(), false);
                }
            }

        } else {

            // With no saved bodies, a positive spawn count selects layout count - 1; a count of
            // zero or less spawns nothing.
            int savedSpawnCount = getSpawnCount();

            if (savedSpawnCount > 0) {
                spawnBalls(savedSpawnCount - 1);
            }
        }

        // ready is set last, so render neither simulates nor draws until the whole scene exists.
        gameController.resumeBoard();
        ready = true;

    }

    public void setAimLine(TiledModelInstance node) {
        this.aimLine = node;
    }

    public void setBombNode(TiledModelInstance node) {
        this.bombNode = node;
    }

    @Override
    public boolean isSpinning() {
        // True while a launched body has not yet had a contact resolved by handleCollision.
        return !spawnReady;
    }

    @Override
    public void addItem(TiledModelInstance item) {
        // Only SpawnableObject items not already tracked are accepted; a new body is built at the
        // item's transform with no launch and no bounce, and the item itself is not added.
        if (item instanceof SpawnableObject && !bodies.contains(item)) {
            addBall(item.getTextureIndex(), item.getCategory(), item.transform, false);
        }
    }

    @Override
    public void cancelDrag() {
        this.dragging = false;
    }

    public void setBoardScene(BottomHud g) {
        bottomHud = g;
    }

    @Override
    public boolean hasLuckyWheel() {
        for (int i = 0; i < this.bodies.size(); ++i) {
            PhysicsModelInstance physicsModelInstance = (PhysicsModelInstance) this.bodies.get(i);
            if (TileKind.LuckyWheel == physicsModelInstance.getCategory()) {
                return true;
            }
        }
        return false;
    }

    public void setHeartNode(TiledModelInstance node) {
        this.heartNode = node;
    }

    public void setMagnetNode(TiledModelInstance node) {
        this.magnetNode = node;
    }

    /**
     * Applies five tuning values in a fixed order: launch force, drop speed, minimum spacing,
     * maximum spacing and body mass. Arrays shorter than five are stored but change nothing; for
     * example {2, 4, 1.5, 2.5, 1} makes launches use an impulse of 2 and new bodies a mass of 1.
     * Mass affects only bodies created afterwards.
     */
    public void applySettings(float[] settings) {
        this.settings = settings;
        if (settings == null) {
            return;
        }
        if (settings.length < 5) {
            return;
        }
        this.launchForce = settings[0];
        this.dropSpeed = settings[1];
        this.minSpacing = settings[2];
        this.maxSpacing = settings[3];
        this.bodyMass = settings[4];
    }

    public void setDraggedNode(TiledModelInstance node) {
        this.draggedNode = node;
    }

    public void setSpawnCount(int count) {
        this.spawnCount = count;
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    /**
     * Plays the explosion frame animation at the given instance's position through previewNode.
     * Only one explosion runs at a time, and a call made while one is in progress is ignored.
     * bottomHud must be set first, since its metrics and frames are read without a check.
     */
    public void showMergeSphere(TiledModelInstance instance) {
        if (instance == null) {
            return;
        }
        // Ignore if an explosion animation is already in progress for the preview node
        if (previewNode.getOwner() != null) {
            return;
        }
        Vector3 originalPosition = new Vector3();
        instance.transform.getTranslation(originalPosition);
        previewNode.transform.setTranslation(originalPosition);
        HudMetrics metrics = bottomHud.getMetrics();

        // The last argument sizes the effect at 20% of the stage width, for example 216 on a stage
        // 1080 wide.
        FrameSequenceAnimation animation = new FrameSequenceAnimation(bottomHud, bottomHud.getExplosionFrames(), metrics, this.cameraMain, 0.2f * metrics.getStageWidth());
        previewNode.setOwner(animation);
        animatedNodes.add(previewNode);

    }

    /**
     * Resolves a contact between two bodies given their hash codes. There are three cases: a
     * magnet removes itself on touching a tile, a bomb or heart consumes itself against another
     * body, and two tiles of equal value merge. Contacts between tiles of unequal value skip all
     * three and only finish the pending launch.
     */
    @Override
    public void handleCollision(int hashA, int hashB) {
        SpawnableObject dynamicBody;
        SpawnableObject staticBody;

        // Look up both colliding bodies
        SpawnableObject bodyA = (SpawnableObject) bodiesByHash.get(hashA);
        SpawnableObject bodyB = (SpawnableObject) bodiesByHash.get(hashB);

        // Hashes that are not registered end here, such as the static walls or bodies already
        // removed earlier in this step.
        if (bodyA == null || bodyB == null) {
            return;
        }

        int valueA = bodyA.getTextureIndex();
        int valueB = bodyB.getTextureIndex();

        // Bodies consumed earlier are given this value, so repeated contact reports for them are
        // ignored until they leave the world.
        if (valueA == 1234567890 || valueB == 1234567890) {
            return;
        }

        // Magnet case: it acts only when the other side is active, which spawnBall sets on every
        // tile. A magnet against a bomb, heart or magnet returns without finishing the launch.
        if (bodyA.isHidden() || bodyB.isHidden()) {

            if (bodyA.isActive() || bodyB.isActive()) {
                SpawnableObject hiddenBody;
                // hashA is redirected to B's hash when B is the magnet, so the map removal below
                // targets the magnet.
                if (!bodyA.isHidden()) {
                    hashA = hashB;
                    hiddenBody = bodyB;
                } else {
                    hiddenBody = bodyA;
                }

                dynamicsWorld.removeRigidBody(hiddenBody.body);
                bodies.remove(hiddenBody);
                bodiesByHash.remove(hashA);
                disposeSafely(hiddenBody);
                SoundPlayer.getInstance().playRandomFigureSound();

                // The touched tile stays; only the magnet is removed.
                spawnReady = true;
                gameController.onBoxLaunched();
            }

            return;

        } else {

            boolean wasCollision = false;
            boolean showAnimation = false;
            boolean animationPlayed = false;
            int dynamicBodyIndex = 0;
            int staticBodyIndex = 0;

            // wasCollision is true when either side is a bomb; it later decides whether the
            // explosion plays.
            if (bodyA.isCollidable() || bodyB.isCollidable()) {
                wasCollision = true;
            }


            // The bomb or heart becomes staticBody and the other side becomes dynamicBody;
            // showAnimation is true when that powerup is a heart. If A is a bomb and B a heart, A
            // is chosen and the bomb case runs.
            if (bodyA.isCollidable() || bodyA.isDirty()) {
                showAnimation = bodyA.isDirty();
                dynamicBodyIndex = hashB;
                staticBodyIndex = hashA;
                dynamicBody = bodyB;
                staticBody = bodyA;
            } else if (bodyB.isCollidable() || bodyB.isDirty()) {
                showAnimation = bodyB.isDirty();
                dynamicBodyIndex = hashA;
                staticBodyIndex = hashB;
                dynamicBody = bodyA;
                staticBody = bodyB;

            } else {
                dynamicBody = null;
                staticBody = null;
            }

            if (dynamicBody != null) {

                if (showAnimation) {

                    // Heart case: the other body's value doubles, so a 16 becomes 32 and 32 is
                    // added to the win. Both bodies are first stamped with the ignore value, and
                    // the tile then receives its doubled value.
                    int value = dynamicBody.getTextureIndex() * 2;

                    bodyA.setTextureIndexAndUpdate(1234567890);
                    bodyB.setTextureIndexAndUpdate(1234567890);

                    boolean otherIsPowerup = false;
                    if (dynamicBody.isDirty() || dynamicBody.isCollidable()) {
                        otherIsPowerup = true;
                    }

                    // If the other body is itself a bomb or heart, both powerups leave the world
                    // and neither survives.
                    if (otherIsPowerup) {
                        dynamicsWorld.removeRigidBody(dynamicBody.body);
                        bodies.remove(dynamicBody);
                        bodiesByHash.remove(dynamicBodyIndex);
                    } else {
                        dynamicBody.setTextureIndexAndUpdate(value);
                        long lastUpdateTime = dynamicBody.getLastUpdateTime();
                        long now = System.currentTimeMillis();

                        // Waking, onBoxLaunched and the sound fire at most once every 500 ms per
                        // body, measured from that body's own last update time.
                        if (now - lastUpdateTime > 500) {

                            dynamicBody.setLastUpdateTime(now);
                            dynamicBody.body.setActivationState(1);
                            gameController.onBoxLaunched();

                            SoundPlayer.getInstance().playRandomFigureSound();

                            animationPlayed = true;
                        }
                    }

                    dynamicsWorld.removeRigidBody(staticBody.body);
                    bodies.remove(staticBody);
                    bodiesByHash.remove(staticBodyIndex);
                    SoundPlayer.getInstance().playRandomFigureSound();

                    // addWin receives the doubled value even when the other body was a powerup.
                    gameController.addWin(value);

                    disposeSafely(staticBody);

                    if (otherIsPowerup) {
                        disposeSafely(dynamicBody);
                    }

                } else {
                    // Bomb case: both bodies are removed and the other body's value is scored
                    // through addWinSilently, so bombing an 8 scores 8.
                    int points = dynamicBody.getTextureIndex();
                    bodyA.setTextureIndexAndUpdate(1234567890);
                    bodyB.setTextureIndexAndUpdate(1234567890);

                    /*
                        Remove dynamic body and static body
                     */

                    dynamicsWorld.removeRigidBody(dynamicBody.body);
                    bodies.remove(dynamicBody);
                    bodiesByHash.remove(dynamicBodyIndex);
                    dynamicsWorld.removeRigidBody(staticBody.body);
                    bodies.remove(staticBody);
                    bodiesByHash.remove(staticBodyIndex);
                    SoundPlayer.getInstance().playRandomFigureSound();

                    gameController.addWinSilently(points);

                    if (wasCollision) {
                        showMergeSphere(dynamicBody);
                    }

                    // Destroying the LuckyWheel tile pauses the board through the game logic.
                    if (TileKind.LuckyWheel == dynamicBody.getCategory()) {
                        gameController.pauseBoard();
                    }

                    disposeSafely(staticBody);
                    disposeSafely(dynamicBody);

                }

                // onMove fires for a pending launch unless the heart case has already reported
                // through onBoxLaunched.
                if (!spawnReady && !animationPlayed) {
                    gameController.onMove();
                }

                spawnReady = true;

                return;
            }

            // Merge case: bodyA is removed and bodyB doubles, so two 8s become a single 16.
            if (valueA == valueB) {

                long now = System.currentTimeMillis();
                // Within the cooldown the contact is dropped entirely and spawnReady is left
                // unchanged; the pair stays as it was, so a later reported contact can merge it.
                if (now - lastMergeTime < mergeCooldownMillis) {
                    return;
                }

                lastMergeTime = now;

                bodyA.setTextureIndexAndUpdate(1234567890);
                bodyB.setTextureIndexAndUpdate(1234567890);

                // Only bodyA leaves the world; bodyB stays and carries the merged value.
                dynamicsWorld.removeRigidBody(bodyA.body);

                bodies.remove(bodyA);
                bodiesByHash.remove(hashA);

                int mergedValue = valueB * 2;

                // Stamping the time and waking the body let the merged tile move again and start
                // its 500 ms window for the heart case.
                bodyB.setLastUpdateTime(System.currentTimeMillis());
                bodyB.body.setActivationState(1);

                bodyB.setTextureIndexAndUpdate(mergedValue);

                gameController.onSpinResult(bodyB, mergedValue, true);

                // The plus-number shown is the one keyed by the merged value, so a value with no
                // node (above 2^30) shows none.
                showPlusNumber(bodyB);
                bodyB.setOwner(new ScalePulseAnimation(1.2f, 0.1f, 0.1f, 0.1f));

                // Merging a LuckyWheel tile turns the survivor Ordinary and pauses the board.
                if (TileKind.LuckyWheel == bodyA.getCategory() || TileKind.LuckyWheel == bodyB.getCategory()) {
                    bodyB.setCategory(TileKind.Ordinary);
                    gameController.pauseBoard();
                }

                disposeSafely(bodyA);
            }

        }

        // Reached by merges and by contacts between tiles of unequal value.
        if (!spawnReady) {
            gameController.onMove();
        }

        spawnReady = true;
    }

    @Override
    public void act(float delta) {
        if (!ready) {
            return;
        }
        if (!isPaused()) {
            float safeDelta = Math.min(delta, 0.02f);
            this.updateNodes(safeDelta);
        }
    }

    @Override
    public boolean captureThumbnails() {
        if (!ready) {
            return false;
        }
        if (previewsRendered) {
            return false;
        }
        previewsRendered = true;

        int id = 128;

        for (int i = 0; i < previewCount; i++) {
            FrameBuffer fbo = new FrameBuffer(Pixmap.Format.RGBA8888, previewSize, previewSize, true);
            previewBuffers.add(fbo);

            fbo.begin();
            // Clearing with zero alpha leaves the area around the box transparent.
            Gdx.gl.glClearColor(1f, 1f, 1f, 0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            previewBatch.begin(shadowCamera);
            previewBatch.render((RenderableProvider) previewModels.get(i), uiEnvironment);
            previewBatch.end();

            fbo.end();

            Texture fboTex = fbo.getColorBufferTexture();
            TextureRegion region = new TextureRegion(fboTex, 0, 0, previewSize, previewSize);
            // Frame-buffer textures are stored upside down relative to sprite coordinates, so the
            // region is flipped vertically.
            region.flip(false, true);
            Sprite sprite = new Sprite(region);
            AssetCache.getInstance().cacheSprite(id, sprite);
            id += id;

        }

        return true;
    }

    @Override
    public void showPlusNumber(TiledModelInstance cube) {
        if (cube == null) {
            return;
        }

        TiledModelInstance plusInstance = (TiledModelInstance) plusNodesByValue.get(cube.getTextureIndex());
        if (plusInstance == null) {
            return;
        }
        if (animatedNodes.contains(plusInstance)) {
            return;
        }

        Vector3 position = new Vector3();
        cube.transform.getTranslation(position);
        position.y += 0.5f;
        plusInstance.transform.setTranslation(position);
        plusInstance.setOwner(new MoveZAnimation());
        animatedNodes.add(plusInstance);

    }

    @Override
    public void create() {

        this.environment = new Environment();
        this.uiEnvironment = new Environment();
        this.overlayBatch = new ModelBatch();

        String lightVertexShaderStr = null;
        String lightFragmentShaderStr = null;

        float sceneWidth = Gdx.graphics.getWidth();
        float sceneHeight = Gdx.graphics.getHeight();
        float sceneCenterX = 10f;
        // The shadow viewport is 10 units wide with the screen's aspect, so 1080 × 1920 gives 10 ×
        // 17.78.
        float sceneCenterY = sceneCenterX * sceneHeight / sceneWidth;

        // When musicOn is set, the directional light is a shadow light with a 2048 × 2048 map,
        // rendered through a depth batch instead of being a plain light.
        if (GameConfig.musicOn) {
            DepthShaderProvider provider = new DepthShaderProvider();
            depthBatch = new ModelBatch(provider);
            this.shadowLight = new DirectionalShadowLight(2048, 2048, sceneCenterX, sceneCenterY, 1.0f, 10f);
        }

        // With sfxOn the default shader is used and the figure style picks the paths and the light
        // direction; without it, custom vertex-color shaders and a dimmer ambient light are used.
        if (GameConfig.sfxOn) {

            sceneBatch = new ModelBatch();

            if (GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_ONE) {
                fieldModelPath = "models/field2048.g3db";
                boxModelPath = "models/box2.g3db";
                environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));

                if (GameConfig.musicOn) {
                    this.shadowLight.set(1f, 1f, 1f, -1f, -0.8f, -0.2f);
                } else {
                    environment.add((new DirectionalLight()).set(1f, 1f, 1f, -1f, -0.8f, -0.2f));
                }
                uiEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
                uiEnvironment.add((new DirectionalLight()).set(0.5f, 0.5f, 0.5f, -0.2f, -1f, -0.5f));
            } else if (GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_TWO) {
                fieldModelPath = "models/field2048w2.g3db";
                boxModelPath = "models/box2.g3db";
                environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
                if (GameConfig.musicOn) {
                    this.shadowLight.set(0.5f, 0.5f, 0.5f, -0.2f, -1f, -0.5f);
                } else {
                    environment.add((new DirectionalLight()).set(0.5f, 0.5f, 0.5f, -0.2f, -1f, -0.5f));
                }

                uiEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
                uiEnvironment.add((new DirectionalLight()).set(0.5f, 0.5f, 0.5f, -0.2f, -1f, -0.5f));
            } else {
                fieldModelPath = "models/field2048.g3db";
                boxModelPath = "models/box2.g3db";
                environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
                if (GameConfig.musicOn) {
                    this.shadowLight.set(1f, 1f, 1f, -1f, -0.8f, -0.2f);
                } else {
                    environment.add((new DirectionalLight()).set(1f, 1f, 1f, -1f, -0.8f, -0.2f));
                }

                uiEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));
                uiEnvironment.add((new DirectionalLight()).set(0.5f, 0.5f, 0.5f, -0.2f, -1f, -0.5f));
            }

        } else {

            fieldModelPath = "models/field2048w2.g3db";
            boxModelPath = "models/box2.g3db";
            lightVertexShaderStr = Gdx.files.internal("shaders/vertexcolor.glsl").readString();
            lightFragmentShaderStr = Gdx.files.internal("shaders/fragmentcolor.glsl").readString();
            sceneBatch = new ModelBatch(lightVertexShaderStr, lightFragmentShaderStr);
            environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.3f, 0.3f, 0.3f, 1f));
            if (GameConfig.musicOn) {
                this.shadowLight.set(1f, 1f, 1f, -0.2f, -1f, -0.5f);
            } else {
                environment.add((new DirectionalLight()).set(1f, 1f, 1f, -0.2f, -1f, -0.5f));
            }

            uiEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1f));
            uiEnvironment.add((new DirectionalLight()).set(0.5f, 0.5f, 0.5f, -0.2f, -1f, -0.5f));
        }

        // The thumbnail batch takes the same shader as the scene batch.
        if (GameConfig.sfxOn) {
            previewBatch = new ModelBatch();
        } else if (lightVertexShaderStr != null && lightFragmentShaderStr != null) {
            previewBatch = new ModelBatch(lightVertexShaderStr, lightFragmentShaderStr);
        } else {
            previewBatch = new ModelBatch();
        }

        // Setting the shadow light as the environment's shadow map lets the scene shader sample
        // the depth pass that render draws.
        if (GameConfig.musicOn) {
            this.environment.add(shadowLight);
            this.environment.shadowMap = this.shadowLight;
        }

        float fov = 50.0f;
        sceneWidth = Gdx.graphics.getWidth();
        sceneHeight = Gdx.graphics.getHeight();
        // The camera sits at (0, 6.3, -5.6), pitched -90° about X and then turned 180° about Y.
        cameraMain = new PerspectiveCamera(fov, sceneWidth, sceneHeight);
        cameraMain.position.set(0f, 6.3f, -5.6f);
        cameraMain.rotate(new Vector3(1f, 0f, 0f), -90f);
        cameraMain.rotate(new Vector3(0f, 1f, 0f), 180.0f);
        cameraMain.near = 1f;
        cameraMain.far = 300f;
        cameraMain.update();

        // Derived from the viewport width at this point; 1080 px gives 3.78.
        dragSensitivity = 0.0035f * cameraMain.viewportWidth;

        // Init physics
        collisionConfig = new btDefaultCollisionConfiguration();
        dispatcher = new btCollisionDispatcher((btDefaultCollisionConfiguration) collisionConfig);
        broadphase = new btDbvtBroadphase();
        solver = new btSequentialImpulseConstraintSolver();
        dynamicsWorld = new btDiscreteDynamicsWorld(dispatcher, broadphase, solver, collisionConfig);
        // Gravity points along -Z, the same direction launches push, so bodies travel down the
        // field; nothing pulls them toward the floor.
        dynamicsWorld.setGravity(new Vector3(0.0f, 0.0f, -5f));
        nodeEvents = new ContactProcessListener(this);

        // Loading is asynchronous; render calls assets.update() each frame and runs onAssetsLoaded
        // once loading completes.
        assets = new AssetManager();
        assets.load(fieldModelPath, Model.class);

        if (GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_TWO || GameConfig.figureStyle == GameConfig.FigureStyle.COLORS) {
            assets.load("models/fieldw2shadow.g3db", Model.class);
        }

        assets.load(boxModelPath, Model.class);
        assets.load("models/environment.g3db", Model.class);
        assets.load("models/aim_line.g3db", Model.class);
        assets.load("models/heart.g3db", Model.class);
        assets.load("models/bomb.g3db", Model.class);
        assets.load("models/plus_numbers.g3db", Model.class);
        assets.load("models/magnet.g3db", Model.class);

        assetsLoading = true;

    }

    @Override
    public void removeItemsByValue(long id) {

        PhysicsModelInstance cube;
        List result = new ArrayList<>();
        TiledModelInstance instance = null;

        for (int i = 0; i < this.bodies.size(); i++) {
            // The int texture index is widened to long for the comparison.
            if ((instance = (TiledModelInstance) this.bodies.get(i)) != null && instance instanceof PhysicsModelInstance && instance.getTextureIndex()

                    == id) {
                result.add(instance);
            }
        }

        for (int i = 0; i < result.size(); i++) {
            cube = (PhysicsModelInstance) result.get(i);
            bodies.remove(cube);
            dynamicsWorld.removeRigidBody(cube.body);
            bodiesByHash.remove(cube.hashCode());
            cube.dispose();
        }
        result.clear();
    }

    @Override
    public void dispose() {
        disposeSafely(dynamicsWorld);
        disposeSafely(solver);
        disposeSafely(broadphase);
        disposeSafely(dispatcher);
        disposeSafely(collisionConfig);
        disposeSafely(nodeEvents);
        disposeSafely(floorBody);
        disposeSafely(ceilingBody);
        disposeSafely(leftWallBody);
        disposeSafely(rightWallBody);
        disposeSafely(frontWallBody);
        disposeSafely(backWallBody);
        // The held node and the powerup nodes come out of staticNodes first, so disposeAll below
        // does not dispose them a second time.
        removeNode(getDragged());
        removeNode(getAimLine());
        removeNode(getBombNode());
        removeNode(getHeartNode());
        removeNode(getMagnetNode());
        disposeAll(staticNodes);

        staticNodes.clear();
        disposeAll(bodies);

        bodies.clear();
        disposeSafely(sceneBatch);
        disposeSafely(depthBatch);
        disposeSafely(shadowLight);
        disposeSafely(previewBatch);
        disposeSafely(overlayBatch);
        disposeSafely(fieldModel);
        disposeSafely(shadowFieldModel);
        disposeSafely(boxModel);
        disposeSafely(bombModel);
        disposeSafely(heartModel);
        disposeSafely(magnetModel);
        disposeSafely(environmentModel);
        disposeSafely(sphereModel);

        // Walks the same thirty doubling keys that were used to build the plus nodes.
        int plusSize = 2;
        for (int i = 1; i <= 30; i++) {
            disposeSafely((Disposable) plusNodesByValue.get(plusSize));
            plusSize += plusSize;
        }
        plusNodesByValue.clear();
        bodiesByHash.clear();

        disposeAll(previewModels);

        previewModels.clear();
        disposeAll(previewBuffers);
        previewBuffers.clear();
        previewsRendered = false;
        disposeSafely(assets);

    }

    @Override
    public void placeIntoHeartSlot() {

        ModelInstance active = getDragged();
        TiledModelInstance heart = getHeartNode();

        if (active == null || heart == null) {
            return;
        }

        gameController.setHeartMode(true);
        setDraggedNode(null);

        staticNodes.remove(active);

        active.transform.getTranslation(tempNodePos);
        heart.transform.getTranslation(tempCursorPos);

        tempCursorPos.x = tempNodePos.x;
        heart.transform.setTranslation(tempCursorPos);

        this.tiltNode(heart);
        staticNodes.add(heart);

        PlayerStats playerStats = PlayerStats.getInstance();
        // The gem count is read, reduced by one and written back, and the HUD shows the new value.
        int giftCount = playerStats.getGems() - 1;
        playerStats.setGems(giftCount);

        bottomHud.setGiftCount(giftCount);

    }

    /**
     * Creates a bomb body with a box shape of half-extent 0.2 at the given transform and registers
     * it in the world, bodies and bodiesByHash. With main set it is also launched: an impulse of
     * launchForce along -Z, spawnReady cleared until a contact resolves, an onMove call and a
     * sound.
     */
    public void spawnBombBody(Matrix4 transform, boolean main) {
        if (transform == null) {
            return;
        }
        float mass = this.bodyMass;
        Vector3 localInertia = new Vector3();
        Vector3 halfExtents = new Vector3(0.2f, 0.2f, 0.2f);

        btCollisionShape shape = new btBoxShape(halfExtents);

        // A mass of zero or less makes a static body with zero inertia; a positive mass gets the
        // box's inertia.
        if (mass > 0.0f) {
            shape.calculateLocalInertia(mass, localInertia);
        } else {
            localInertia.set(0.0f, 0.0f, 0.0f);
        }

        btRigidBody.btRigidBodyConstructionInfo info = new btRigidBody.btRigidBodyConstructionInfo(mass, null, shape, localInertia);
        SpawnableObject body = new SpawnableObject(bombModel, info);
        // The collidable flag is what handleCollision reads as a bomb.
        body.setCollidable(true);

        body.transform.set(transform);

        body.body.setWorldTransform(body.transform);

        int hashCode = body.hashCode();
        body.body.setUserValue(hashCode);
        bodiesByHash.put(hashCode, body);
        dynamicsWorld.addRigidBody(body.body);
        this.bodies.add(body);

        if (main) {
            if (launchForce != 0.0f) {
                Vector3 impulse = new Vector3(0.0f, 0.0f, -launchForce);
                body.body.setActivationState(1);
                body.body.applyCentralImpulse(impulse);
            }
            spawnReady = false;
            gameController.onMove();
            SoundPlayer.getInstance().playRandomFigureSound();
        }

    }

    /**
     * Adds a tile body: animate true launches it and false only places it. It never queues a
     * bounce.
     */
    public void addBall(int value, TileKind kind, Matrix4 transform, boolean animate) {
        spawnBall(value, kind, transform, animate, false);
    }

    /**
     * Shared builder for tile bodies: main launches the body as spawnBombBody does, localSpawn
     * (only without main) queues a delayed bounce instead, and with neither the body is simply
     * placed. Tiles are the only bodies marked active.
     */
    public void spawnBall(int value, TileKind kind, Matrix4 transform, boolean main, boolean localSpawn) {
        if (transform == null) {
            return;
        }

        float mass = this.bodyMass;
        Vector3 localInertia = new Vector3();
        Vector3 halfExtents = new Vector3(0.2f, 0.2f, 0.2f);
        btCollisionShape shape = new btBoxShape(halfExtents);

        if (mass > 0.0f) {
            shape.calculateLocalInertia(mass, localInertia);
        } else {
            localInertia.set(0.0f, 0.0f, 0.0f);
        }

        btRigidBody.btRigidBodyConstructionInfo info = new btRigidBody.btRigidBodyConstructionInfo(mass, null, shape, localInertia);

        SpawnableObject body = new SpawnableObject(boxModel, info);
        body.setActive(true);
        body.setTextureIndexAndUpdate(value);
        body.setCategory(kind);
        body.transform.set(transform);
        body.body.setWorldTransform(body.transform);

        // The hash doubles as Bullet's user value, which the contact listener reports back to
        // handleCollision.
        int hashCode = body.hashCode();
        body.body.setUserValue(hashCode);
        bodiesByHash.put(hashCode, body);
        dynamicsWorld.addRigidBody(body.body);
        this.bodies.add(body);

        if (main) {
            if (launchForce != 0.0f) {
                Vector3 impulse = new Vector3(0.0f, 0.0f, -launchForce);
                body.body.setActivationState(1);
                body.body.applyCentralImpulse(impulse);
            }
            spawnReady = false;
            gameController.onMove();
            SoundPlayer.getInstance().playRandomFigureSound();
        } else if (localSpawn) {
            // The delay grows with queue position: the first body waits 0 s and the third 0.1 s.
            float delay = pendingEffects.size() * 0.05f;
            pendingEffects.add(new AnimationAttacher(body, new BounceZAnimation(1.0f, delay, 2.0f)));
        }

    }

    /**
     * Same as spawnBombBody, but with the heart model and the dirty flag.
     */
    public void spawnHeartBody(Matrix4 transform, boolean main) {
        if (transform == null) {
            return;
        }

        float mass = this.bodyMass;
        Vector3 localInertia = new Vector3();
        Vector3 halfExtents = new Vector3(0.2f, 0.2f, 0.2f);

        btCollisionShape shape = new btBoxShape(halfExtents);
        if (mass > 0.0f) {
            shape.calculateLocalInertia(mass, localInertia);
        } else {
            localInertia.set(0.0f, 0.0f, 0.0f);
        }

        btRigidBody.btRigidBodyConstructionInfo info = new btRigidBody.btRigidBodyConstructionInfo(mass, null, shape, localInertia);

        SpawnableObject body = new SpawnableObject(heartModel, info);
        // The dirty flag is what handleCollision reads as a heart.
        body.setDirty(true);
        body.transform.set(transform);
        body.body.setWorldTransform(body.transform);

        int hashCode = body.hashCode();
        body.body.setUserValue(hashCode);
        bodiesByHash.put(hashCode, body);
        dynamicsWorld.addRigidBody(body.body);

        this.bodies.add(body);

        if (main) {
            if (launchForce != 0.0f) {
                Vector3 impulse = new Vector3(0.0f, 0.0f, -launchForce);
                body.body.setActivationState(1);
                body.body.applyCentralImpulse(impulse);
            }
            spawnReady = false;
            gameController.onMove();
            SoundPlayer.getInstance().playRandomFigureSound();
        }

    }

    @Override
    public void placeIntoBombSlot() {

        ModelInstance active = getDragged();
        TiledModelInstance bomb = getBombNode();

        if (active == null || bomb == null) {
            return;
        }

        gameController.setBombMode(true);
        setDraggedNode(null);

        staticNodes.remove(active);

        active.transform.getTranslation(tempNodePos);
        bomb.transform.getTranslation(tempBodyPos);

        tempBodyPos.x = tempNodePos.x;
        bomb.transform.setTranslation(tempBodyPos);

        this.tiltNode(bomb);

        staticNodes.add(bomb);
        PlayerStats playerStats = PlayerStats.getInstance();
        int bombCount = playerStats.getBombs() - 1;
        playerStats.setBombs(bombCount);

        bottomHud.setBonusCount(bombCount);

    }

    /**
     * Like spawnBombBody, but with the magnet model and the hidden flag, which handleCollision and
     * the save and restore paths read as a magnet; animate plays the role that main has elsewhere.
     */
    public void spawnMagnetBody(Matrix4 transform, boolean animate) {
        if (transform == null) {
            return;
        }

        float mass = this.bodyMass;
        Vector3 localInertia = new Vector3();
        Vector3 halfExtents = new Vector3(0.2f, 0.2f, 0.2f);
        btCollisionShape shape = new btBoxShape(halfExtents);

        if (mass > 0.0f) {
            shape.calculateLocalInertia(mass, localInertia);
        } else {
            localInertia.set(0.0f, 0.0f, 0.0f);
        }

        btRigidBody.btRigidBodyConstructionInfo info = new btRigidBody.btRigidBodyConstructionInfo(mass, null, shape, localInertia);

        SpawnableObject body = new SpawnableObject(magnetModel, info);
        body.setHidden(true);

        body.transform.set(transform);
        body.body.setWorldTransform(body.transform);
        int hashCode = body.hashCode();
        body.body.setUserValue(hashCode);
        bodiesByHash.put(hashCode, body);
        dynamicsWorld.addRigidBody(body.body);
        this.bodies.add(body);

        if (animate) {
            if (launchForce != 0.0f) {
                Vector3 impulse = new Vector3(0.0f, 0.0f, -launchForce);
                body.body.setActivationState(1);
                body.body.applyCentralImpulse(impulse);
            }

            spawnReady = false;
            gameController.onMove();
            SoundPlayer.getInstance().playRandomFigureSound();
        }

    }

    @Override
    public void pause() {
        saveState();
    }

    @Override
    public void render() {

        if (ready) {
            if (!isPaused()) {
                // Each step is at most 1/30 s, and Bullet splits it into at most five fixed
                // substeps of 1/60 s.
                float stepTime = Math.min(0.033333335f, Gdx.graphics.getDeltaTime());
                // pendingSteps is copied and zeroed before stepping, so it runs only once: 50
                // pending steps run fifty steps this frame, and otherwise one step runs.
                int localPendingSteps = pendingSteps;

                // обнуляем накопитель
                pendingSteps = 0;

                if (localPendingSteps > 0) {

                    do {
                        dynamicsWorld.stepSimulation(stepTime, 5, 0.016666668f);
                    } while (--localPendingSteps > 0);
                } else {
                    dynamicsWorld.stepSimulation(stepTime, 5, 0.016666668f);
                }

                // Bounces are attached after stepping, one for each queued body, and the queue is
                // then emptied.
                if (pendingEffects.size() > 0) {

                    for (Iterator effectIterator = pendingEffects.iterator(); effectIterator.hasNext(); ) {
                        AnimationAttacher attacher = (AnimationAttacher) effectIterator.next();
                        attacher.attachAnimation();
                    }

                    pendingEffects.clear();

                }

                Iterator it = bodies.iterator();
                Animation2 animation;
                PhysicsModelInstance instance;

                boolean containsAppear = false;

                while (it.hasNext()) {
                    instance = (PhysicsModelInstance) it.next();
                    animation = instance.getOwner();
                    // A running animation drives the drawn transform; otherwise the drawn
                    // transform is copied from the physics body. The animation does not move the
                    // physics body itself.
                    if (animation != null && !animation.isFinished()) {
                        animation.applyTransform(instance);
                        if (Animation2.AnimationType.APPEAR_CUBE_ANIMATION.equals(animation.getType())) {

                            containsAppear = true;

                        }

                    } else {
                        instance.body.getWorldTransform(instance.transform);
                    }
                }

                // Input stays off for as long as any body plays an appear animation and comes back
                // on the first frame in which none does.
                if (containsAppear) {
                    this.setInputEnabled(false);
                } else {
                    if (!isInputEnabled()) {
                        this.setInputEnabled(true);
                    }
                }

            }
        } else if (assetsLoading && assets.update()) {
            // Building the scene takes this whole frame; drawing starts on the next.
            onAssetsLoaded();
            return;
        }

        if (ready) {

            // Shadow pass: only the bodies are drawn into the depth map, which is taken along the
            // camera's direction from the origin.
            if (GameConfig.musicOn) {

                shadowLight.begin(Vector3.Zero, this.cameraMain.direction);
                depthBatch.begin(shadowLight.getCamera());
                depthBatch.render((Iterable) bodies, environment);
                depthBatch.end();

                shadowLight.end();

            }

            // Draw order: static nodes, then bodies, then animated nodes, followed by the overlay
            // in its own batch.
            sceneBatch.begin(cameraMain);

            sceneBatch.render((Iterable) staticNodes, environment);
            sceneBatch.render((Iterable) bodies, environment);
            sceneBatch.render((Iterable) animatedNodes, environment);

            sceneBatch.end();

            overlayBatch.begin(cameraMain);
            overlayBatch.render(overlayInstances, environment);
            overlayBatch.end();

        }

    }

    @Override
    public void resize(int w, int h) {
        if (cameraMain != null) {
            (cameraMain).viewportWidth = w;
            (cameraMain).viewportHeight = h;
            (cameraMain).update();
        }

    }

    @Override
    public void resume() {

    }

    /**
     * Launches a bomb body at the held node's transform, tilt included.
     */
    public void releaseBomb(TiledModelInstance node) {
        if (node == null) {
            return;
        }

        spawnBombBody(node.transform, true);

    }

    /**
     * Launches a tile body with the held node's value, category and transform.
     */
    public void releaseBall(TiledModelInstance node) {
        if (node == null) {
            return;
        }

        addBall(node.getTextureIndex(), node.getCategory(), node.transform, true);


    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (pointer != 0) {
            return false;
        }
        if (!this.isInputEnabled()) {
            return false;
        }

        TiledModelInstance dragged = getActiveNode();
        if (dragged != null && !dragging) {
            dragStartTouch.set(screenX, screenY, 0.0f);
            dragging = true;
            dragMoved = false;
        }

        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Указатель
        if (pointer != 0) {
            return false;
        }
        if (!this.isInputEnabled()) {
            return false;
        }
        if (!dragging) {
            return false;
        } else {
            moveDraggedNode(screenX, true);
        }
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int param2, int param3) {

        if (param2 != 0) {
            return false;
        }

        if (!this.isInputEnabled()) {
            return false;
        }

        if (!dragging) {
            return false;
        } else {

            // dragMoved chooses the placement: after any applied smooth step, only one more smooth
            // step can follow; after none, the node jumps to the tapped X.
            moveDraggedNode(x, dragMoved);

            final TiledModelInstance dragged = getActiveNode();

            if (dragged != null) {
                if (gameController.isBombMode()) {
                    releaseBomb(dragged);
                    gameController.setBombMode(false);
                } else if (gameController.isHeartMode()) {
                    releaseHeart(dragged);
                    gameController.setHeartMode(false);
                } else if (gameController.isMagnetMode()) {
                    releaseMagnet(dragged);
                    gameController.setMagnetMode(false);
                } else {
                    releaseBall(dragged);
                }

                // The held node leaves the scene and the held slot is emptied, so getActiveNode
                // returns nothing until the timer spawns a new tile or a powerup mode is set.
                staticNodes.remove(dragged);
                setDraggedNode(null);

                TiledModelInstance overlay = getAimLine();

                if (overlay != null) {
                    overlayInstances.remove(overlay);
                }

                // After one second a new tile is spawned and the aim line restored; during that
                // gap touches find no active node.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {

                        spawnNextBall();
                        syncOverlay();

                    }
                }, 1.0f);

            }

            dragging = false;
            dragMoved = false;

            return false;
        }
    }

    /**
     * Launches a heart body at the held node's transform.
     */
    public void releaseHeart(TiledModelInstance node) {
        if (node == null) {
            return;
        }

        spawnHeartBody(node.transform, true);

    }

    /**
     * Launches a magnet body at the held node's transform.
     */
    public void releaseMagnet(TiledModelInstance node) {
        if (node == null) {
            return;
        }

        spawnMagnetBody(node.transform, true);

    }

    @Override
    public void placeIntoMagnetSlot() {

        ModelInstance active = getDragged();
        TiledModelInstance magnet = getMagnetNode();

        if (active == null || magnet == null) {
            return;
        }

        gameController.setMagnetMode(true);
        setDraggedNode(null);

        // Убираем объект в руке
        staticNodes.remove(active);

        active.transform.getTranslation(tempNodePos);
        magnet.transform.getTranslation(tempCursorPos);

        tempCursorPos.x = tempNodePos.x;
        magnet.transform.setTranslation(tempCursorPos);

        this.tiltNode(magnet);

        staticNodes.add(magnet);

        PlayerStats playerStats = PlayerStats.getInstance();
        playerStats.setMagnets(playerStats.getMagnets() - 1);

    }

    @Override
    public TiledModelInstance getDragged() {
        return draggedNode;
    }

    public TiledModelInstance getAimLine() {
        return aimLine;
    }

    public TiledModelInstance getBombNode() {
        return bombNode;
    }
}
