/*
 * Runs a group's reward work after the blocks collapse. It first writes the merged lead cell back
 * into the GameBoard, then shows the popup, clears special tiles through the owning RewardAction
 * and updates counters, UI and hint. Groups of six or more cells also get a combo caption and
 * possibly a banner. Groups larger than five also add lives and send stars to the view's icon.
 * Last, it compares the lead value with the stage's start time and passes a follow-up runnable,
 * which may be null, to runLater.
 */
package action;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import app.core.ComboText;
import app.core.GameAssets;
import app.model.GameBoard;
import app.stage.BaseStage;
import app.ui2.BlockDialogView;
import app.ui2.TextBanner;

class RewardRunnable implements Runnable
{
	final RewardAction action;
	final GameBoard gameBoard;
	final GameBoard.Cell cell;
	final int reward;
	final BaseStage baseStage;
	final boolean finishing;
	final List list;
	final int size;
	final BlockDialogView view;

	RewardRunnable(RewardAction action, GameBoard gameBoard, GameBoard.Cell cell, int reward, BaseStage baseStage, boolean finishing, List list, int size, BlockDialogView view)
	{
		this.action = action;
		this.gameBoard = gameBoard;
		this.cell = cell;
		this.reward = reward;
		this.baseStage = baseStage;
		this.finishing = finishing;
		this.list = list;
		this.size = size;
		this.view = view;
	}

	@Override
	public void run()
	{
		gameBoard.setCell(cell, cell.getSlotRow(), cell.getSlotCol());
		action.showRewardPopup(reward, cell, baseStage, finishing);
		// Music is off here, and last is passed as false, so the step, icon and coin effects
		// always run for this group.
		action.applyRewards(list, false, baseStage, false);
		baseStage.addActionCount(reward);
		baseStage.updateUi();
		baseStage.showHint();
		// Large groups show a combo caption and banner
		if (size >= 6)
		{
			Stage scene = view.getStage();
			if (scene != null)
			{
				int row = cell.getSlotRow();
				int col = cell.getSlotCol();
				Vector2 pos2 = new Vector2();
				view.getCellPosition(col, row, pos2);
				float scale = view.getHalfCell();
				GameAssets ga = GameAssets.getInstance();
				BitmapFont bmFont = ga.getGeneratedFontS();
				// The small generated font is scaled once so its line height equals one half-cell.
				if (!ga.isFlagI())
				{
					ga.setFlagI(true);
					BitmapFont.BitmapFontData data = bmFont.getData();
					float scaleY = bmFont.getScaleY();
					float lineHeight = bmFont.getLineHeight();
					data.setScale(scaleY * scale / lineHeight);
				}
				// One caption label is stored in GameAssets and reused, so later combos only
				// change its text.
				Label label = ga.getLabel();
				String caption = ComboText.comboCaption(size);
				if (label == null)
				{
					label = new Label(caption, new Label.LabelStyle(bmFont, new Color(1.0f, 1.0f, 1.0f, 1.0f)));
					label.setTouchable(Touchable.disabled);
					label.setAlignment(Align.center);
					ga.setLabel(label);
				}
				else
				{
					label.setText(caption);
				}
				// The caption is raised by one half-cell, less 30% of its height.
				pos2.y += scale - 0.3f*label.getHeight();
				// The leftmost column moves the caption 0.1 half-cell left. The rightmost column
				// ends it 2.1 half-cells right of the cell position. Other columns center it one
				// half-cell to the right.
				if (col <= 0)
				{
					pos2.x -= 0.1f*scale;
				}
				else if (col >= gameBoard.getWidth()-1)
				{
					pos2.x += 2.1f*scale - label.getWidth();
				}
				else
				{
					pos2.x += scale - 0.5f*label.getWidth();
				}
				ActorEffects.fadeInAndRise(scene.getRoot(), pos2, label, scale, 1.0f);
				String text = ComboText.comboLabel(size, action.labelScale);
				// A null banner text means no banner for this group size.
				if (text != null)
				{
					TextBanner banner = ga.getHost();
					if (banner == null)
					{
						banner = new TextBanner();
						bmFont = ga.getLargeGeneratedFont();
						BitmapFont.BitmapFontData data = bmFont.getData();
						float scaleY = bmFont.getScaleY();
						float lineHeight = bmFont.getLineHeight();
						data.setScale(scaleY * scale / lineHeight);
						banner.init(bmFont);
						ga.setHost(banner);
					}
					banner.setScale(action.labelScale[0]);
					banner.setBannerText(text);
					// The banner is centered on the board and flies from 5 half-cells below the
					// center to 5 half-cells above it.
					pos2 = new Vector2(view.getBoardCenter());
					pos2.x -= 0.5f*banner.getWidth();
					pos2.y -= (0.5f*banner.getHeight() + scale*5.0f);
					Vector2 dest = new Vector2(view.getBoardCenter());
					dest.x -= 0.5f*banner.getWidth();
					dest.y -= (0.5f*banner.getHeight() - scale*5.0f);
					ActorEffects.popAndFlyTo(scene.getRoot(), pos2, dest, banner, 1.0f, 1.0f);
				}
			}
		}
		// The finishing group skips this check; the next ChainRewardAction makes it once no groups
		// are left.
		if (!finishing)
		{
			view.checkGameOver(false);
		}
		long pivot = cell.getValue();
		Runnable r;
		// For example, with start time 256, a value of 512 becomes the new start time and
		// schedules a GrantRunnable with 512. A later 512 with start time 512 gets a
		// FinishRunnable. A value of 256 with start time 256 schedules nothing.
		if (pivot >= 128L && pivot > baseStage.getStartTime())
		{
			gameBoard.setTimestamp(pivot);
			baseStage.setStartTime(pivot);
			r = new GrantRunnable(this, pivot);
		}
		else
		if (pivot >= 512L && pivot == baseStage.getStartTime())
		{
			r = new FinishRunnable(this);
		}
		else
		if (pivot < 128L && pivot > baseStage.getStartTime())
		{
			gameBoard.setTimestamp(pivot);
			baseStage.setStartTime(pivot);
			r = null;
		}
		else
		{
			r = null;
		}
		// A group of 7 gives 2: two lives are passed to setLives, and two stars fly from the cell
		// to a point 55% across and 71% up the icon.
		if (size > 5) {
			int deltaLives = size - 5;
			baseStage.setLives(deltaLives);
			if (!baseStage.hasMoves())
			{
				baseStage.setSoundEnabled(true);
			}
			Actor destActor = view.getIcon();
			if (destActor != null) {
				Vector2 source = new Vector2();
				view.getCellPosition(cell.getSlotCol(),
					cell.getSlotRow(), source);
				source.x += 0.2f * cell.getAlpha();
				source.y += 0.2f * cell.getAlpha();
				Vector2 target = new Vector2();
				target.x = destActor.getX() + 0.55f * destActor.getWidth();
				target.y = destActor.getY() + 0.71f * destActor.getHeight();
				ActorEffects.spawnSpritesWithCallback(
					view.getStage(), destActor,
					0.75f * cell.getAlpha(), source, target, deltaLives,
					1.3f, 0.1f, "bonus_star2");
			}
		}
		// r stays null unless the lead value matched the grant or finish branch.
		baseStage.runLater(r);
	}
}
