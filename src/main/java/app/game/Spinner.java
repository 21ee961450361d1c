/*
 * Hosts the game's libGDX application loop: create() loads the stores and sound, builds one
 * gameplay controller and wires it to a background stage, a coins overlay, a bottom HUD stage and
 * a field screen, then makes itself the input processor. Each frame, render() draws the menu
 * stage, then the screen, then the game stage, so the game stage ends up on top. Touches go in the
 * reverse order: game stage first, then menu stage, then screen. The two touched flags remember
 * which stage took a touch, so later drags and releases reach that same stage. Settings passed
 * through the setters must be in place before create(), because create() reads them only once.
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
import app.core.EffectFactory;
import app.core.GameAssets;
import app.field.FieldScreen2;
import app.field.GameListener;
import app.newblock.BaseOverlay;
import app.newblock.CoinsOverlay;
import backdrop.BackgroundStage;
import backdrop.BottomHud;
import game.board.GameplayController;
import app.events.EventBus;
import app.events.EventListener;
import app.stats.PlayerStats;

public class Spinner extends InputAdapter implements ApplicationListener, GameContext, EventListener {

   /**
    * Global flag that nothing in this class reads or writes.
    */
   public static boolean debugBuild;
   private GameListener screen;
   private Stage menuStage;
   private Stage gameStage;
   /**
    * Stage that render() disposes when it swaps nextStage in as the game stage.
    */
   private Stage pendingStage;
   /**
    * Stage that render() installs as the game stage once both it and pendingStage are set.
    */
   private Stage nextStage;
   private boolean ready;
   private GameListener initialScreen;
   /**
    * Value handed to the field screen as its spawn count during create().
    */
   private int mode;
   private boolean debug;
   private boolean showFps;
   private float[] shaderParams;
   /**
    * Buffer bits cleared each frame, worked out once in create() from the surface's buffer format.
    */
   private int clearMask;
   private Batch spriteBatch;
   /**
    * Counts the frames during which a stage swap is waiting, and is reset to zero when the swap
    * happens.
    */
   private int frameCounter = 0;
   private boolean gameStageTouched = false;
   private boolean menuStageTouched = false;
   /**
    * Stays false until the first screen reports its thumbnails are captured; dispose() sets it
    * back to false.
    */
   private boolean initialized = false;
   /**
    * create() copies this into GameplayController.bigWinThreshold, so a change made after create()
    * has no effect there.
    */
   private int cacheSize = 128;
   private boolean paused = false;


   /**
    * Null stages are skipped, so resize() can run before both stages exist.
    */
   private void resizeStage(Stage stage, int width, int height) {
       if (stage != null) {
           stage.getViewport().update(width, height);
       }
   }

   /**
    * Skips null, so dispose() also works when create() never set up a stage.
    */
   private void disposeSafely(Disposable disposable) {
       if (disposable != null) {
           disposable.dispose();
       }
   }

   public int getCacheSize() {
       return this.cacheSize;
   }

   public float[] getShaderParams() {
       return this.shaderParams;
   }

   public GameListener getScreen() {
       return this.screen;
   }

   public Stage getMenuStage() {
       return this.menuStage;
   }

   public Stage getGameStage() {
       return this.gameStage;
   }

   public int getMode() {
       return this.mode;
   }

   /**
    * Puts the table into the shared GameConfig, then selects row 2 of it.
    */
   public void applyBoard(int[][] frameTable) {
      GameConfig config = GameConfig.getInstance();
      config.setFrameTable(frameTable);
      config.selectRow(2);
   }

   public boolean isDebug() {
       return this.debug;
   }

   public boolean isShowFps() {
       return this.showFps;
   }

   public boolean isMenuStageTouched() {
       return this.menuStageTouched;
   }

   public boolean isGameStageTouched() {
       return this.gameStageTouched;
   }


  public void setCacheSize(int size) {
       this.cacheSize = size;
   }

  public void setShaderParams(float[] params) {
       this.shaderParams = params;
   }

  /**
   * Hands the callbacks to the RewardDispatcher singleton; this class keeps no reference to them.
   */
  public void registerActor(GameCallbacks callbacks) {
      RewardDispatcher.getInstance().setGameCallbacks(callbacks);
   }

   public void setDebug(boolean debug) {
       this.debug = debug;
   }

   public void setGameStage(Stage stage) {
       this.gameStage = stage;
   }

   public void setScreen(GameListener screen) {
       this.screen = screen;
   }

   public void setMenuStage(Stage stage) {
       this.menuStage = stage;
   }

   public void setMode(int mode) {
       this.mode = mode;
   }

   public void setShowFps(boolean showFps) {
       this.showFps = showFps;
   }

   public void setMenuStageTouched(boolean touched) {
       this.menuStageTouched = touched;
   }

   public void setGameStageTouched(boolean gameStageTouched) {
     this.gameStageTouched = gameStageTouched;
   }


   @Override
   public void create() {
       // Bullet must be initialised before any physics objects are built.
       Bullet.init();
       // The data store is loaded before it is initialised, and both happen before the gameplay
       // controller reads the player stats.
       DataStore.getInstance().load();
       SoundPlayer.getInstance().load();
       DataStore.getInstance().init();
       CommonStorage.getInstance().load();
       // These three statics take their values from this object's fields, so setDebug, setShowFps
       // and setCacheSize must all be called before create().
       GameConfig.musicOn = this.isDebug();
       GameplayController.bigWinThreshold = this.getCacheSize();
       GameplayController.bonusEnabled = this.isShowFps();
       // The HUD and the background stage share one batch and one viewport, so a resize reaches
       // both.
       this.spriteBatch = new PolygonSpriteBatch();
       ScreenViewport viewport = new ScreenViewport();
       GameplayController gameplay = new GameplayController(this);
       // The controller starts from a snapshot of the player stats that exist at this point.
       gameplay.setSavedState(PlayerStats.getInstance().snapshot());
       BackgroundStage backgroundStage = new BackgroundStage(viewport, this.spriteBatch);
       BaseOverlay overlay = new CoinsOverlay(backgroundStage, gameplay);
       gameplay.setOverlay(overlay);
       gameplay.setBackgroundStage(backgroundStage);
       setMenuStage(backgroundStage);
       BottomHud bottomHud = new BottomHud(viewport, this, gameplay, this.spriteBatch);
       gameplay.setBoardView(bottomHud);
       // The overlay's offset depends on the HUD's button position, so the HUD has to be built
       // before overlay.init() runs.
       overlay.setOffset(bottomHud.getButtonBottomY());
       overlay.init();
       FieldScreen2 playerScreen = new FieldScreen2(this, gameplay);
       playerScreen.setBoardScene(bottomHud);
       playerScreen.setSpawnCount(this.getMode());
       playerScreen.applySettings(this.getShaderParams());
       playerScreen.create();
       // The field screen becomes both the active screen and the initial screen; render() waits on
       // the initial screen before its first resize.
       this.setScreen(playerScreen);
       gameplay.setPlayerBoard(playerScreen);
       this.initialScreen = playerScreen;
       this.setGameStage(bottomHud);
       // From here on, this object receives every raw touch and routes it in touchDown,
       // touchDragged and touchUp.
       Gdx.input.setInputProcessor(this);
       // color and depth buffers, plus the coverage buffer when it is in use
       int bufferFormatFlag = Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0;
       this.clearMask = GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | bufferFormatFlag;
       // Registered last, so the object is fully wired before any event reaches it.
       EventBus.getInstance().register(this);
   }

   @Override
   public void pause() {
       // Only the screen is told about pause and resume; the stages are not.
       ApplicationListener currentScreen = this.getScreen();
       if (currentScreen != null) {
           currentScreen.pause();
       }

   }

   @Override
   public void render() {
       // While blacked out, the frame is cleared to black and nothing acts, so no stage or screen
       // time moves on.
       if (this.paused) {
           Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
           Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
       } else {
           // Startup is held back until captureThumbnails() returns true. That frame then forces a
           // resize to the back buffer size, and the check is not made again.
           if (!this.initialized) {
               if (this.initialScreen != null) {
                   if (this.initialScreen.captureThumbnails()) {
                       this.resize(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
                       this.initialized = true;
                   }
               } else {
                   this.initialized = true;
               }
           }

           // The background is white when drawing normally and black when blacked out.
           Gdx.gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
           Gdx.gl.glClear(this.clearMask);
           float delta = Gdx.graphics.getDeltaTime();
           // Drawing order is menu stage, then screen, then game stage, so later drawings lie on
           // top.
           Stage menu = this.getMenuStage();
           if (menu != null) {
               menu.act(delta);
               menu.draw();
           }

           GameListener screen = this.getScreen();
           if (screen != null) {
               screen.act(delta);
               screen.render();
           }

           Stage game = this.getGameStage();
           if (game != null) {
               game.act(delta);
               game.draw();
           }

           Stage pending = this.pendingStage;
           Stage pending2 = this.nextStage;
           // Because of short-circuiting, the counter only moves while both stages are pending.
           // With ready true, the swap waits until the counter goes past 8, which is the 9th such
           // frame. With ready false, the swap happens on the first frame.
           if (pending != null && pending2 != null && (++this.frameCounter > 8 || !this.ready)) {
               this.frameCounter = 0;
               // The old pending stage is disposed before the next stage replaces the game stage.
               pending.dispose();
               this.setGameStage(pending2);
               this.nextStage = null;
               this.pendingStage = null;
           }

       }
   }

   @Override
   public void resize(int width, int height) {
       // Every stage and the screen get the new size, in the order they are drawn.
       this.resizeStage(this.getMenuStage(), width, height);
       ApplicationListener screen = this.getScreen();
       if (screen != null) {
           screen.resize(width, height);
       }

       this.resizeStage(this.getGameStage(), width, height);
   }


   @Override
   public void resume() {
       ApplicationListener screen = this.getScreen();
       if (screen != null) {
           screen.resume();
       }

   }

   @Override
   public void setBlackedOut(boolean paused) {
       // Only render() reads this flag; input handling and the pause()/resume() forwarding ignore
       // it.
       this.paused = paused;
   }

   @Override
   public boolean touchDown(int screenX, int screenY, int pointer, int button) {
       // Only the first pointer is handled, so multitouch gestures do not reach the stages or the
       // screen.
       if (pointer != 0) {
           return false;
       } else {
           // The flag is reset before the game stage is tried, so a touch the game stage turns
           // down leaves no stale claim behind.
           this.setGameStageTouched(false);
           Stage gameStage = this.getGameStage();
           if (gameStage != null && gameStage.touchDown(screenX, screenY, pointer, button)) {
               this.setGameStageTouched(true);
               return true;
           } else {
               this.setMenuStageTouched(false);
               Stage menuStage = this.getMenuStage();
               if (menuStage != null && menuStage.touchDown(screenX, screenY, pointer, button)) {
                   this.setMenuStageTouched(true);
                   return true;
               } else {
                   // Touches that neither stage takes go to the screen. The method still returns
                   // false, whatever the screen does with the touch.
                   GameListener screen = this.getScreen();
                   if (screen != null) {
                       screen.touchDown(screenX, screenY, pointer, button);
                   }

                   return false;
               }
           }
       }
   }

   @Override
   public boolean touchDragged(int screenX, int screenY, int pointer) {
       if (pointer != 0) {
           return false;
       } else if (!this.isGameStageTouched() && !this.isMenuStageTouched()) {
           GameListener screen = this.getScreen();
           if (screen != null) {
               screen.touchDragged(screenX, screenY, pointer);
           }

           return false;
       } else {
           // When the game stage holds the touch it wins over the menu stage, just as it does in
           // touchDown.
           Stage touchedStage = this.isGameStageTouched() ? this.getGameStage() : this.getMenuStage();
           if (touchedStage != null) {
               touchedStage.touchDragged(screenX, screenY, pointer);
           }

           return true;
       }
   }

   @Override
   public boolean touchUp(int screenX, int screenY, int pointer, int button) {
       if (pointer != 0) {
           return false;
       } else {
           // The flag is read and then cleared, so the next touch starts with no claim.
           boolean gameTouched = this.isGameStageTouched();
           this.setGameStageTouched(false);
           if (gameTouched) {
               Stage gameStage = this.getGameStage();
               if (gameStage != null) {
                   gameStage.touchUp(screenX, screenY, pointer, button);
               }

               return true;
           } else {
               boolean menuTouched = this.isMenuStageTouched();
               this.setMenuStageTouched(false);
               if (menuTouched) {
                   Stage menuStage = this.getMenuStage();
                   if (menuStage != null) {
                       menuStage.touchUp(screenX, screenY, pointer, button);
                   }

                   return true;
               } else {
                   GameListener screen = this.getScreen();
                   if (screen != null) {
                       screen.touchUp(screenX, screenY, pointer, button);
                   }

                   return false;
               }
           }
       }
   }


   @Override
   public void dispose() {
       // Stages are disposed before the shared caches and stores, and the screen is cleared before
       // it is disposed, so getScreen() returns null from then on.
       try {
           this.disposeSafely(this.getMenuStage());
           this.setMenuStage(null);
           this.disposeSafely(this.getGameStage());
           this.setGameStage(null);
           AssetCache.getInstance().dispose();
           GameAssets.getInstance().dispose();
           EffectFactory.getInstance().reset();
           SoundPlayer.getInstance().dispose();
           DataStore.getInstance().flush();
           DataStore.getInstance().release();
           CommonStorage.getInstance().save();
           CommonStorage.getInstance().release();
           ApplicationListener screen = this.getScreen();
           this.setScreen(null);
           if (screen != null) {
               screen.dispose();
           }

           if (this.spriteBatch != null) {
               this.spriteBatch.dispose();
           }

           this.spriteBatch = null;
           EventBus.getInstance().unregister(this);
       } catch (Throwable exp) {
           // A failing step stops the rest of the teardown; the error is logged and not thrown
           // again.
           Gdx.app.log("MyLogs", "dispose exp " + exp);
       }

       // Reset even after a failure, so a later render() would wait on startup again.
       this.initialized = false;
   }
}
