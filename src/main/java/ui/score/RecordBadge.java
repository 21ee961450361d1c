/*
 * Lays out a record badge of a given size. It has a stretched background, a crown near the right
 * edge, and a number label centred between a left margin and the crown. setBackgroundName only
 * takes effect when called before layout. setRecord does nothing until layout has created the
 * label.
 */
package ui.score;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;

public class RecordBadge extends Group {

  private String backgroundName = "record_background2";
  private Label recordLabel;

  public void layout(float wid, float hit) {

    setSize(wid, hit);

    GameAssets ga = GameAssets.getInstance();

    Sprite backSprite = ga.getAtlasSprite( backgroundName);
    backSprite.setSize( wid, hit);
    Image backImage = ImageUtils.toImage( backSprite);
    addActor(backImage);

    // crown
    Sprite crownSprite = ga.getAtlasSprite( "Crown");

    // The crown is scaled to 70% of the badge height.
    ImageUtils.fitHeight(crownSprite, hit * 0.7f);

    Image crownImage = ImageUtils.toImage( crownSprite);

    final float squeezeRatio = 0.93f;

    // The crown's right edge sits at 93% of the width. For example, width 200 and crown width 40
    // give x = 186 - 40 = 146.
    final float ix = wid * squeezeRatio - crownImage.getWidth();

    // This centres the crown vertically using its scaled height.
    float iy = hit * 0.5f - (crownImage.getHeight() * 0.5f);

    crownImage.setPosition( ix, iy);

    addActor(crownImage);

    // score
    BitmapFont font = ga.getRumRaisinFontF();
    float fh = font.getScaleY();
    float fs = fh / font.getLineHeight();
    // This scales the font so its line height becomes 75% of the badge height.
    fs = hit * 0.75f * fs;
    font.getData().setScale( fs);

    Label.LabelStyle labelStyle = new Label.LabelStyle( font, Palette.brightWhite);

    recordLabel = new Label( "8239", labelStyle);
    recordLabel.setTouchable( Touchable.disabled);

    // The label is centred vertically using its preferred height at the new font scale.
    float ry = (hit * 0.5f) - (recordLabel.getHeight() * 0.5f);

    final float offX = wid * 0.1f;

    // wid - offX - (wid - ix) reduces to ix - offX, the gap between the 10% margin and the crown.
    // For example, 146 - 20 = 126 px.
    recordLabel.setWidth( wid - offX - (wid - ix));
    recordLabel.setAlignment(Align.center);
    recordLabel.setPosition( offX, ry);

    addActor( recordLabel);
  }

  public void setBackgroundName(final String backgroundName) {
    this.backgroundName = backgroundName;
  }

  public void setRecord(final int record) {
    if (recordLabel != null) {
      recordLabel.setText( record);
    }
  }
}
