package app.field;

import com.badlogic.gdx.ApplicationListener;

import app.physics.ContactHandler;
import app.physics.TiledModelInstance;

/**
 * A field of boxes as the game app, the rules and the HUD drive it.
 */
public interface GameListener extends ApplicationListener, ContactHandler {

    void act(float delta);

    boolean touchDown(int x, int y, int pointer, int button);

    boolean touchDragged(int x, int y, int pointer);

    boolean touchUp(int x, int y, int pointer, int button);

    /** True once the box thumbnails are made and the field is ready. */
    boolean captureThumbnails();

    /** True from a throw until a contact settles it. */
    boolean isSpinning();

    /** The box that the player holds, or null. */
    TiledModelInstance getDragged();

    void cancelDrag();

    void showPlusNumber(TiledModelInstance tile);

    boolean hasLuckyWheel();

    /** Puts a box back on the field if it has left it. */
    void addItem(TiledModelInstance item);

    /** Empties the field and lays out a random level. */
    void clearBoard();

    void removeItemsByValue(long value);

    void placeIntoBombSlot();

    void placeIntoHeartSlot();

    void placeIntoMagnetSlot();

    /** The fields keep no grid; nothing calls collectReward, which sets it. */
    default void setGridCount(long count) {
    }
}
