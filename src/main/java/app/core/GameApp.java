/*
 * Runs the application lifecycle. create loads the sound, storage and settings singletons, builds
 * one shared batch and a 1024x2048 fill viewport, and makes a GameStage the current stage and
 * input target. Each render clears to black, then steps and draws the current stage. It then
 * either completes a stage swap, once both swap slots are set, or runs the DeferredActions queued
 * through setListener. resize remembers the window size so a stage built later can still be
 * fitted, and dispose tears down the stage, singletons and batch.
 */
package app.core;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FillViewport;

import action.DeferredAction;
import app.audio.CommonStorage;
import app.board2.GameStage;
import app.events.EventBus;
import app.events.EventListener;
import app.model.GameBoard;
import app.stage.BaseStage;
import app.stage.ClassicGameScreen;
import analytics.Analytics;
import app.tracking.Dialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * LibGDX adapter that wires the game engine into a main Stage chain.
 */
public class GameApp extends ApplicationAdapter implements StateChecker, EventListener {

    public static boolean debugMode = false;
    /**
     * Counts frames while both swap slots are set, and goes back to 0 when the swap happens.
     */
    private int transitionFrames = 0;
    /**
     * Outgoing stage of a swap: it is disposed when the swap completes.
     */
    private Stage pendingStage;
    /**
     * Incoming stage of a swap: it becomes currentStage and the input processor.
     */
    private Stage nextStage;
    /**
     * When false, the swap completes on the first frame both slots are set. When true, it waits
     * until the counter passes 8, which is the ninth such frame.
     */
    private boolean transitionAllowed;
    /**
     * Stays true until the end of create, so a render arriving earlier only clears the screen and
     * neither draws nor runs tasks.
     */
    private boolean loading = true;
    /**
     * Receives the viewport, batch and this as event handler in create, and has them set back to
     * null in dispose.
     */
    private final BaseStage appServices = new ClassicGameScreen();
    private Batch spriteBatch;
    /**
     * Stays null until create, so setListener calls made before create drop their listener.
     */
    private List pendingTasks;

    /**
     * resize can arrive before create; these fields keep the size so create can apply it to the
     * new stage.
     */
    private boolean sizeKnown = false;
    private int screenWidth;
    private int screenHeight;

    private Stage currentStage;
    /**
     * While true, render only clears to black and skips acting, drawing, swapping and queued
     * tasks.
     */
    private boolean blackedOut = false;

    /**
     * Returns true when either swap slot is set, although render swaps only when both are.
     */
    @Override
    public boolean isReady() {
        Stage initialStage = this.pendingStage;
        Stage finalStage = this.nextStage;
        return initialStage != null || finalStage != null;
    }

    /**
     * Queues a non-null action, which render runs on a frame with no pending swap. Null actions
     * are ignored.
     */
    @Override
    public void setListener(DeferredAction listener) {
        List temp = this.pendingTasks;
        if (listener != null && temp != null) {
            temp.add(listener);
        }
    }

    @Override
    public void create() {
        // With the back key caught, libGDX hands it to the game instead of passing it on to the
        // platform.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        this.pendingTasks = new ArrayList<DeferredAction>();

        BonusManager bonusManager = BonusManager.getInstance();
        SoundManager.getInstance().loadSounds();
        GameStorage gameStorage = GameStorage.getInstance();
        gameStorage.touchPrefs();
        BaseStage.LevelMode levelMode = BaseStage.LevelMode.Classic;

        gameStorage.loadGameState(levelMode);
        GameStorage.init();
        CommonStorage.getInstance().load();
        // Uses the stored consent answer, or "notAsked" when the key has never been written.
        bonusManager.setAskState(gameStorage.getCommonString("consentEea1010Link", "notAsked"));

        GameBoard.getInstance().setStyle(levelMode);

        this.spriteBatch = new PolygonSpriteBatch();

        // FillViewport keeps the 1024x2048 world aspect and scales it to cover the whole screen,
        // cropping whatever overflows.
        FillViewport viewport = new FillViewport(1024.0F, 2048.0F);

        this.appServices.setViewport(viewport);
        this.appServices.setBatch(spriteBatch);
        this.appServices.setEventHandler(this);
        GameStage.applyGameMode(this.appServices.getLevelMode());
        this.appServices.setRestarting(false);
        ClassicGameScreen.restoreSettings();
        // The stage shares this viewport and batch, so the batch must outlive it.
        this.currentStage = new GameStage(viewport, this, appServices, this.spriteBatch);
        // Applies a size that resize stored before the stage existed.
        if(this.sizeKnown){
            this.currentStage.getViewport().update(this.screenWidth, this.screenHeight);
        }
        Gdx.input.setInputProcessor(currentStage);
        EventBus.getInstance().register(this);
        // Cleared last, so render only reaches the stage once all of the wiring above is done.
        loading = false;
    }

    /**
     * Clean up assets.
     */
    @Override
    public void dispose() {
        // Disposed and nulled before the shared batch is released further down.
        if (this.currentStage != null) {
            this.currentStage.dispose();
        }
        this.currentStage = null;

        GameAssets.getInstance().dispose();
        GameAssets.getInstance().dispose();
        EffectFactory.getInstance().reset();
        SpriteCache.getInstance().disposeAll();
        ParticleManager.getInstance().releaseAll();
        SoundManager.getInstance().dispose();

        // Each store is written out before it is released or reset.
        CommonStorage.getInstance().save();
        CommonStorage.getInstance().release();
        GameStorage.getInstance().flushAll();
        GameStorage.getInstance().reset();
        BonusManager.getInstance().reset();
        EffectFactory.getInstance().reset();
        // Disposed only after the stage that drew with it.
        if (spriteBatch != null) {
            spriteBatch.dispose();
        }
        this.spriteBatch = null;
        // Drops the references handed over in create.
        this.appServices.setViewport(null);
        this.appServices.setBatch(null);
        this.appServices.setEventHandler(null);

        EventBus.getInstance().reset();
    }

    /**
     * A paused game is one to continue, so the save that follows keeps its board.
     */
    @Override
    public void pause() {
        appServices.pauseGame();
    }

    public void setBonusHost(BonusHost host) {
        BonusManager.getInstance().setHost(host);
    }

    public void setReporter(Dialog2 reporter) {
        Analytics tracker = Analytics.getInstance();
        tracker.setReporter(reporter);
    }

    @Override
    public void render() {
        if (this.blackedOut) {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            return;
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (loading) {
            return;
        }

        Stage currentStage = this.currentStage;
        if (currentStage != null) {
            // The step is capped at 0.02 s, so a 0.5 s stall advances actions by only 0.02 s.
            currentStage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.02f));
            currentStage.draw();
        }

        // Swap stages once new screen is ready or timeout occurs.
        Stage initial = this.pendingStage;
        Stage finalStage = this.nextStage;
        // When only one slot is set, this branch is skipped and the queued tasks run instead.
        if (initial != null && finalStage != null) {
            if (++this.transitionFrames > 8 || !transitionAllowed) {
                this.transitionFrames = 0;
                // The outgoing stage is disposed before the incoming one takes over as current
                // stage and input target.
                initial.dispose();
                this.currentStage = finalStage;
                Gdx.input.setInputProcessor(finalStage);
                this.nextStage = null;
                this.pendingStage = null;
            }
        } else {
            // Run the tasks queued while no stage swap is pending.
            List temp = this.pendingTasks;
            if (temp != null && temp.size() > 0) {
                // size() is read again on every pass, so a task queued by a running task also runs
                // this frame before clear empties the list.
                for (int i = 0; i < temp.size(); i++) {
                    DeferredAction task = (DeferredAction) temp.get(i);
                    if (task != null) {
                        task.apply();
                    }
                }
                temp.clear();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // Stored even when no stage exists yet, so create can apply the size later.
        this.sizeKnown = true;
        this.screenWidth = width;
        this.screenHeight = height;
        Stage stage = this.currentStage;
        if (stage != null) {
            stage.getViewport().update(width, height);
        }
    }
    
    @Override
    public void setBlackedOut(boolean value) {
        this.blackedOut = value;
    }
}
