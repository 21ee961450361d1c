/*
 * Builds a one-screen tutorial in which the player drags a chain across five number tiles, from
 * the left-most 8 to the 64, to show that tiles connect diagonally and vertically. init must run
 * after construction. It lays out a title, a caption, five BlockTiles, a glow marker behind each
 * tile and four arrows between them, then hands the tiles to the shared base logic. Each tile's
 * listener grows or rewinds the chain as the pointer enters it, using the busy flag and marker
 * visibility as its state. touchUp asks TutorialBase whether every tile was selected; on success
 * the tiles explode into a hidden 128 tile, and dismiss stores a flag and logs an event.
 */
package app.tutorial;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import action.ActorEffects;
import analytics.Analytics;
import app.board2.Bounds;
import app.core.GameAssets;
import app.core.GameStorage;
import app.core.ImageUtils;
import app.core.Palette;
import app.core.SoundManager;
import app.stage.BaseStage;
import app.ui2.BlockTile;

/**
 * Only a chain that starts with a press on tile5 can complete; a press on any other tile clears
 * the busy flag, so that drag ends in a reset.
 */
public class ConnectTutorial extends TutorialBase {


	/**
	 * Glow markers behind tiles 1 to 5; the listeners read their visibility as chain state, e.g.
	 * tile4 may join only while checkE (tile5) is visible.
	 */
	private Image checkA;
	private Image checkB;
	private Image checkC;
	private Image checkD;
	private Image checkE;
	/**
	 * arrowD joins tile5 to tile4, arrowC tile4 to tile3, arrowB tile3 to tile2 and arrowA tile2
	 * to tile1; each is shown with the check of the tile it leads into.
	 */
	private Image arrowC;
	private Image arrowA;
	private Image arrowB;
	private Image arrowD;


	public ConnectTutorial(BaseStage stage, Bounds originBounds) {
		super(stage, originBounds);
	}

	/**
	 * Besides closing the dialog, this saves a flag in common storage and flushes it so it
	 * persists, then logs an analytics event.
	 */
	@Override
	public void dismiss() {
		super.dismiss();

		GameStorage.getInstance().putCommonString("startTutorial2248", "yes");
		GameStorage.getInstance().flushAll();

		Analytics.getInstance().logEvent("tutorail3_close");
	}

	/**
	 * addShadow and computeScale read the dialog's width and height, and every size below derives
	 * from unitSize.
	 */
	public void init() {

		addShadow();

		computeScale();

		GameAssets assets = GameAssets.getInstance();

		BitmapFont boldFont = assets.getRumRaisinFontS();
		// Sets the scale so the line height becomes 0.15 unitSize; multiplying by the current
		// scale cancels any earlier scale, since getLineHeight reflects it. With unitSize 400 and
		// a line height of 120 at scale 1, the scale is 0.15*400/120 = 0.5, giving a line height
		// of 60.
		boldFont.getData().setScale(0.15f * unitSize * boldFont.getScaleY() / boldFont.getLineHeight());

		Label title = new Label("Very Nice!", new Label.LabelStyle(boldFont, Palette.whiteTintAlt));
		float titleX = originX + 0.5f * (width - title.getWidth());
		// Puts the title 0.15 unitSize above the top of a unitSize square centred vertically in
		// the dialog.
		float titleY = originY + 0.5f * (height - unitSize) + 1.15f * unitSize;
		title.setPosition(titleX, titleY);
		addActor(title);

		BitmapFont regularFont = assets.getRumRaisinFontR();
		regularFont.getData().setScale(0.11f * unitSize * regularFont.getScaleY() / regularFont.getLineHeight());

		Label label = new Label("You can connect in\nall directions.", new Label.LabelStyle(regularFont, Palette.whiteTintAlt));
		float labelX = originX + 0.5f * (width - label.getWidth());
		float labelY = titleY - label.getHeight() - 0.01f * unitSize;
		label.setAlignment(Align.center);
		label.setPosition(labelX, labelY);
		addActor(label);

		BlockTile tile1 = new BlockTile();
		BlockTile tile2 = new BlockTile();
		BlockTile tile3 = new BlockTile();
		BlockTile tile4 = new BlockTile();
		BlockTile tile5 = new BlockTile();

		// Every other tile reuses tile1's resulting width, so all five match and the 1.2 spacing
		// factors below share one unit.
		tile1.populate(64, 0.15f * unitSize, assets.getFontForValue(64));
		float x1 = originX + 0.5f * (width - tile1.getWidth());
		float y1 = labelY - tile1.getHeight() - 0.05f * unitSize;
		tile1.setPosition(x1, y1);

		// 128 is the sum 64+32+16+8+8 of the chain; this tile waits hidden and untouchable on
		// tile1's spot until the base class reveals it after the explosion.
		lockedButton = new BlockTile();
		lockedButton.populate(128, tile1.getWidth(), assets.getFontForValue(128));
		lockedButton.setPosition(x1, y1);
		lockedButton.setTouchable(Touchable.disabled);
		lockedButton.setVisible(false);
		// Tile1 is the last link: entering it adds it only when tile2 has already joined (checkB
		// visible), and no tile lies beyond it to rewind.
		tile1.addListener(new ClickListener() {
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				super.enter(event, x, y, pointer, fromActor);

				if (checkB.isVisible() && !tile1.isSelected()) {
					tile1.setSelected(!tile1.isSelected());
					
					checkA.setVisible(tile1.isSelected());
					arrowA.setVisible(checkA.isVisible());
					
					if (checkA.isVisible()) { SoundManager.getInstance().playNextNote(); }
				}	
			}
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				super.exit(event, x, y, pointer, toActor);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				// A drag starting here is not a valid chain start, so busy is cleared and the
				// touchUp check will reset all selections.
				setBusy(false);

				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);

				// ClickListener delivers touchUp to the tile where the press began, so the
				// completeness check runs once per drag.
				checkComplete();
			}
		});

		tile2.populate(32, tile1.getWidth(), assets.getFontForValue(32));
		// Tiles step 1.2 widths apart: tile2 down-right of tile1, tile3 (x3 equals x1) down-left
		// of tile2, tile4 straight below tile3, and tile5 left of tile3 on its row. The drag path
		// tile5, tile4, tile3, tile2, tile1 therefore uses diagonal and vertical moves.
		float x2 = x1 + 1.2f * tile2.getWidth();
		float y2 = y1 - 1.2f * tile2.getHeight();
		tile2.setPosition(x2, y2);
		tile2.addListener(new ClickListener() {
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				super.enter(event, x, y, pointer, fromActor);

				// Re-entering tile2 while it is selected means the pointer came back from tile1,
				// so tile1 drops out of the chain and a falling note plays.
				if (isBusy() && tile2.isSelected()) {
					tile1.setSelected(false);

					checkA.setVisible(false);
					arrowA.setVisible(false);
					
					SoundManager.getInstance().playPreviousNote();
				}
				
				// Tile2 joins only after tile3 is in the chain.
				if (checkC.isVisible() && !tile2.isSelected()) {

					tile2.setSelected(!tile2.isSelected());

					checkB.setVisible(tile2.isSelected());
					arrowB.setVisible(checkB.isVisible());
					
					if (checkB.isVisible()) { SoundManager.getInstance().playNextNote(); }
				}

			}
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				super.exit(event, x, y, pointer, toActor);

			}
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				setBusy(false);

				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				checkComplete();

			}
		});

		tile3.populate(16, tile1.getWidth(), assets.getFontForValue(16));
		float x3 = x2 - 1.2f * tile3.getWidth();
		float y3 = y2 - 1.2f * tile3.getHeight();
		tile3.setPosition(x3, y3);
		tile3.addListener(new ClickListener() {
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				super.enter(event, x, y, pointer, fromActor);

				// Coming back to tile3 rewinds every tile after it in the chain, tile2 and tile1.
				if (isBusy() && tile3.isSelected()) {
					tile1.setSelected(false);

					checkA.setVisible(false);
					arrowA.setVisible(false);

					tile2.setSelected(false);

					checkB.setVisible(false);
					arrowB.setVisible(false);
					
					SoundManager.getInstance().playPreviousNote();

				}
				
				if (checkD.isVisible() && !tile3.isSelected()) {

					tile3.setSelected(!tile3.isSelected());

					checkC.setVisible(tile3.isSelected());
					arrowC.setVisible(checkC.isVisible());
					
					if (checkC.isVisible()) { SoundManager.getInstance().playNextNote(); }
				}

			}
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				super.exit(event, x, y, pointer, toActor);

			}
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				setBusy(false);
				
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);

				checkComplete();
			}
		});

		tile4.populate(8, tile1.getWidth(), assets.getFontForValue(8));
		float y4 = y3 - 1.2f * tile4.getHeight();
		tile4.setPosition(x3, y4);
		tile4.addListener(new ClickListener() {
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				super.enter(event, x, y, pointer, fromActor);

				// Coming back to tile4 undoes tiles 3, 2 and 1.
				if (isBusy() && tile4.isSelected()) {
					tile1.setSelected(false);

					checkA.setVisible(false);
					arrowA.setVisible(false);

					tile2.setSelected(false);

					checkB.setVisible(false);
					arrowB.setVisible(false);

					tile3.setSelected(false);

					checkC.setVisible(false);
					arrowC.setVisible(false);
					
					SoundManager.getInstance().playPreviousNote();
				}
				
				if (checkE.isVisible() && !tile4.isSelected()) {

					tile4.setSelected(!tile4.isSelected());

					checkD.setVisible(tile4.isSelected());
					arrowD.setVisible(checkD.isVisible());
					
					if (checkD.isVisible()) { SoundManager.getInstance().playNextNote(); }
				}

			}
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				super.exit(event, x, y, pointer, toActor);

			}
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				setBusy(false);
				
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				checkComplete();

			}
		});

		tile5.populate(8, tile1.getWidth(), assets.getFontForValue(8));
		float x5 = x3 - 1.2f * tile5.getWidth();
		float y5 = y4 + 1.2f * tile5.getHeight();
		tile5.setPosition(x5, y5);
		tile5.addListener(new ClickListener() {
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				super.enter(event, x, y, pointer, fromActor);

				// Back on the starting tile while it is selected: everything after it is cleared,
				// and the early return skips the toggle below so tile5 stays selected.
				if (isBusy() && tile5.isSelected()) {
					tile1.setSelected(false);

					checkA.setVisible(false);
					arrowA.setVisible(false);

					tile2.setSelected(false);

					checkB.setVisible(false);
					arrowB.setVisible(false);

					tile3.setSelected(false);

					checkC.setVisible(false);
					arrowC.setVisible(false);

					tile4.setSelected(false);

					checkD.setVisible(false);							
					arrowD.setVisible(false);	
					
					SoundManager.getInstance().playPreviousNote();

					return;
				}

				// Outside the rewind case, tile5 flips its selection on each entry; its marker and
				// note follow only while busy.
				tile5.setSelected(!tile5.isSelected());

				if (isBusy()) {
					checkE.setVisible(tile5.isSelected());
					if (checkE.isVisible()) { SoundManager.getInstance().playNextNote(); }
				}
			}
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				super.exit(event, x, y, pointer, toActor);

			}
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				// Busy becomes true only here, so a chain must start with a press on tile5.
				setBusy(true);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				checkComplete();

			}
		});

		// Clearing first keeps the shared lists from holding actors left over from an earlier
		// init.
		markers.clear();

		Sprite sprite = assets.getAtlasSprite("LightBackground");
		// One sprite, sized to 1.25 tile widths, serves all five markers so each glow shows around
		// its tile; centerOn then centres it over the tile.
		ImageUtils.fitWidth(sprite, 1.25f * tile1.getWidth());

		checkA = ImageUtils.toImage(sprite);
		checkA.setVisible(false);
		centerOn(checkA, tile1);
		addActor(checkA);

		markers.add(checkA);

		checkB = ImageUtils.toImage(sprite);
		checkB.setVisible(false);
		centerOn(checkB, tile2);
		addActor(checkB);

		markers.add(checkB);

		checkC = ImageUtils.toImage(sprite);
		checkC.setVisible(false);
		centerOn(checkC, tile3);
		addActor(checkC);

		markers.add(checkC);

		checkD = ImageUtils.toImage(sprite);
		checkD.setVisible(false);
		centerOn(checkD, tile4);
		addActor(checkD);

		markers.add(checkD);

		checkE = ImageUtils.toImage(sprite);
		checkE.setVisible(false);
		centerOn(checkE, tile5);
		addActor(checkE);

		markers.add(checkE);

		float smallSize = tile1.getWidth();
		
		arrowD = createArrow(smallSize);
		float arrowWidth = arrowD.getWidth();

		arrows.clear();

		// Each arrow is 1.2 tile widths long, the spacing between tile centres, and starts near
		// the centre of the tile it leaves. Rotation is counter-clockwise in degrees: -135 aims
		// arrowD down-right toward tile4, arrowC stays upright toward tile3, -45 aims arrowB
		// up-right and 45 aims arrowA up-left.
		arrowD.setPosition(x5 + 0.55f * smallSize - 0.5f * arrowWidth, y5 + 0.5f * smallSize);
		arrowD.setRotation(-135);
		arrows.add(arrowD);
		addActor(arrowD);

		arrowC = createArrow(smallSize);
		arrowC.setPosition(x3 + 0.5f * (smallSize - arrowWidth), y4 + 0.5f * smallSize);
		arrows.add(arrowC);
		addActor(arrowC);

		arrowB = createArrow(smallSize);
		arrowB.setPosition(x3 + 0.45f * smallSize - 0.5f * arrowWidth, y3 + 0.5f * smallSize);
		arrowB.setRotation(-45);
		arrows.add(arrowB);
		addActor(arrowB);

		arrowA = createArrow(smallSize);
		arrowA.setPosition(x2 + 0.45f * smallSize - 0.5f * arrowWidth, y2 + 0.5f * smallSize);
		arrowA.setRotation(45);
		arrows.add(arrowA);
		addActor(arrowA);

		// Markers, arrows and lockedButton are added before the tiles so they draw beneath them;
		// lockedButton shows only once the tiles are hidden.
		addActor(lockedButton);
		addActor(tile1);
		addActor(tile2);
		addActor(tile3);
		addActor(tile4);
		addActor(tile5);

		// Tiles are listed in chain order from tile5; the base class needs every listed tile
		// selected, and the hand hint and the explosion receive this same list.
		toggles.clear();
		toggles.add(tile5);
		toggles.add(tile4);
		toggles.add(tile3);
		toggles.add(tile2);
		toggles.add(tile1);

		hintImage = ActorEffects.showRepeatingHand(this, toggles);
	}
}
