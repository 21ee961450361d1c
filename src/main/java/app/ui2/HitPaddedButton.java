/*
 * Button whose hit area extends past its bounds by a set padding on every side, making small
 * buttons easier to touch.
 */
package app.ui2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class HitPaddedButton extends Button {

    private float hitPadding;

    public HitPaddedButton(Drawable up, Drawable down) {
        super(up, down);
    }

    public void setHitPadding(float padding) {
        this.hitPadding = padding;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Children and the normal bounds are tried first; only a miss falls through to the padded
        // test.
        Actor hit = super.hit(x, y, touchable);
        if(hit != null) {
           return hit;
        }
        // Keeps the usual touchability and visibility rules for the padded area too.
        if(touchable && getTouchable() == Touchable.disabled) {
            return null;
        }
        if(!isVisible()) {
            return null;
        }

        // x and y are local; with padding 10 and a button 50 wide, any x from -10 up to but not
        // including 60 counts as a hit.
        if( x >= -hitPadding && x < getWidth()+hitPadding
                && y >= -hitPadding && y < getHeight() + hitPadding ) {
            return this;
        } else {
            return null;
        }
    }
}
