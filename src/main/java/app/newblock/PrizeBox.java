/*
 * Builds a prize box actor from a closed image and an open image stacked at the same size, with
 * only one of them visible at a time. The closed sprite fixes the box size: its height is h and
 * its width follows from its scaled sprite, and the open image is forced to the same dimensions.
 * Both images ignore touches, and the box also stores a prize amount and a collected flag for its
 * callers.
 */
package app.newblock;

import app.game.AssetCache;
import app.game.GameConfig;
import app.game.ViewportUtils;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class PrizeBox extends Group {
    private int amount;
    private boolean collected;
    private boolean open = false;
    private final Image closedImage;
    private final Image openImage;
    
    public PrizeBox(float h) {
        AssetCache ac = AssetCache.getInstance();
        // The atlas names depend on the configured UI style, with separate sprites for the second
        // style.
        Sprite closed =  ac.getAtlasSprite(GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? "PrizeBox2" : "PrizeBox");
        ViewportUtils.setSpriteHeight(closed, h);
        // The closed sprite's width after scaling to height h becomes the group width and is also
        // applied to the open image, so both states fill the same box.
        float w = closed.getWidth();
        this.setSize(w, h);
        this.closedImage = new Image(closed);
        this.closedImage.setTouchable(Touchable.disabled);
        this.closedImage.setSize(w, h);
        addActor(this.closedImage);
        
        Sprite open = ac.getAtlasSprite(GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? "PrizeBoxOpen2" : "PrizeBoxOpen");
        ViewportUtils.setSpriteHeight(open, h);
        this.openImage = new Image(open);
        this.openImage.setTouchable(Touchable.disabled);
        this.openImage.setSize(w, h);
        // The open image is added last, so it draws over the closed one when both are visible.
        addActor(this.openImage); 
        
        // Called last so only the closed image shows once construction finishes.
        this.setOpen(false);
    }
    
    public int getAmount() {
        return amount;
    }

    public boolean getCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }
    
    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * The flag and the visibility of both images are updated together, so exactly one image is
     * visible after each call.
     */
    public void setOpen(boolean open) {
        this.open   = open;
        closedImage.setVisible(!open);
        openImage.setVisible(open);
    }
    
}
