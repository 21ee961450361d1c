/*
 * Singleton that turns incoming events into gem rewards or piggy-bank actions on the registered
 * SceneHost. registerScreen must run first, because onEvent returns early while there is no game
 * state. Most other interface methods are empty or return fixed values: null items, no ads, sound
 * on and a maximum bonus of 5.
 */
package app.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.ui.dialog.ScreenHost;
import app.ui.dialog.Toggleable;

import app.scene.SceneHost;

import app.audio.CommonStorage;

import java.util.List;

import app.effects.ActorEffects;

import app.core.StatusListener;

import app.ui2.RewardIcon;

import app.purchase.PurchaseItem;

public class BonusManager implements StatusListener, app.ui.dialog.PiggyBankController {
  private static BonusManager instance;
  private SceneHost gameState;
  private final boolean supportsPiggy;
  private final boolean supportsBonus;
  private Stage stage;
  private String askStatus;
  private Vector2 targetPos;
  private boolean adsEnabled;
  private Vector2 starPos;
  private float starX;

  private BonusManager() {
    // Starts as "notAsked".
    askStatus = "notAsked";
    adsEnabled = false;
    supportsPiggy = true;
    supportsBonus = true;
  }

  public static BonusManager getInstance() {
    if (instance == null) instance = new BonusManager();
    return instance;
  }

  @Override
  public PurchaseItem findItem(String productId) {
    return null;
  }

  @Override
  public void consumeItem(String productId) {
  }

  @Override
  public List getItems() {
    return null;
  }

  @Override
  public void requestVideo(RunnableHolder callback, String animation) {
  }

  @Override
  public void onEvent(String message, int count) {
    if (message == null) return;
    SceneHost state = getGameState();
    if (state == null) return;
    // The message is treated as a product id and mapped to a gem count, which is multiplied by
    // count; for example, 20 gems with count 3 give 60.
    int gemCount = app.purchase.PurchaseFormatter.coinsForSku(message);
    int totalGems = gemCount * count;
    if (totalGems > 0) {
      RewardIcon reward = new RewardIcon();
      reward.setCollected(false);
      reward.setRewardType(app.grid.ItemKind.Gem);
      reward.setAmount(totalGems);
      state.addReward(reward);
      // Emits one star sprite per gem, capped at 10, so 60 gems emit 10 stars.
      int emitCount = Math.min(totalGems, 10);
      ActorEffects.emitSprites(stage, starX, starPos, targetPos, emitCount, 1.0F, 2.0F, "bonus_star2");
    } else if ("piggy_bank".equals(message)) {
      ScreenHost screen = state.getScreenHost();
      // With no screen host, or a host with no toggle, the piggy bank is closed and reopened with
      // the current pig coin count from storage. Otherwise the toggle is only enabled.
      if (screen == null) {
        CommonStorage storage = CommonStorage.getInstance();
        int coins = storage.getPigCoins();
        state.closePiggyBank();
        state.openPiggyBank(coins);
      } else {
        Toggleable toggle = screen.getToggle();
        if (toggle != null) {
          toggle.setEnabled(true);
        } else {
          CommonStorage storage = CommonStorage.getInstance();
          int coins = storage.getPigCoins();
          state.closePiggyBank();
          state.openPiggyBank(coins);
        }
      }
    }
  }

  @Override
  public void showDialog(String title) {
  }

  @Override
  public void onMessage(String text) {
  }

  public boolean canShowAd() {
    return false;
  }

  @Override
  public void registerScreen(SceneHost newGameState) {
    gameState = newGameState;
  }

  public int getMaxBonus() {
    return 5;
  }

  public SceneHost getGameState() {
    return gameState;
  }

  public boolean isBanner() {
    return false;
  }

  public boolean isPlaying() {
    return false;
  }

  public boolean isSoundOn() {
    return true;
  }

  public void setSoundOn(boolean value) {
  }
}
