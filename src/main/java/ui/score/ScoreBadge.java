/*
 * Lays out a score badge with a background, a star icon on the left and a centred score label. As
 * a CoinTarget, it reports where the star sits on the stage and how tall it is. setBackgroundName
 * must be called before layout to take effect. setScore and getTargetPosition only do something
 * once layout has created the label and icon.
 */
package ui.score;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.ui.dialog.CoinTarget;

public class ScoreBadge extends Group implements CoinTarget {

  private String backgroundName = "score_background2";
  private Image icon;
  private Label scoreLabel;

  public void layout(float wid, float hit) {

    setSize(wid, hit);

    GameAssets ga = GameAssets.getInstance();

    Sprite backSprite = ga.getAtlasSprite( backgroundName);
    backSprite.setSize( wid, hit);

    Image backImage = ImageUtils.toImage( backSprite);
    addActor(backImage);

    // gold star
    Sprite starSprite = ga.getAtlasSprite( "bonus_star2");
    // The star is scaled to 70% of the badge height.
    ImageUtils.fitHeight( starSprite, hit * 0.7f);

    icon = ImageUtils.toImage( starSprite);

    // The left margin is 5% of the width. It also sets where the label begins.
    final float iconXoffset = 0.05f * wid;

    float iy = ((hit * 0.5f) - (icon.getHeight() * 0.5f));

    icon.setPosition( iconXoffset, iy);

    addActor(icon);

    // score

    BitmapFont font = ga.getRumRaisinFontH();
    float fh = font.getScaleY();
    float fs = fh / font.getLineHeight();
    // This scales the font so its line height is 85% of the badge height.
    fs = hit * 0.85f * fs;
    font.getData().setScale( fs);

    Label.LabelStyle labelStyle = new Label.LabelStyle( font, Palette.accentLight);

    scoreLabel = new Label( "200", labelStyle);

    scoreLabel.setTouchable( Touchable.disabled);
    // The label width is the badge width minus the icon and its margin.
    scoreLabel.setWidth( wid - (icon.getWidth() + iconXoffset));
    scoreLabel.setAlignment( Align.center);

    // The label starts 65% of the way across the icon, so it overlaps the icon's right side. With
    // width 200 and a 40 px icon: margin 10, x = 10 + 26 = 36, width = 200 - 50 = 150.
    final float offX = iconXoffset + icon.getWidth() * 0.65f;

    float oy = ((hit * 0.5f) - (scoreLabel.getHeight() * 0.5f));

    scoreLabel.setPosition( offX, oy);

    addActor( scoreLabel);
  }

  public void setBackgroundName(final String backgroundName) {
    this.backgroundName = backgroundName;
  }

  public void setScore(final int score) {
    if (scoreLabel != null) {
      scoreLabel.setText( score);
    }
  }

  /**
   * Converts the icon's bottom-left corner from this group's local coordinates to stage
   * coordinates. Returns null before layout.
   */
  @Override
  public Vector2 getTargetPosition() {
    if (icon == null) {
      return null;
    }
    Vector2 pos = new Vector2();
    pos.x = icon.getX();
    pos.y = icon.getY();
    localToStageCoordinates( pos);
    return pos;
  }

  /**
   * Uses the icon's height as the target size. Before layout creates the icon, it falls back to
   * the badge's own height.
   */
  @Override
  public float getScale() {
    Actor actor = icon;
    if (actor == null) {
      actor = this;
    }
    return actor.getHeight();
  }
}
