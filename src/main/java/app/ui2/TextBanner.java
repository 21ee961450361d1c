/*
 * Wraps a single centred, non-touchable Label in a Group. init() sizes the group from a
 * placeholder string and then clears the text, so the group keeps that size whatever text is later
 * set. setBannerText() does nothing before init() has run.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class TextBanner extends Group {

    private Label banner;

    public TextBanner() {
    }

    public void init(BitmapFont banner) {

        // The placeholder text only sets the label's measured size before the group copies it.
        this.banner = new Label("UNBELIEVABLE", new Label.LabelStyle(banner, new Color(1, 1, 1, 1)));
        this.banner.setTouchable(Touchable.disabled);
        this.banner.setAlignment(Align.center);
        this.setSize(this.banner.getWidth(), this.banner.getHeight());
        this.addActor(this.banner);
        // Set after the group has its size, so scale or rotation actions pivot on the banner's
        // centre.
        this.setOrigin(Align.center);
        this.banner.setText("");
    }

    public void setBannerText(String text) {
        if (banner != null) {
            banner.setText(text);
        }
    }

}
