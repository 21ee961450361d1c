/*
 * Builds a badge from a background sprite and a centred number label. When shadowEnabled is set, a
 * near-black copy of the label is drawn slightly right and down as a shadow. setFont must be
 * called before layout. Without a font, layout adds only the background and no labels, so setValue
 * then does nothing. Both labels show "100" until setValue replaces their text.
 */
package ui.score;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.core.ImageUtils;
import app.core.Palette;

/**
 * A sprite-backed badge showing a centred number with an optional drop shadow.
 */
public class BonusBadge extends Group {

  private Label primaryLabel;
  private Label shadowLabel;

  private boolean shadowEnabled = true;
  private BitmapFont font;

  public void layout(Sprite backSprite) {

    Image backImage = ImageUtils.toImage( backSprite);
    addActor(backImage);

      float wid = backSprite.getWidth();
      float hit = backSprite.getHeight();

      // The group takes the sprite's own size, so the background fills it exactly.
      setSize(wid, hit);

      if (font == null) {
        return;
      }

      // The glyph height target is 35% of the badge height. Dividing by the line height at the
      // current scale turns that into a scale factor. For example, height 100 and line height 50
      // at scale 1 give 35 * 1 / 50 = 0.7.
      float fs = hit * 0.35f;

      fs = fs * font.getScaleY() / font.getLineHeight();
      // The scale is set on the font's shared data, so every label using this BitmapFont is
      // resized too.
      font.getData().setScale(fs);

      Label.LabelStyle primStyle = new Label.LabelStyle( font, Palette.whiteAlias);

      primaryLabel = new Label( "100", primStyle);
      primaryLabel.setTouchable( Touchable.disabled);
      primaryLabel.setAlignment( Align.center);

      float sy = hit * 0.045f;

      primaryLabel.setPosition((wid - primaryLabel.getWidth()) * 0.5f, sy);

      // The shadow is added before the primary label, so the primary label draws on top of it.
      if (shadowEnabled) {
        Label.LabelStyle shadowStyle = new Label.LabelStyle( font, Palette.nearBlackAlt);
        shadowLabel = new Label( "100", shadowStyle);
        shadowLabel.setTouchable( Touchable.disabled);
        shadowLabel.setAlignment( Align.center);

        // The shadow offset is 4% of the label's width and height, for example 2 px for a 50 px
        // wide label.
        float shadowOffX = 0.04f * shadowLabel.getWidth();
        float shadowOffY = 0.04f * shadowLabel.getHeight();

        shadowLabel.setPosition((wid - primaryLabel.getWidth()) * 0.5f + shadowOffX
            , sy - shadowOffY);

        addActor(shadowLabel);
      }

      // add last
      addActor(primaryLabel);

  }

  /**
   * Each label is checked for null, so this is a no-op before layout, without a font, or for the
   * shadow when it is disabled.
   */
  public void setValue(final int value) {
    if (primaryLabel != null) {
      primaryLabel.setText( value);
    }

    if (shadowLabel != null) {
      shadowLabel.setText( value);
    }
  }

  public void setFont(final BitmapFont font) {
    this.font = font;
  }
}
