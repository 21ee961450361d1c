/*
 * Shared base for tutorial dialogs: a subclass fills three lists (tiles to select, markers,
 * arrows) and its listeners drive the busy flag. checkComplete then either resets the step or,
 * when every listed tile is selected during a busy drag, explodes the tiles and passes the effect
 * two callbacks, one revealing lockedButton and one calling dismiss. Helpers size the content, add
 * a dark backdrop, build arrow bars and centre one actor on another.
 */
package app.tutorial;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;

import action.ActorEffects;
import app.board2.Bounds;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.core.SoundManager;
import app.stage.BaseStage;
import app.ui2.BaseDialog;
import app.ui2.BlockTile;

public abstract class TutorialBase extends BaseDialog {
	
	protected final float spacing2 = 1.2f;
	
	protected final float shadowRatio = 0.1f;

	protected float unitSize;
	
	/**
	 * checkComplete treats a drag as an attempt only while this is true.
	 */
	private boolean busy = false;
	
	/**
	 * Raw lists filled by subclasses: toggles must hold BlockTiles, and markers and arrows Images,
	 * or the casts below throw ClassCastException.
	 */
	protected final List toggles = new ArrayList();
	protected final List markers = new ArrayList();
	protected final List arrows = new ArrayList();

	protected BlockTile lockedButton;
	
	protected Image hintImage;

	public TutorialBase(BaseStage stage, Bounds originBounds) {
		super(stage, originBounds);
	}


	private void resetToggles() {
		for (int i = 0; i < toggles.size(); i++) {
			((BlockTile)toggles.get(i)).setSelected(false);
		}
		for (int i = 0; i < markers.size(); i++) {
			((Image)markers.get(i)).setVisible(false);
		}
		hideArrows();
	}
	
	private void hideArrows() {
		for (int i = 0; i < arrows.size(); i++) {
			((Image)arrows.get(i)).setVisible(false);
		}
	}
	
	protected void setBusy(boolean b) {
		busy = b;
	} 

	protected void computeScale() {
		unitSize = Math.min(width, height);

		// Keeps unitSize at most half the height: width 300 and height 500 first give 300, then
		// 250.
		if (2.0f * unitSize > height) {
			unitSize = 0.5f * height;
		}
	}

	protected void addShadow() {
		Sprite sprite = GameAssets.getInstance().getAtlasSprite("BlockWhiteShadow");
		// The shadow overhangs the dialog by 10% of its shorter side, split across both edges;
		// being touchable, it takes presses that land on it.
		float ratio = Math.min(width, height) * shadowRatio;
		sprite.setSize(width + ratio, height + ratio);
		Actor shadow = ImageUtils.toImage(sprite, Touchable.enabled);
		shadow.setPosition(originX - 0.5f * ratio, originY - 0.5f * ratio);
		shadow.setColor(Palette.darkOverlayAlt);
		addActor(shadow);
	}

	protected void checkComplete() {
		if (!isBusy()) {
			resetToggles();
			return;
		}
		boolean complete = true;
		for (int i = 0; i < toggles.size(); i++) {
			if (!((BlockTile)toggles.get(i)).isSelected()) {
				complete = false;
				break;
			}
		}
		
		// Selections are cleared whether or not the chain was complete.
		resetToggles();

		if (complete) {
			if (hintImage != null) {
				hintImage.clearActions();
				hintImage.setVisible(false);
			}
			for (int i = 0; i < toggles.size(); i++) {
				((BlockTile)toggles.get(i)).setVisible(false);
			}
			Runnable showLocked = new Runnable() {
				@Override
				public void run() {
					if (lockedButton != null) {
						lockedButton.setVisible(true);
					}
				}
			};

			Runnable dismiss = new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			};
			
			ActorEffects.explodeBlocksInGroup(this, toggles, showLocked, dismiss);
			
			SoundManager.getInstance().playChord();
		}
	}

	protected Image createArrow(float smallSize) {
		Sprite sprite = GameAssets.getInstance().getAtlasSprite("BlockWhiteShadow");
		// The bar is 0.1 tile wide and 1.2 tiles long, the spacing between tile centres; a tile of
		// 100 gives a 10 by 120 bar.
		float arrowWidth = shadowRatio * smallSize;
		float arrowHeight = spacing2 * smallSize;
		sprite.setSize(arrowWidth, arrowHeight);

		Image arrow = ImageUtils.toImage(sprite);
		arrow.setColor(Palette.arrowTint);
		arrow.setVisible(false);
		return arrow;
	}
	
	protected boolean isBusy() {
		return busy;
	}
	
	protected void centerOn(Actor actor1, Actor actor2) {
		actor1.setPosition(actor2.getX() + 0.5f * (actor2.getWidth() - actor1.getWidth()), actor2.getY() + 0.5f * (actor2.getHeight() - actor1.getHeight()));
	}

	
}
