/*
 * Top-level application listener that builds the game in create and then, on each frame, draws the
 * background stage, the current field screen and the bottom HUD stage, in that order. create wires
 * one GameplayController to the background stage, the coins overlay, the bottom HUD and the field
 * screen. It takes its settings from fields that must be set before create runs. Input arrives
 * here first: a press is offered to the HUD stage, then the background stage, then the screen, and
 * whichever stage accepts it receives the rest of that gesture. dispose tears the pieces down and
 * saves persisted data before releasing the stores.
 */
package app.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import app.audio.CommonStorage;
import backdrop.BackgroundStage;
import backdrop.BottomHud;
import app.core.EffectFactory;
import app.core.GameAssets;
import app.events.EventBus;
import app.events.EventListener;
import app.field.FieldScreen;
import app.field.GameListener;
import app.newblock.BaseOverlay;
import app.newblock.CoinsOverlay;
import app.stats.PlayerStats;
import game.board.GameplayController;

public class GameApp extends InputAdapter implements ApplicationListener, GameContext, EventListener {
    /**
     * The active field screen. render, resize, pause, resume and touch events reach it after the
     * stages.
     */
    private GameListener screen;
    /**
     * Set to the background stage in create. It is drawn first on each frame and offered touches
     * second.
     */
    private Stage hudStage;
    /**
     * Set to the bottom HUD in create. It is drawn last on each frame, so it is offered touches
     * first.
     */
    private Stage overlayStage;
    private int startIndex;
    private boolean musicEnabled;
    private boolean fxEnabled;
    /**
     * Together with pendingHudStage, holds a queued stage swap that render carries out only when
     * both are set. This stage is then disposed, and pendingHudStage becomes the overlay stage.
     */
    private Stage pendingOverlayStage;
    private Stage pendingHudStage;
    /**
     * Counts frames while a swap is queued, and is reset to 0 when the swap happens.
     */
    private int swapCounter = 0;
    /**
     * Set when the overlay stage accepts the current press; overlayTouched likewise marks that the
     * hud stage accepted it. touchDragged and touchUp read both flags with this same meaning.
     */
    private boolean hudTouched = false;
    private boolean overlayTouched = false;
    /**
     * Stays false until the loading screen reports that its thumbnails are captured. render then
     * forces one resize and sets this flag.
     */
    private boolean initialized = false;
    private int clearFlags;
    public static boolean debugEnabled;
    private FieldScreen loadingScreen;
    private float[] insets;
    /**
     * Defaults to 128. create copies it into GameplayController.bigWinThreshold, so setFadeAlpha
     * only has an effect before create.
     */
    private int fadeAlpha = 128;
    private Batch spriteBatch;
    private boolean suspended = false;
    private boolean swapReady;

    private void resizeStage(Stage stage, int width, int height) {
        if (stage != null) {
            stage.getViewport().update(width, height);
        }
    }

    private void disposeQuietly(Disposable resource) {
        if (resource != null) {
            resource.dispose();
        }
    }

    public int getFadeAlpha() {
        return fadeAlpha;
    }

    public float[] getInsets() {
        return insets;
    }

    public GameListener getScreen() {
        return screen;
    }

    public Stage getHudStage() {
        return hudStage;
    }

    public Stage getOverlayStage() {
        return overlayStage;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * Installs the table in the shared config and activates row 1, so frame colors and values come
     * from the second row. A table with fewer than two rows leaves the previously active row in
     * place.
     */
    public void applyFrameTable(int[][] table) {
        GameConfig config = GameConfig.getInstance();
        config.setFrameTable(table);
        config.selectRow(1);
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public boolean isFxEnabled() {
        return fxEnabled;
    }

    public boolean isOverlayTouched() {
        return overlayTouched;
    }

    public boolean isHudTouched() {
        return hudTouched;
    }

    public void setFadeAlpha(int value) {
        fadeAlpha = value;
    }

    public void setInsets(float[] values) {
        insets = values;
    }

    /**
     * The callbacks are held by the shared RewardDispatcher rather than here, so purchase and
     * video requests from any screen reach the same host implementation.
     */
    public void registerCallbacks(GameCallbacks callbacks) {
        RewardDispatcher.getInstance().setGameCallbacks(callbacks);
    }

    public void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    public void setOverlayStage(Stage stage) {
        overlayStage = stage;
    }

    public void setScreen(GameListener listener) {
        screen = listener;
    }

    public void setHudStage(Stage stage) {
        hudStage = stage;
    }

    public void setStartIndex(int index) {
        startIndex = index;
    }

    public void setFxEnabled(boolean enabled) {
        fxEnabled = enabled;
    }

    public void setOverlayTouched(boolean touched) {
        overlayTouched = touched;
    }

    public void setHudTouched(boolean touched) {
        hudTouched = touched;
    }

    @Override
    public void create() {
        // Bullet's native library must be initialized before any physics objects are created.
        Bullet.init();
        DataStore.getInstance().load();
        SoundPlayer.getInstance().load();
        DataStore.getInstance().init();
        CommonStorage.getInstance().load();
        // Settings passed in through the setters before create are copied into static fields here.
        // Changing them after create does not update these copies.
        GameConfig.musicOn = isMusicEnabled();
        GameplayController.bigWinThreshold = getFadeAlpha();
        GameplayController.bonusEnabled = isFxEnabled();
        spriteBatch = new PolygonSpriteBatch();
        ScreenViewport viewport = new ScreenViewport();
        // The controller is the hub: each view built below is handed to it, and it also receives
        // references back to the stages and the screen.
        GameplayController controller = new GameplayController(this);
        controller.setSavedState(PlayerStats.getInstance().snapshot());
        BackgroundStage backgroundStage = new BackgroundStage(viewport, spriteBatch);
        BaseOverlay overlay = new CoinsOverlay(backgroundStage, controller);
        controller.setOverlay(overlay);
        controller.setBackgroundStage(backgroundStage);
        setHudStage(backgroundStage);
        BottomHud bottomHud = new BottomHud(viewport, this, controller, spriteBatch);
        controller.setBoardView(bottomHud);
        // The overlay needs the bottom edge of the HUD's button before init, which is why the HUD
        // is built first.
        overlay.setOffset(bottomHud.getButtonBottomY());
        overlay.init();
        FieldScreen fieldScreen = new FieldScreen(this, controller);
        fieldScreen.setGameStage(bottomHud);
        // Start index and insets are read only here, so they must be set on this object before
        // create.
        fieldScreen.setPending(getStartIndex());
        fieldScreen.loadConfig(getInsets());
        fieldScreen.create();
        setScreen(fieldScreen);
        controller.setPlayerBoard(fieldScreen);
        // Kept so that render can delay finishing initialization until this screen has captured
        // its thumbnails.
        loadingScreen = fieldScreen;
        setOverlayStage(bottomHud);
        // This listener receives all input and routes it by hand to the stages and the screen.
        Gdx.input.setInputProcessor(this);
        boolean coverageSampling = Gdx.graphics.getBufferFormat().coverageSampling;
        // color and depth buffers, plus the coverage buffer when it is in use
        clearFlags = (coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0) | GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT;
        EventBus.getInstance().register(this);
    }

    @Override
    public void pause() {
        ApplicationListener listener = getScreen();
        if (listener != null) {
            listener.pause();
        }
    }

    @Override
    public void render() {
        float deltaTime;
        // While blacked out, the frame is cleared to black and nothing else runs, so stage and
        // screen time does not advance.
        if (suspended) {
            Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            return;
        }
        // Once the thumbnails are ready, a resize is forced, so every stage and the screen receive
        // the real back-buffer size at that point.
        if (!initialized) {
            if (loadingScreen != null) {
                if (loadingScreen.captureThumbnails()) {
                    resize(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
                    initialized = true;
                }
            } else {
                initialized = true;
            }
        }
        // Clears to white using the flags chosen in create, then draws back to front: hud stage,
        // screen, overlay stage.
        Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        Gdx.gl.glClear(clearFlags);
        deltaTime = Gdx.graphics.getDeltaTime();
        Stage hud = getHudStage();
        if (hud != null) {
            hud.act(deltaTime);
            hud.draw();
        }
        GameListener current = getScreen();
        if (current != null) {
            current.act(deltaTime);
            current.render();
        }
        Stage overlay = getOverlayStage();
        if (overlay != null) {
            overlay.act(deltaTime);
            overlay.draw();
        }
        Stage outgoing = pendingOverlayStage;
        Stage incoming = pendingHudStage;
        // While swapReady is true, a queued swap waits until the counter passes 8: the counter
        // reaches 9 on the ninth frame and the swap happens then. With swapReady false, the swap
        // happens on the first frame.
        if (outgoing != null && incoming != null) {
            swapCounter++;
            if (swapCounter > 8 || !swapReady) {
                swapCounter = 0;
                disposeQuietly(outgoing);
                setOverlayStage(incoming);
                pendingHudStage = null;
                pendingOverlayStage = null;
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        resizeStage(getHudStage(), width, height);
        ApplicationListener listener = getScreen();
        if (listener != null) {
            listener.resize(width, height);
        }
        resizeStage(getOverlayStage(), width, height);
    }

    @Override
    public void resume() {
        ApplicationListener listener = getScreen();
        if (listener != null) {
            listener.resume();
        }
    }

    @Override
    public void setBlackedOut(boolean value) {
        suspended = value;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Only the first finger is handled; other pointers are ignored and reported as unhandled.
        if (pointer != 0) {
            return false;
        }
        // Each press begins by clearing the capture flag, so a capture left from an earlier
        // gesture cannot redirect this one.
        setHudTouched(false);
        Stage overlay = getOverlayStage();
        if (overlay != null && overlay.touchDown(screenX, screenY, pointer, button)) {
            setHudTouched(true);
            return true;
        }
        setOverlayTouched(false);
        Stage hud = getHudStage();
        if (hud != null && hud.touchDown(screenX, screenY, pointer, button)) {
            setOverlayTouched(true);
            return true;
        }
        // The screen sees the press only when neither stage handled it, and the event is still
        // reported as unhandled.
        GameListener current = getScreen();
        if (current != null) {
            current.touchDown(screenX, screenY, pointer, button);
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer != 0) {
            return false;
        }
        // While a stage holds the press, drags go to that stage only.
        if (isHudTouched() || isOverlayTouched()) {
            // hudTouched means the overlay stage holds the press, so it selects getOverlayStage.
            // Drags are reported as handled even when that stage is null.
            Stage touched = isHudTouched() ? getOverlayStage() : getHudStage();
            if (touched != null) {
                touched.touchDragged(screenX, screenY, pointer);
            }
            return true;
        }
        GameListener current = getScreen();
        if (current != null) {
            current.touchDragged(screenX, screenY, pointer);
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pointer != 0) {
            return false;
        }
        // The flag is read before it is cleared, so the release goes to the stage that received
        // the press and a second release finds no capture.
        boolean wasHudTouched = isHudTouched();
        setHudTouched(false);
        if (wasHudTouched) {
            Stage overlay = getOverlayStage();
            if (overlay != null) {
                overlay.touchUp(screenX, screenY, pointer, button);
            }
            return true;
        }
        boolean wasOverlayTouched = isOverlayTouched();
        setOverlayTouched(false);
        if (wasOverlayTouched) {
            Stage hud = getHudStage();
            if (hud != null) {
                hud.touchUp(screenX, screenY, pointer, button);
            }
            return true;
        }
        GameListener current = getScreen();
        if (current != null) {
            current.touchUp(screenX, screenY, pointer, button);
        }
        return false;
    }

    @Override
    public void dispose() {
        // All steps run inside one try, so a failure anywhere is logged instead of thrown, but the
        // steps after the failing one are skipped.
        try {
            disposeQuietly(getHudStage());
            setHudStage(null);
            disposeQuietly(getOverlayStage());
            setOverlayStage(null);
            AssetCache.getInstance().dispose();
            GameAssets.getInstance().dispose();
            EffectFactory.getInstance().reset();
            SoundPlayer.getInstance().dispose();
            // Each store saves before it is released.
            DataStore.getInstance().save();
            DataStore.getInstance().release();
            CommonStorage.getInstance().save();
            CommonStorage.getInstance().release();
            ApplicationListener listener = getScreen();
            // The screen field is cleared before the listener is disposed, so getScreen no longer
            // returns it during its teardown.
            setScreen(null);
            if (listener != null) {
                listener.dispose();
            }
            disposeQuietly(spriteBatch);
            spriteBatch = null;
            EventBus.getInstance().release();
        } catch (Throwable error) {
            Gdx.app.log("MyLogs", "dispose exp " + error);
        }
        // Reset even after a failure, so a later render would wait for the loading screen again.
        initialized = false;
    }
}
