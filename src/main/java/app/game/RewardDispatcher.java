/*
 * Process-wide bridge between the game screens and the host callbacks. Purchase, item and video
 * queries pass straight through to the registered GameCallbacks, and yield null or do nothing when
 * none is set. onEvent turns a delivered SKU into rewards on the registered scene when that scene
 * is a BaseGameLogic, either adding coins with a star animation or opening the piggy bank. The
 * bonus stage, the scale and the start and end positions for that animation must be set beforehand
 * through the setters.
 */
package app.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.List;

import action.ActorEffects;
import app.audio.CommonStorage;
import backdrop.BottomHud;
import app.core.StatusListener;
import app.events.Dispatcher;
import app.purchase.PurchaseFormatter;
import app.purchase.PurchaseItem;
import app.scene.SceneHost;
import app.ui.RunnableHolder;
import app.ui.dialog.PiggyBankController;
import app.ui.dialog.Toggleable;
import game.board.BaseGameLogic;

public class RewardDispatcher implements StatusListener, PiggyBankController {
    private static RewardDispatcher instance;
    private Stage bonusStage;
    private float bonusScale;
    private SceneHost bonusListener;
    private GameCallbacks gameCallbacks;
    private Vector2 bonusFrom;
    private Vector2 bonusTo;

    private RewardDispatcher() {
    }

    public static RewardDispatcher getInstance() {
        if (instance == null) {
            instance = new RewardDispatcher();
        }
        return instance;
    }

    @Override
    public PurchaseItem findItem(String name) {
        if (gameCallbacks != null) {
            return gameCallbacks.findItem(name);
        }
        return null;
    }

    @Override
    public void consumeItem(String name) {
        if (gameCallbacks != null) {
            gameCallbacks.consumeItem(name);
        }
    }

    @Override
    public List getItems() {
        if (gameCallbacks != null) {
            return gameCallbacks.getItems();
        }
        return null;
    }

    @Override
    public void requestVideo(RunnableHolder holder, String name) {
        if (gameCallbacks != null) {
            gameCallbacks.requestVideo(holder, name);
        }
    }

    /**
     * Coins are the SKU's per-unit amount times the quantity. Stars are capped at 10, so 3 coins
     * spawn 3 stars and 250 coins spawn 10. A SKU that yields no coins is then checked against the
     * piggy bank.
     */
    @Override
    public void onEvent(String sku, int quantity) {
        if (sku == null) {
            return;
        }
        SceneHost host = getBonusListener();
        BaseGameLogic logic = null;
        if (host instanceof BaseGameLogic) {
            logic = (BaseGameLogic) host;
        }
        if (logic == null) {
            return;
        }
        int coins = PurchaseFormatter.coinsForSku(sku) * quantity;
        if (coins > 0) {
            logic.addCoins(coins);
            logic.updateCoinDisplay();
            int starCount = Math.min(coins, 10);
            ActorEffects.spawnSprites(bonusStage, bonusScale, bonusFrom, bonusTo, starCount, 1.0f, 2.0f, "bonus_star2");
            return;
        }
        // If the HUD offers a toggle, enabling it is enough. Otherwise the piggy bank is closed
        // and reopened with the stored coin count, so the dialog opens showing the current count.
        if ("piggy_bank".equals(sku)) {
            BottomHud bottomHud = logic.getBoardView();
            if (bottomHud != null) {
                Toggleable toggle = bottomHud.getToggle();
                if (toggle != null) {
                    toggle.setEnabled(true);
                    return;
                }
            }
            int pigCoins = CommonStorage.getInstance().getPigCoins();
            logic.closePiggyBank();
            logic.openPiggyBank(pigCoins);
        }
    }

    @Override
    public void showDialog(String name) {
        if (gameCallbacks != null) {
            Dispatcher.forCallbacks(gameCallbacks).show(null, name);
        }
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void registerScreen(SceneHost host) {
        // The host registered here is the only target onEvent can reward. A host that is not a
        // BaseGameLogic makes onEvent do nothing.
        bonusListener = host;
    }

    public SceneHost getBonusListener() {
        return bonusListener;
    }

    public void onTimeUpdate(long time) {
        if (gameCallbacks != null) {
            gameCallbacks.onTimeUpdate(time);
        }
    }

    public void setBonusScale(float scale) {
        bonusScale = scale;
    }

    public void setBonusPositions(Vector2 from, Vector2 to) {
        bonusFrom = from;
        bonusTo = to;
    }

    public void setGameCallbacks(GameCallbacks callbacks) {
        gameCallbacks = callbacks;
    }

    public void forwardEvent(String name, int value) {
        if (gameCallbacks != null) {
            gameCallbacks.forwardEvent(name, value);
        }
    }

    public void setBonusStage(Stage stage) {
        bonusStage = stage;
    }
}
