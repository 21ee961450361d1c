/*
 * Rewards one matched group of cells. execute adds the group's values onto its last cell, keeps
 * the cells in a RewardRunnable and hands that runnable with the group to
 * ActorEffects.collapseBlocksInto. The runnable then calls back into showRewardPopup and
 * applyRewards. applyRewards turns special tiles into ordinary ones and starts their effects.
 * showScorePopup shows a rising "+name" label, and for the finishing group it also queues the next
 * ChainRewardAction. The board, list and view are set before the action runs. Board and list are
 * cleared at the start of execute, but the view stays for these callbacks.
 */
package action;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import app.core.EffectFactory;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.core.SoundManager;
import app.core.SpriteCache;
import app.model.BlockStyle;
import app.model.GameBoard;
import app.model.TileKind;
import app.stage.BaseStage;
import app.text.BlockNames;
import app.ui2.BlockDialogView;

public class RewardAction extends TimedAction
{
	/**
	 * Controls only the spark effect on Star cells; the other special-tile effects do not check
	 * it.
	 */
	private boolean showSparks = true;
	private boolean finishing;
	private BlockDialogView view;
	private BaseStage board;
	private List list;
	/**
	 * Reused as the output array for Palette.levelColors on every popup, so no new array is made
	 * per popup.
	 */
	private final Color[] colorBuffer = new Color[2];
	/**
	 * Passed to ComboText.comboLabel; element 0 is then used as the combo banner's scale in
	 * RewardRunnable.
	 */
	final float[] labelScale = new float[1];

	/**
	 * Reads each cell's kind into flags and then resets the cell to Ordinary, so a later pass over
	 * the same cells starts no second effect. The position is looked up once per cell into one
	 * reused vector. When last is true, the step bonus for stars, the wheel and drop icons and the
	 * coin win and flying star are skipped. Coins still count toward the closing onBegin call.
	 */
	protected void applyRewards(List list, boolean music, BaseStage board, boolean last)
	{
		SpriteCache sc = SpriteCache.getInstance();
		Vector2 pos = new Vector2();
		Stage scene = view.getStage();
		float size = sc.getCellSize();
		// Set by any Coin cell while a board is present. Once the loop ends it triggers onBegin,
		// at most once per call.
		boolean star_sfx = false;
		// Set once the first lucky wheel icon is placed, so later wheel cells in the same call add
		// none.
		boolean star_ufo = false;
		for(int i = 0; i<list.size(); ++i)
		{
			GameBoard.Cell cell = (GameBoard.Cell) list.get(i);
			TileKind kind = cell.getKind();
			boolean star = (kind == TileKind.Star);
			boolean coin = (kind == TileKind.Coin);
			boolean wheel = (kind == TileKind.LuckyWheel);
			boolean drop  = (kind == TileKind.Drop);
			cell.setKind(TileKind.Ordinary);
			view.getCellPosition(cell.getSlotCol(), cell.getSlotRow(), pos);
			if (board != null)
			{
				if (!last)
				{
					if (star)
						board.addStepCount(1);
					// Only one lucky wheel icon per group
					if (wheel && !star_ufo)
					{
						GameAssets ga = GameAssets.getInstance();
						Sprite sprite = ga.getAtlasSprite("lucky_wheel_icon");
						sprite.setSize(size, size);
						Actor ufo = ImageUtils.toImage(sprite);
						ufo.setPosition(pos.x, pos.y);
						ufo.setOrigin(Align.center);
						ActorEffects.bounceInAndNotify(ufo, board);
						scene.addActor(ufo);
						star_ufo = true;
					}
					// A drop grants a step and its icon only while the board reports a win.
					if (drop && board.isWon())
					{
						board.addStepCount(1);
						GameAssets ga = GameAssets.getInstance();
						Sprite sprite = ga.getAtlasSprite("drop");
						sprite.setSize(size, size);
						Actor ufo = ImageUtils.toImage(sprite);
						ufo.setPosition(pos.x, pos.y);
						ufo.setOrigin(Align.center);
						ActorEffects.refreshBoard(view, ufo);
						scene.addActor(ufo);
					}
				}
				if (coin)
				{
					if (!last)
					{
						board.onPlayerWin();
						GameAssets ga = GameAssets.getInstance();
						Sprite sprite = ga.getAtlasSprite("bonus_star2");
						sprite.setSize(size, size);
						Actor sf = ImageUtils.toImage(sprite);
						sf.setPosition(pos.x, pos.y);
						sf.setOrigin(Align.center);
						ActorEffects.flyToGoal(view, sf);
						scene.addActor(sf);
					}
					star_sfx = true;
				}
			}
			// Sparks need no board; the effect is moved by half a cell so its center sits on the
			// cell center, for example a cell at (100, 200) with size 80 puts the effect at (140,
			// 240).
			if (showSparks && star)
			{
				EffectFactory ef = EffectFactory.getInstance();
				Actor effect = ef.createBonusEffect();
				effect.setSize(size, size);
				effect.setOrigin(Align.center);
				effect.setPosition(pos.x + 0.5f*size, pos.y + 0.5f*size);
				ActorEffects.refreshGrid(view, effect);
				scene.addActor(effect);
			}
		}
		// onBegin runs only if the board is not already animating.
		if (star_sfx && board != null && !board.isAnimating())
		{
			board.onBegin();
		}
		if (music)
		{
			SoundManager.getInstance().playClearRow();
		}
	}

	@Override
	public void execute(float delta) 
	{
		// All three fields are read before anything is cleared, so a missing one leaves the action
		// untouched.
		BaseStage board0 = getBoard();
		List list0 = getList();
		BlockDialogView view0 = getView();
		boolean last = isFinishing();
		if (board0 == null || list0 == null || view0 == null)
			return;
		setBoard(null);
		setList(null);
		GameBoard gb0 = GameBoard.getInstance();
		int size = list0.size();
		// The summed value is written onto the last cell before the effects start. For example,
		// cells worth 4, 4 and 8 give the last cell 16 and the wooden style.
		long reward = board0.sumValues(list0);
		// The last cell of the group receives the merged value
		GameBoard.Cell lead = (GameBoard.Cell) list0.get(list0.size()-1);
		lead.setValue(reward);
		lead.setStyle(BlockStyle.WoodenBlock);
		// The reward is cast to int here for the popup and action counter, while the cell keeps
		// the full long value.
		Runnable task = new RewardRunnable(this,
			gb0, lead, (int) reward, board0, last, list0, size, view0);
		// The finishing group plays the next note and the others play a chord.
		if (last)
		{
			SoundManager sfx = SoundManager.getInstance();
			sfx.playNextNote();
		}
		else
		{
			SoundManager sfx = SoundManager.getInstance();
			sfx.playChord();
		}
		ActorEffects.collapseBlocksInto(view0, list0, task);
	}

	/**
	 * Finds the lead cell's screen position from its slot and passes it with the other arguments
	 * to showScorePopup.
	 */
	protected void showRewardPopup(int reward, GameBoard.Cell lead, BaseStage board, boolean last)
	{
		int row = lead.getSlotRow();
		int col = lead.getSlotCol();
		Vector2 pos = new Vector2();
		view.getCellPosition(col, row, pos);
		showScorePopup(pos, reward, last, board);
	}

	protected void showScorePopup(Vector2 pos, int reward, boolean last, BaseStage board)
	{
		SpriteCache sc = SpriteCache.getInstance();
		Stage scene = view.getStage();
		GameAssets ga = GameAssets.getInstance();
		float size = sc.getCellSize();
		BitmapFont font = ga.getMontserratBoldFont();
		// The shared font is rescaled only once, guarded by the GameAssets flag, so its line
		// height becomes 1.2 cells. With size 80 and line height 50 at scale 1, the scale becomes
		// 1.92 and the line height becomes 96.
		if (!ga.isFlagX())
		{
			ga.setFlagX(true);
			font.getData().setScale(size * 1.2f * font.getScaleY() / font.getLineHeight());
		}
		// Only the first palette color is used for the label text.
		Color[] color = Palette.levelColors(reward, colorBuffer);
		Label.LabelStyle ls = new Label.LabelStyle(font, color[0]);
		Label label = new Label("+" + BlockNames.nameOf(reward), ls);
		label.setTouchable(Touchable.disabled);
		float text_width = label.getWidth();
		float px = pos.x;
		// Keep the popup inside the horizontal screen margins
		if (px < 51.2f)
		{
			px = 51.2f;
		}
		else
		{
			float right = 1024.0f - text_width - 51.2f;
			if (px > right)
				px = right;
		}
		label.setPosition(px, pos.y);
		// The label rises one cell over one second with a swing-out curve and then removes itself.
		TemporalAction move1 = Actions.moveTo(px, pos.y + 1.0f*size);
		SequenceAction seq = new SequenceAction();
		move1.setInterpolation(Interpolation.swingOut);
		move1.setDuration(1.0f);
		seq.addAction(move1);
		// Only the finishing group continues the chain, and only if the board has a scene view.
		if (last)
		{
			final BaseStage board0 = board;
			final BlockDialogView pivot = board0.getSceneView();
			if (pivot != null)
			{
				Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{
						ChainRewardAction action = new ChainRewardAction();
						action.setBoard(board0);
						action.setView(pivot);
						DeferredAction defer = new DeferredAction(pivot.getActor(), action);
						board0.dispatchEvent(defer);
					}
				};
				// This second sequence runs beside the rise. Its 0.1 s delay sends the next chain
				// step well before the label is removed at 1 s.
				SequenceAction delayed = new SequenceAction();
				delayed.addAction(new DelayAction(0.1f));
				RunnableAction action2 = new RunnableAction();
				action2.setRunnable(runnable);
				delayed.addAction(action2);
				label.addAction(delayed);
			}
		}
		RemoveActorAction up = new RemoveActorAction();
		seq.addAction(up);
		label.addAction(seq);
		scene.addActor(label);
	}

	public boolean isFinishing() 
	{
		return finishing;
	}

	public void setFinishing(boolean finishing) 
	{
		this.finishing = finishing;
	}

	public BaseStage getBoard()
	{
		return board;
	}

	public List getList()
	{
		return list;
	}

	public BlockDialogView getView()
	{
		return view;
	}

	public void setBoard(BaseStage board)
	{
		this.board = board;
	}

	public void setList(List list)
	{
		this.list = list;
	}

	public void setView(BlockDialogView view)
	{
		this.view = view;
	}
}
