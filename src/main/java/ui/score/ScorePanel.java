/*
 * Shows a score either as a plain label or, for values of 2 and above, as a BlockTile popup that
 * hides the label. popup holds the tile currently shown. showScore creates, swaps or removes it as
 * the value changes, and dismissPopup restores the label. Replaced tiles are not removed at once:
 * they get a RemoveActorAction, which detaches them when the action runs.
 */
package ui.score;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.core.GameAssets;
import app.core.Palette;
import app.ui2.BlockTile;

/**
 * A score label that a popup tile can temporarily replace.
 */
public class ScorePanel extends Group {

  private BlockTile popup;
  private Label label;


  private BlockTile createPopup(long value) {
    BlockTile commonTile = new BlockTile();

    BitmapFont font = GameAssets.getInstance().getGeneratedFontO();

    // The tile is 10% taller than the panel. It is centred, so it overhangs the panel equally on
    // each side.
    float hit = getHeight() * 1.1f;
    commonTile.populate( value, hit, font);

    commonTile.setPosition(
        (getWidth() - commonTile.getWidth()) * 0.5f
        , (getHeight() - commonTile.getHeight()) * 0.5f);

    addActor( commonTile);
    return commonTile;
  }

  private void setLabelVisible(boolean cond) {
    if (label != null) {
      label.setVisible( cond);
    }
  }
  /**
   * Safe to call with no popup; it still makes the label visible.
   */
  public void dismissPopup() {
    if (popup != null) {
      popup.addAction( new RemoveActorAction());
      popup = null;
    }
    setLabelVisible( true);
  }

  public void layout( float wid, float hit) {

    setSize(wid, hit);

    BitmapFont font = GameAssets.getInstance().getRumRaisinFontG();
    float fh = font.getScaleY();
    float fs = fh / font.getLineHeight();
    // This scales the font so its line height equals the panel height.
    fs = hit * fs;
    font.getData().setScale( fs);

    Label.LabelStyle labelStyle = new Label.LabelStyle( font, Palette.brightWhite);

    label = new Label( "8239", labelStyle);
    label.setTouchable( Touchable.disabled);
    label.setSize( wid, hit);
    label.setAlignment(Align.center);
    label.setPosition(0, 0);

    addActor( label);
  }

  public void showScore( long score) {
    if (popup != null) {
      // A score below 2 drops the popup and shows the label again.
      if (score < 2) {
        popup.addAction( new RemoveActorAction()); // just remove
        popup = null;
        setLabelVisible( true);
      } else if (score != popup.getValue()) {
        Actor commonTile = popup;
        setLabelVisible( false);
        popup = createPopup( score);
        commonTile.addAction( new RemoveActorAction());
      }
    } else if (score >= 2) {
      setLabelVisible( false);
      popup = createPopup( score);
    }
  }

  /**
   * Sets the static score text, which a popup may hide.
   * @param score the score to show
   */
  public void setLabelText( int score) {
    // Updates the label even while a popup hides it, so its text is current when it reappears.
    if (label != null) {
      label.setText( score);
    }
  }

}
