/*
 * Builds scene2d action chains that animate the game's board and HUD: rewards popping in, tiles
 * swapping, falling row by row and bursting into chunks, sprites and labels flying to targets, and
 * a pointing hand moving across cells. Each public method creates or takes an actor, attaches
 * actions with fixed durations and interpolations, and usually adds it to a stage or group. Many
 * chains end by removing the actor. Completion is passed on through Runnables placed in the
 * chains, which is how callers and the recursive row clear are sequenced. Board geometry comes
 * from BlockDialogView and shared singletons such as GameBoard, GameAssets and SpriteCache.
 */
package action;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.SizeToAction;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import app.audio.CommonStorage;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.core.SoundManager;
import app.core.SpriteCache;
import app.core.SpriteNames;
import app.model.BonusCounter;
import app.model.GameBoard;
import app.model.GameBoard.Cell;
import app.model.RewardType;
import app.stage.BaseStage;
import app.stage.ClassicGameScreen;
import app.ui.dialog.CoinTarget;
import app.ui2.BlockDialogView;
import app.ui2.BlockTile;
import app.ui2.PuzzleBoard;

/**
 * Abstract and made only of static methods, so it serves as a holder of effect routines and cannot
 * be instantiated directly.
 */
public abstract class ActorEffects {

  // Scratch buffer for Palette.levelColors.
  private static final Color[] tmpColors = new Color[2];

	/**
	 * Pops a sprite above the center of parentImage and removes it once grown. The sprite name
	 * comes from type when type is non-null, otherwise from filename; with both null nothing
	 * happens. The sprite is fitted to 20% of the image width and its center is placed 35% of the
	 * image height above the image center. For an image at (0,0) of 200×100, the sprite is 40
	 * wide, x = 100 − 20 = 80, and its center y is 50 + 35 = 85.
	 */
	public static void popInSprite(float addDelay, Group parent, Image parentImage, RewardType type, String filename) {
    // Without a parent to add to or an image to measure against, no sprite is made.
    if (parent == null || parentImage == null)
      return;
    if (type != null)
      filename = SpriteNames.getSpriteName(type);
    else if (filename == null)
      return;
    
    Sprite sprite = GameAssets.getInstance().getAtlasSprite(filename);

    ImageUtils.fitWidth(sprite, parentImage.getWidth() * 0.2f);
    Actor gift = ImageUtils.toImage(sprite);
    gift.setOrigin(Align.center);
    float x = parentImage.getX() + parentImage.getWidth() * 0.5f;
    float y = parentImage.getY() + parentImage.getHeight() * 0.5f;
    gift.setPosition(x - gift.getWidth() * 0.5f,
        y + parentImage.getHeight() * 0.35f - gift.getHeight() * 0.5f);
    // Scale starts at 0.1 and grows to 1.5 around the centered origin over 0.8 s with swingOut,
    // which overshoots before settling.
    gift.setScale(0.1f);
    ScaleToAction scaleTo = new ScaleToAction();
    scaleTo.setDuration(0.8f);
    scaleTo.setInterpolation(Interpolation.swingOut);
    scaleTo.setScale(1.5f);
    
    // SequenceAction extends ParallelAction, so typing it as ParallelAction still runs the
    // children one after another: here the optional delay, then the grow, then removal from the
    // parent. The same pattern is used throughout this class.
    ParallelAction s = new SequenceAction();
    // A delay of zero or less adds no DelayAction, so the pop starts on the next act.
    if (addDelay > 0)
      s.addAction(new DelayAction(addDelay));
    s.addAction(scaleTo);
    s.addAction(new RemoveActorAction());
    
    gift.addAction(s);
    parent.addActor(gift);
	}

  /**
   * Stacks pop-ins at the same spot, staggered by 0.8 s, which equals one pop's length, so each
   * icon is removed just as the next starts growing. For SuperPrize the order on screen is Back at
   * 0 s, Hammer at 0.8 s and the named diamond sprite at 1.6 s. Turn shows Back then Hammer. Any
   * other type shows its own sprite once. A null type falls to the else branch, where popInSprite
   * returns because filename is also null.
   */
  public static void showRewardIcons(Group parent, Image parentImage, RewardType type) {
    if (type == RewardType.SuperPrize) {
      popInSprite(1.6f, parent, parentImage, null, "DiamondRose32");            
      popInSprite(0.8f, parent, parentImage, RewardType.Hammer, null);
      popInSprite(0, parent, parentImage, RewardType.Back, null);
    } else if (type == RewardType.Turn) {
      popInSprite(0.8f, parent, parentImage, RewardType.Hammer, null);
      popInSprite(0, parent, parentImage, RewardType.Back, null);
    } else {
      popInSprite(0, parent, parentImage, type, null);
    }        
  }

  /**
   * Same timing and order as showRewardIcons, but each name is resolved through getCubeSpriteName
   * and passed as filename with a null type, so popInSprite uses that name as given.
   */
  public static void showRewardNames(Group parent, Image parentImage, RewardType type) {
    if (type == RewardType.SuperPrize) {
      popInSprite(1.6f, parent, parentImage, null, "DiamondRose32");            
      popInSprite(0.8f, parent, parentImage, null, SpriteNames.getCubeSpriteName(RewardType.Hammer));
      popInSprite(0, parent, parentImage, null, SpriteNames.getCubeSpriteName(RewardType.Back));
    } else if (type == RewardType.Turn) {
      popInSprite(0.8f, parent, parentImage, null, SpriteNames.getCubeSpriteName(RewardType.Hammer));
      popInSprite(0, parent, parentImage, null, SpriteNames.getCubeSpriteName(RewardType.Back));
    } else {
      popInSprite(0, parent, parentImage, null, SpriteNames.getCubeSpriteName(type));
    }
  }

  /**
   * Moves the actor by verticalOffset at once, then glides it back to the Y it had on entry over
   * slideDuration with smooth interpolation, then runs onFinish if given. X is kept. The actor
   * must already sit at its resting position when this is called, since that Y is the target. A
   * negative offset makes it rise from below instead of falling.
   */
  public static void slideInActor(
      Stage stage, Actor owlCityBtn, float slideDuration, float verticalOffset, Runnable onFinish) {

    float finalY = owlCityBtn.getY();
    owlCityBtn.setY(finalY + verticalOffset);
    
    ParallelAction slidingWithAction = new SequenceAction();

    MoveToAction slideGiftAction = new MoveToAction();
    slideGiftAction.setInterpolation(Interpolation.smooth);
    slideGiftAction.setPosition(owlCityBtn.getX(), finalY);
    slideGiftAction.setDuration(slideDuration);

    slidingWithAction.addAction(slideGiftAction);
    
    if (onFinish != null) {
      RunnableAction onFinishAction = new RunnableAction();
      onFinishAction.setRunnable(onFinish);
      slidingWithAction.addAction(onFinishAction);     
    }
    
    owlCityBtn.addAction(slidingWithAction);
  }

  /**
   * Plays a short jiggle after addDelay seconds. First it lifts by 5% of its height while tinting
   * toward Palette.lightRed. Next it returns to the start while scaling to 1.3× and rocking. Last
   * it shrinks back to the starting scale while the tint fades to white. Position and scale are
   * captured at call time, so the actor ends where and how big it was then.
   */
  public static void wobbleDelayed(float addDelay, Actor actor) {
    if (actor == null)
      return;
    
    float scx = actor.getScaleX();
    float scy = actor.getScaleY();
    float px = actor.getX();
    float py = actor.getY();
    
    ParallelAction jig = new SequenceAction();
    if (addDelay > 0)
      jig.addAction(new DelayAction(addDelay));

    // The rocking goes +10, −10, −10 and +10 degrees at 0.1 s each, which nets zero so rotation
    // ends where it began. This 0.4 s sequence is placed inside the second parallel step below.
    ParallelAction rotatingWithAction = new SequenceAction();
    
    // Rotate back and forth around the starting angle.
    RotateByAction rotateBy = new RotateByAction();
    rotateBy.setAmount(10.0f);
    rotateBy.setInterpolation(Interpolation.linear);
    rotateBy.setDuration(0.1f);
    rotatingWithAction.addAction(rotateBy);
    
    rotateBy = new RotateByAction();
    rotateBy.setAmount(-10.0f);
    rotateBy.setInterpolation(Interpolation.linear);
    rotateBy.setDuration(0.1f);
    rotatingWithAction.addAction(rotateBy);
    
    rotateBy = new RotateByAction();
    rotateBy.setAmount(-10.0f);
    rotateBy.setInterpolation(Interpolation.linear);
    rotateBy.setDuration(0.1f);
    rotatingWithAction.addAction(rotateBy);
    
    rotateBy = new RotateByAction();
    rotateBy.setAmount(10.0f);
    rotateBy.setInterpolation(Interpolation.linear);
    rotateBy.setDuration(0.1f);
    rotatingWithAction.addAction(rotateBy);
    
    MoveToAction moveTo = new MoveToAction();
    moveTo.setPosition(px, py + actor.getHeight() * 0.05f);
    moveTo.setInterpolation(Interpolation.circle);
    moveTo.setDuration(0.1f);
    
    // First step: lift and tint together. A ParallelAction ends when its longest child ends, and
    // here both children take 0.1 s.
    ParallelAction juggingWithAction = new ParallelAction();
    juggingWithAction.addAction(moveTo);
    
    ColorAction changeColor = new ColorAction();
    changeColor.setDuration(0.1f);
    changeColor.setEndColor(Palette.lightRed);
    juggingWithAction.addAction(changeColor);
    
    jig.addAction(juggingWithAction);
    
    moveTo = new MoveToAction();
    moveTo.setPosition(px, py);
    moveTo.setInterpolation(Interpolation.circle);
    moveTo.setDuration(0.1f);
    
    juggingWithAction = new ParallelAction();
    juggingWithAction.addAction(moveTo);
    
    ScaleToAction scaleTo = new ScaleToAction();
    scaleTo.setScale(scx * 1.3f, scy * 1.3f);
    scaleTo.setDuration(0.1f);
    scaleTo.setInterpolation(Interpolation.circle);
    juggingWithAction.addAction(scaleTo);
    // Adding the rocking sequence here stretches this step to 0.4 s, even though the move and the
    // scale finish after 0.1 s.
    juggingWithAction.addAction(rotatingWithAction);
    
    jig.addAction(juggingWithAction);
    
    scaleTo = new ScaleToAction();
    scaleTo.setScale(scx, scy);
    scaleTo.setDuration(0.1f);
    scaleTo.setInterpolation(Interpolation.circle);

    // fade the indicator color back to white while we shrink it back
    // to its normal size.
    juggingWithAction = new ParallelAction();
    juggingWithAction.addAction(scaleTo);
    changeColor = new ColorAction();
    changeColor.setEndColor(Color.WHITE);
    changeColor.setDuration(0.4f);
    // The tint return takes 0.4 s, so this last step outlasts the 0.1 s shrink. The whole wobble
    // is 0.1 + 0.4 + 0.4 = 0.9 s plus any delay.
    juggingWithAction.addAction(changeColor);
    
    jig.addAction(juggingWithAction);
    
    actor.addAction(jig);
  }

  /**
   * Runs the same jiggle with no delay.
   */
  public static void wobble(Actor actor) {
    wobbleDelayed(0, actor);
  }

  /**
   * Snaps the actor to 0.3 scale and springs it to 1 over 0.2 s. It neither removes the actor nor
   * restores an earlier scale, so whatever scale the actor had before is replaced by 1.
   */
  public static void popIn(Actor actor) {
    if (actor == null)
      return;
    actor.setScale(0.3f);
    ScaleToAction pop = new ScaleToAction();
    pop.setDuration(0.2f);
    pop.setInterpolation(Interpolation.swingOut);
    pop.setScale(1f);
    actor.addAction(pop);
  }

  /**
   * Moves it up while rocking it back and forth, then back down with a
   * short squish at the end of the animation.
   * 
   * @param actor
   * @param onFinishAction
   */
  public static void bounceActor(Actor actor, Runnable onFinishAction) {
    if (actor == null)
      return;
    
    // Starting scale and position are captured so that the bounce ends where it began.
    float scx = actor.getScaleX();
    float scy = actor.getScaleY();
    float px = actor.getX();
    float py = actor.getY();
    
    ParallelAction jig = new SequenceAction();
    
    ParallelAction rotatingWithAction = new SequenceAction();
    DelayAction jigPause = new DelayAction(0.25f);
    rotatingWithAction.addAction(jigPause);

    // The four rotations share the time left after the pause.
    final float totalTime = 0.5f;
    final int maxReps = 4;

    // With 0.5 s total and a 0.25 s pause, each of the four rocks takes (0.5 − 0.25) / 4 = 0.0625
    // s, so the rocking ends exactly when the 0.5 s rise ends.
    float jigTime = (totalTime - jigPause.getDuration()) / (float)maxReps;
    
    RotateByAction rotateBy = new RotateByAction();
    // The rocks go +20, −20, −20 and +20 degrees, netting zero, so rotation is unchanged
    // afterwards.
    rotateBy.setAmount(20.0f);
    rotateBy.setInterpolation(Interpolation.linear);
    rotateBy.setDuration(jigTime);
    rotatingWithAction.addAction(rotateBy);
    
    rotateBy = new RotateByAction();
    rotateBy.setAmount(-20.0f);
    rotateBy.setInterpolation(Interpolation.linear);
    rotateBy.setDuration(jigTime);
    rotatingWithAction.addAction(rotateBy);
    
    rotateBy = new RotateByAction();
    rotateBy.setAmount(-20.0f);
    rotateBy.setInterpolation(Interpolation.linear);
    rotateBy.setDuration(jigTime);
    rotatingWithAction.addAction(rotateBy);
    
    rotateBy = new RotateByAction();
    rotateBy.setAmount(20.0f);
    rotateBy.setInterpolation(Interpolation.linear);
    rotateBy.setDuration(jigTime);
    rotatingWithAction.addAction(rotateBy);
    
    // Move it upwards while rotating
    MoveToAction moveTo = new MoveToAction();
    moveTo.setPosition(px, py + actor.getHeight() * 0.05f);
    moveTo.setInterpolation(Interpolation.circle);
    moveTo.setDuration(totalTime);
    
    ParallelAction juggingWithAction = new ParallelAction();
    juggingWithAction.addAction(moveTo);
    juggingWithAction.addAction(rotatingWithAction);
    
    jig.addAction(juggingWithAction);
    
    // Move it back down
    moveTo = new MoveToAction();
    moveTo.setPosition(px, py);
    moveTo.setInterpolation(Interpolation.circle);
    moveTo.setDuration(0.2f);
    
    juggingWithAction = new ParallelAction();
    juggingWithAction.addAction(moveTo);
    
    ScaleToAction scaleTo = new ScaleToAction();
    // Squash while dropping: 10% wider and 10% shorter than the starting scale for 0.2 s, then 0.2
    // s to restore. The whole bounce lasts 0.5 + 0.2 + 0.2 = 0.9 s before onFinishAction runs.
    scaleTo.setScale(scx * 1.1f, scy * 0.9f);
    scaleTo.setDuration(0.2f);
    scaleTo.setInterpolation(Interpolation.circle);
    juggingWithAction.addAction(scaleTo);
    
    jig.addAction(juggingWithAction);
    
    // Return to the original scale.
    scaleTo = new ScaleToAction();
    scaleTo.setScale(scx, scy);
    scaleTo.setDuration(0.2f);
    scaleTo.setInterpolation(Interpolation.circle);
    jig.addAction(scaleTo);
    
    if (onFinishAction != null) {
      RunnableAction onFinish = new RunnableAction();
      onFinish.setRunnable(onFinishAction);
      jig.addAction(onFinish);
    }
    
    actor.addAction(jig);
  }  

  /**
   * Builds a level banner of three stacked labels and centers it on the board: the level line, the
   * score reward from screen.getRewardFor and the gold reward from screen.getLimit, all for the
   * number from board.getMoves(). The group starts at 5× scale, shrinks to 1× in 0.5 s, drifts up
   * by 15% of its side over 0.8 s, and removes itself. When clearAccumulator is set, a runnable
   * between the drift and the removal resets the timer if the screen reports a win, and otherwise
   * turns shaking off.
   */
  public static void showLevelScorePopup(
      BlockDialogView blockWin, BaseStage screen, boolean clearAccumulator) {
    
    if (blockWin == null || screen == null)
      return;
    
    GameBoard board = GameBoard.getInstance();
    
    final Vector2 ok = blockWin.getBoardCenter();
    final float bs = blockWin.getPixelWidth();
    final Stage stage = blockWin.getBoardStage();
    
    GameAssets assets = GameAssets.getInstance();
    
    // Create the container we will animate.
    Group levelGraphics = new Group();
    // The banner side is 80% of the board's pixel width; for getPixelWidth() = 500 it is 400.
    float icoSide = bs * 0.8f;
    levelGraphics.setSize(icoSide, icoSide);
    
    // Display the level finished message and the level number.
    int currentLevel = board.getMoves();
    String msg = "Level " + currentLevel + " !";
    
    BitmapFont txt = assets.getRumRaisinFontB();
    Label.LabelStyle style = new Label.LabelStyle(txt, Palette.accentSoft);
    // Sets the font scale so that its line height becomes 30% of the banner side. Line height
    // grows in proportion to scale, so multiplying the current scale by target / lineHeight lands
    // on the target. For a 400 side this gives a line height of 120. The scale is set on the
    // font's own data, not on the label style.
    txt.getData().setScale(0.3f * icoSide * txt.getScaleY() / txt.getLineHeight());
    Actor levelText = new Label(msg, style);
    levelText.setTouchable(Touchable.disabled);
    // A new Label takes its preferred size from the text, so its width is known here and can be
    // used to center it horizontally. Its bottom sits at the banner's middle.
    levelText.setPosition((icoSide - levelText.getWidth()) * 0.5f, icoSide * 0.5f);
    levelGraphics.addActor(levelText);
    
    // Show the score message.
    BitmapFont scoreFont = assets.getRumRaisinFontI();
    // Same scaling rule for the smaller font at 20% of the side; for a 400 side the line height
    // becomes 80.
    scoreFont.getData().setScale(0.2f * icoSide * scoreFont.getScaleY() / scoreFont.getLineHeight());
    msg = "Score +" + screen.getRewardFor(currentLevel);
    style = new Label.LabelStyle(scoreFont, Palette.accentSoft);
    Actor scoreText = new Label(msg, style);
    scoreText.setTouchable(Touchable.disabled);
    // Places the score line just under the level line: it is shifted up by 9% of the level label's
    // height and down by 85% of its own height, so the two rows overlap slightly.
    scoreText.setPosition((icoSide - scoreText.getWidth()) * 0.5f, 
        levelText.getHeight() * 0.09f + levelText.getY() - scoreText.getHeight() * 0.85f);
    levelGraphics.addActor(scoreText);
    
    msg = "Gold +" + screen.getLimit(currentLevel);
    Actor goldText = new Label(msg, new Label.LabelStyle(scoreFont, Palette.accentSoft));
    // The gold line reuses the score font and sits 85% of its own height below the score line.
    goldText.setPosition((icoSide - goldText.getWidth()) * 0.5f,
        scoreText.getY() - goldText.getHeight() * 0.85f);
    levelGraphics.addActor(goldText);
    
    // Set the icon to the center of the window.    
    float px = ok.x - icoSide * 0.5f;
    float py = ok.y - icoSide * 0.46f;
    levelGraphics.setPosition(px, py);
    
    levelGraphics.setOrigin(Align.center);
    // Scale acts around the centered origin, so the zoom from 5× shrinks toward the board center
    // instead of toward a corner.
    levelGraphics.setScale(5f);
    
    // Animate it up
    ParallelAction zoomy = new SequenceAction();
    ScaleToAction scaleTo = new ScaleToAction();
    scaleTo.setInterpolation(Interpolation.fastSlow);
    scaleTo.setScale(1f);
    scaleTo.setDuration(0.5f);
    zoomy.addAction(scaleTo);
    
    // Animate upwards.
    MoveToAction zoomyUp = new MoveToAction();
    zoomyUp.setPosition(px, py + icoSide * 0.15f);
    zoomyUp.setInterpolation(Interpolation.fastSlow);
    zoomyUp.setDuration(0.8f);
    zoomy.addAction(zoomyUp);

    // The runnable fires after the 0.5 s zoom and the 0.8 s drift, 1.3 s after the group starts
    // acting, just before the group removes itself.
    if (clearAccumulator) {      
      RunnableAction onFinishAction = new RunnableAction();
      onFinishAction.setRunnable(new Runnable() {
        public void run() {
          if (screen.isWon())
            screen.resetTimer();
          else
            screen.setShaking(false);
        }
      });      
      zoomy.addAction(onFinishAction);
    }
    
    zoomy.addAction(new RemoveActorAction());
    
    levelGraphics.addAction(zoomy);
    
    // Done.
    stage.addActor(levelGraphics);
  }

  /**
   * Decides, after a counter refresh, whether the accumulated amount has reached its limit; if so
   * it advances the turn and shows the level popup. szAccumulator is first clamped to
   * accTimerLimit. If pointsAccumulated is at or above the clamped value, or both values are zero,
   * nothing more happens. Otherwise the popup shows only when the clamped value reaches the limit,
   * and in fast mode only when BonusCounter also reports at least 3. Example: points 3,
   * szAccumulator 12 and limit 10 clamp to 10; 3 < 10 and 10 >= 10, so the turn advances. With
   * szAccumulator 8 nothing shows.
   */
  public static void showLevelUpIfNeeded(PuzzleBoard parent, int pointsAccumulated, 
  		int szAccumulator, int currentLevel, int accTimerLimit) {

    // Counters are refreshed before the check runs, whether or not a popup follows.
    parent.updateCounters();

  	// We want to notify the user we've got a new level.
    int previousLevel = pointsAccumulated;
  	if (szAccumulator > accTimerLimit)
  		szAccumulator = accTimerLimit;
    
  	if (previousLevel >= szAccumulator) {
  		// Zeroing both values makes the check on the next statement return.
  		previousLevel = szAccumulator = 0;
  	}
  	
    if (previousLevel == 0 && szAccumulator == 0)
      return;
    
    // After the clamp, this comparison can only hold as equality with the limit.
    boolean clearAccumulator = (szAccumulator >= accTimerLimit);
    if (ClassicGameScreen.fastMode) {
    	// Fast mode also requires a bonus count of at least 3.
    	clearAccumulator = (szAccumulator >= accTimerLimit)
    			&& (BonusCounter.getInstance().getCount() >= 3);
    }    

    if (clearAccumulator) {
      BaseStage screen = parent.getContext();
      // Without a context stage, neither the turn advance nor the popup happens.
      if (screen != null) {
        screen.advanceTurn();
        showLevelScorePopup(parent, screen, true);
      }
    }
  }

  /**
   * Animates two cells trading places using temporary tiles drawn over the board. Each tile is
   * built from its cell's kind and value and placed centered in its slot. Each one then flies to
   * the other's position while spinning a full turn, and removes itself. Only tile A's chain runs
   * onFinish, right after its flight. Both flights share one duration, so B lands at the same
   * moment. The board cells themselves are not changed here.
   */
  public static void animateCellSwap(BlockDialogView parent, 
      GameBoard.Cell cellA, GameBoard.Cell cellB, Runnable onFinish) {

    if (parent == null || cellA == null || cellB == null)
      return;
    
	  GameAssets assets = GameAssets.getInstance();
	  Stage stage = parent.getBoardStage();
	  Vector2 tmp = new Vector2();
	  float cbs = SpriteCache.getInstance().getCellSize();
	  // Centers a tile of SpriteCache cell size inside a slot: a slot of 100 and a tile of 90 give
	  // a 5-unit inset on each side.
	  float offset = (parent.getCellSize() - cbs) * 0.5f;
	  BaseStage screen = parent.getContext();
	  
	  parent.getCellPosition(cellA.getSlotCol(), cellA.getSlotRow(), tmp);
    BlockTile blockA = new BlockTile();
    if (screen != null)
      blockA.setMaxValue(screen.getStartTime());
    blockA.setLinkType(cellA.getKind());
    blockA.populate(cellA.getValue(), 
        cbs, assets.getFontForValue(cellA.getValue()));
    blockA.setPosition(tmp.x + offset, tmp.y + offset);

	  parent.getCellPosition(cellB.getSlotCol(), cellB.getSlotRow(), tmp);
    BlockTile blockB = new BlockTile();
    if (screen != null)
      blockB.setMaxValue(screen.getStartTime());
    blockB.setLinkType(cellB.getKind());
    blockB.populate(cellB.getValue(), 
        cbs, assets.getFontForValue(cellB.getValue()));
    blockB.setPosition(tmp.x + offset, tmp.y + offset);
    
    // Flight time grows with the distance.
    float dist = Vector2.dst(blockA.getX(), blockA.getY(), blockB.getX(), blockB.getY());
    float duration = 0.4f;
    // Speed is 1000 units per second, clamped to 0.2–0.4 s. Tiles 100 apart give 0.1 s, raised to
    // 0.2. Tiles 300 apart give 0.3 s. Tiles 600 apart give 0.6 s, lowered to 0.4.
    float time = (dist/(1000f));
    // Clamp the flight time to 0.2..0.4 seconds.
    if (time < 0.2f)
    	time = 0.2f;
    else if (time > duration)
    	time = 0.4f;
    
    // Order within A's sequence is the move-and-spin, then onFinish, then removal, so onFinish
    // runs while tile A is still on the stage.
    ParallelAction s = new SequenceAction();

    // Block A moves to B while spinning.
    ParallelAction rotatingWithAction = new ParallelAction();
    s.addAction(rotatingWithAction);

    if (onFinish != null) {
		  RunnableAction onFinishAction = new RunnableAction();
		  onFinishAction.setRunnable(onFinish);    	
		  s.addAction(onFinishAction);      	  
    }    
    
    s.addAction(new RemoveActorAction());

    MoveToAction moveTo = new MoveToAction();
    moveTo.setInterpolation(Interpolation.smoother);
    moveTo.setPosition(blockB.getX(), blockB.getY());
    moveTo.setDuration(time);
    rotatingWithAction.addAction(moveTo);      
    
    RotateByAction rotateBy = new RotateByAction();
    rotateBy.setInterpolation(Interpolation.smoother);
    rotateBy.setDuration(time);
    // A full 360° turn leaves the tile upright on arrival.
    rotateBy.setAmount(360f);
    rotatingWithAction.addAction(rotateBy);
    
    blockA.addAction(s);

    // Block B moves to A while spinning.
    s = new SequenceAction();
    rotatingWithAction = new ParallelAction();
    s.addAction(rotatingWithAction);

    s.addAction(new RemoveActorAction());

    moveTo = new MoveToAction();
    moveTo.setInterpolation(Interpolation.smoother);
    moveTo.setPosition(blockA.getX(), blockA.getY());
    moveTo.setDuration(time);
    rotatingWithAction.addAction(moveTo);      
    
    rotateBy = new RotateByAction();
    rotateBy.setInterpolation(Interpolation.smoother);
    rotateBy.setDuration(time);
    rotateBy.setAmount(360f);
    rotatingWithAction.addAction(rotateBy);
    
    blockB.addAction(s);

    // Both tiles are added after their actions are attached and start moving together on the next
    // stage act.
    stage.addActor(blockA);
    stage.addActor(blockB);
  }

  /**
   * Debris variant used by the collapse routines: the same converge-and-shrink as moveAndShrink,
   * but over 0.3 s instead of the 0.8 s used by explodeBlocks.
   */
  private static void fadeDebris(final Actor src, final float cbs) {
    moveAndShrink(src, cbs, 0.3f);
  }

  /**
   * Adds a move and a resize as two separate actions, so they run at the same time. The chunk
   * heads to (0.35, 0.60) × cbs in its group's coordinates and shrinks to 5% of cbs. For cbs 100
   * it moves to (35, 60) while shrinking to 5×5. No removal is added here; the chunk leaves the
   * stage with its group.
   */
  private static void moveAndShrink(final Actor src, final float cbs, final float period) {
    MoveToAction mta = new MoveToAction();
    mta.setPosition(cbs * 0.35f, cbs * 0.60f);
    mta.setDuration(period);
    src.addAction(mta);
    
    SizeToAction sta = new SizeToAction();
    sta.setSize(cbs * 0.05f, cbs * 0.05f);
    sta.setDuration(period);
    src.addAction(sta);
    
  }

  /**
   * Slides the blocks of row 'r' down into place, then continues with the
   * next row. After the last block of the last row, all recorded blocks are
   * removed.
   * 
   * @param recorder
   * @param screen
   * @param r
   * @param delay
   */
  public static void clearRowsRecursive(
      final List recorder, final BaseStage screen, final int r, final float delay) {
    
    if (screen == null)
      return;

    final BlockDialogView dlg = screen.getSceneView();
    if (dlg == null)
      return;
    
    final Stage stage = dlg.getBoardStage();
    if (stage == null)
      return;
    
    // Board width and height define the row range; any r at or past the height ends the chain.
    GameBoard board = GameBoard.getInstance();
    final int totalCols = board.getWidth();
    final int lastRow = board.getHeight();

    SpriteCache spr = SpriteCache.getInstance();
    float cbs = spr.getCellSize();
    float slotSize = dlg.getCellSize();
    float padding = (slotSize - cbs) * 0.5f;
    // Each tile starts this far above its slot, which equals the board's pixel width (slotSize ×
    // columns). With 80-unit slots and 8 columns, tiles drop from 640 units up.
    float offset = slotSize * totalCols;
    final Vector2 tmp = new Vector2();
    final GameAssets assets = GameAssets.getInstance();
    
    // These indexes of the last row and column decide which tile carries the continuation.
    final int rowMargin = lastRow - 1; 
    final int colMargin = totalCols - 1;
    
    // This bound stops the chain once r passes the last row. It runs after the layout values are
    // read but before any tile is made.
    if (r >= lastRow)
      return;

    // The outer loop covers only row r; later rows are started by the runnables, not by this loop.
    for (int i = r; i < r + 1; i++) { 
	    for (int j = 0; j < totalCols; j++) {
	      // Null cells are skipped, so an empty slot gets no tile. The continuation rides on the
	      // last column's tile, so it only exists when that cell is non-null.
	      GameBoard.Cell cell = board.getCell(i, j);
				if (cell == null)
					continue;

        dlg.getCellPosition(cell.getSlotCol(), cell.getSlotRow(), tmp);
		    BlockTile block = new BlockTile();
		    block.setLinkType(cell.getKind());
		    block.setMaxValue(board.getTimestamp());
		    block.populate(cell.getValue(), cbs, assets.getFontForValue(cell.getValue()));
		    block.setPosition(tmp.x + padding, tmp.y + padding);
		    
		    // Tiles from every row go into the shared recorder, so the final runnable can remove
		    // them all together.
		    recorder.add(block);
		    
		    // The last block of the last row removes everything; the last block of
		    // any other row starts the next row.
		    Runnable onFinish = null;
		    // On the last row's last column, the runnable removes every recorded tile and shows
		    // the real board again. On another row's last column, it starts the next row with the
		    // same recorder, screen and delay. Tiles in other columns get no runnable.
		    if (i == rowMargin && j == colMargin) {
	        final BlockDialogView capturedDlg = dlg;
		    	onFinish = new Runnable() {
				    	public void run() {
				    		for (int k = 0; k<recorder.size(); k++) {
				          Actor actor = (Actor)recorder.get(k);
				          actor.addAction(new RemoveActorAction());
				    		}
				    		capturedDlg.setBoardVisible(true);
				    	}
				    };
		    } else if (j == colMargin) {
		    	onFinish = new Runnable() {
			    	public void run() {
		    			// This call runs from the action when the tile lands, not on the current
		    			// call stack, so rows fall one after another, each taking delay seconds.
		    			clearRowsRecursive(recorder, screen, r + 1, delay);
			    	}
			    };
		    }
        
		    // All tiles of a row start falling together over delay seconds, so the landing of the
		    // last column's tile marks the whole row as done.
		    slideInActor(stage, block, delay, offset, onFinish);
		    stage.addActor(block);
	    }
    }
  }

  /**
   * Pops an indicator at one position and flies it to another.
   * 
   * @param group
   * @param fromPosition
   * @param toPosition
   * @param soaringIndicator
   * @param totalTime
   * @param addDelay
   */
  public static void popAndFlyTo(
      Group group, 
      Vector2 fromPosition, Vector2 toPosition,
      Actor soaringIndicator, float totalTime, float addDelay) {

    if (group == null || fromPosition == null || toPosition == null || soaringIndicator == null)
      return;
    
    // The indicator is placed at the start right away; when there is a delay, the fly chain below
    // keeps it hidden meanwhile.
    soaringIndicator.setPosition(fromPosition.x, fromPosition.y);
    
    // grow it slightly
    float tx = 1.3f * soaringIndicator.getScaleX();
    float ty = 1.3f * soaringIndicator.getScaleY();

    // Three chains run side by side on the indicator, all offset by addDelay. This one grows over
    // totalTime, pops for 0.6 s, then rises 1.5 heights above the target while fading to 0.3 alpha
    // in 0.3 s, and then removes the indicator. The second fades alpha from 0.5 to 1 over
    // totalTime. The third flies to the target over totalTime. With totalTime 1 and a delay of
    // 0.5, the indicator lands at 1.5 s, pops until 2.1 s and is gone at 2.4 s.
    ParallelAction jigAction = new SequenceAction();
    ScaleToAction scaleJig = new ScaleToAction();
    scaleJig.setDuration(totalTime);
    scaleJig.setInterpolation(Interpolation.slowFast);
    scaleJig.setScale(tx, ty);

    if (addDelay > 0)
      jigAction.addAction(new DelayAction(addDelay));
    
    jigAction.addAction(scaleJig);        
    
    // pop it once more.
    scaleJig = new ScaleToAction();
    scaleJig.setScale(tx + 0.3f, ty + 0.3f);
    scaleJig.setInterpolation(Interpolation.swingOut);
    scaleJig.setDuration(0.3f);
    jigAction.addAction(scaleJig);                
    
    scaleJig = new ScaleToAction();
    scaleJig.setScale(tx, ty);
    scaleJig.setInterpolation(Interpolation.swingIn);
    scaleJig.setDuration(0.3f);
    jigAction.addAction(scaleJig);                

    // Jump and fly away...
    ParallelAction parallelAction = new ParallelAction();
    MoveToAction moveToAction = new MoveToAction();
    moveToAction.setDuration(0.3f);
    moveToAction.setPosition(toPosition.x, toPosition.y + 1.5f * soaringIndicator.getHeight());
    parallelAction.addAction(moveToAction);
    
    // getColor returns the actor's own Color, so both alpha actions and the assignment below act
    // on the live tint.
    Color color = soaringIndicator.getColor();
    
    AlphaAction alphaAction = new AlphaAction();
    alphaAction.setColor(color);
    alphaAction.setDuration(0.3f);
    alphaAction.setAlpha(0.3f);
    parallelAction.addAction(alphaAction);
    
    jigAction.addAction(parallelAction);
    
    jigAction.addAction(new RemoveActorAction());
    soaringIndicator.addAction(jigAction);

    // fade in from half alpha while flying to the target.
    AlphaAction alphaIn = new AlphaAction();
    // This assignment happens at call time, before any delay, so the indicator is already at half
    // alpha when it first shows.
    color.a = 0.5f;
    alphaIn.setColor(color);
    alphaIn.setAlpha(1f);
    alphaIn.setInterpolation(Interpolation.smooth);
    alphaIn.setDuration(totalTime);
    if (addDelay > 0) {
      ParallelAction sequenceAction = new SequenceAction();
      sequenceAction.addAction(new DelayAction(addDelay));
      sequenceAction.addAction(alphaIn);
      soaringIndicator.addAction(sequenceAction);
    } else
      soaringIndicator.addAction(alphaIn);
    
    // with a delay, the indicator stays hidden until the delay has passed.
    ParallelAction flyAction = new SequenceAction();
    if (addDelay > 0f) {
      flyAction.addAction(new DelayAction(addDelay));
      soaringIndicator.setVisible(false);
      VisibleAction visibleAction = new VisibleAction();
      visibleAction.setVisible(true);
      flyAction.addAction(visibleAction);
    }
    
    moveToAction = new MoveToAction();
    moveToAction.setPosition(toPosition.x, toPosition.y);
    moveToAction.setInterpolation(Interpolation.fastSlow);
    moveToAction.setDuration(totalTime);
    
    flyAction.addAction(moveToAction);
    soaringIndicator.addAction(flyAction);
    
    group.addActor(soaringIndicator);
  }

  /**
   * A gentle 10% pulse with no callback.
   */
  public static void pulse(Actor iconToAnimate) {
    pulseScaled(iconToAnimate, 1.1f, null);
  }

  /**
   * Scale it up and back down gently.
   * 
   * @param target
   * @param scale
   * @param onFinishAction
   */
  public static void pulseScaled(Actor target, float scale, Runnable onFinishAction) {
    if (target == null)
      return;
    
    // Sequence: scale to the absolute value given in 0.15 s, scale back in 0.15 s, then run the
    // callback. The value is not a multiplier: an actor at 2× pulsed with 1.1 first shrinks to
    // 1.1.
    ParallelAction parallelAction = new SequenceAction();
    ScaleToAction scaleAction = new ScaleToAction();
    scaleAction.setScale(scale);
    scaleAction.setDuration(0.15f);
    scaleAction.setInterpolation(Interpolation.swingIn);
    parallelAction.addAction(scaleAction);
    
    // The return scale is the X scale at call time and is applied to both axes. A pulse started
    // while another is running returns to the mid-animation value.
    float scx = target.getScaleX();
    scaleAction = new ScaleToAction();
    scaleAction.setScale(scx);
    scaleAction.setDuration(0.15f);
    scaleAction.setInterpolation(Interpolation.smoother);
    parallelAction.addAction(scaleAction);      
    
    if (onFinishAction != null) {
      RunnableAction onFinished = new RunnableAction();
      onFinished.setRunnable(onFinishAction);
      parallelAction.addAction(onFinished);
    }

    target.addAction(parallelAction);
  }
  
  /**
   * Same 10% pulse, with onFinishAction running once the actor has scaled back.
   */
  public static void pulseThen(Actor iconToAnimate, Runnable onFinishAction) {
    pulseScaled(iconToAnimate, 1.1f, onFinishAction);
  }

  /**
   * Shows a temporary tile on the new cell that bursts to scaleFactor and back, then runs the
   * callback and removes itself. The tile receives newCell.getAlpha() where the other builders
   * pass the tile size, and it is placed at the slot origin without the centering inset used by
   * animateCellSwap. With playSound, the note plays on the first act step, before the growth. The
   * total length is 2 × scaleDuration; for 0.15 s that is 0.3 s.
   */
  public static void spawnBlockBurst(BlockDialogView dlg, Cell newCell, float scaleDuration, 
      float scaleFactor, boolean playSound, Runnable onFinishRunnable) {
    
    if (dlg == null || newCell == null)
      return;
      
    Stage stage = dlg.getBoardStage();
    
    GameAssets assets = GameAssets.getInstance();
    
    Vector2 tmp = new Vector2();
    dlg.getCellPosition(newCell.getSlotCol(), newCell.getSlotRow(), tmp);
    
    BlockTile newBlock = new BlockTile();
    BaseStage screen = dlg.getContext();
    if (screen != null)
      newBlock.setMaxValue(screen.getStartTime());
    newBlock.setLinkType(newCell.getKind());
    newBlock.populate(newCell.getValue(), 
        newCell.getAlpha(), assets.getFontForValue(newCell.getValue()));
    newBlock.setPosition(tmp.x, tmp.y);

    ParallelAction parallelAction = new SequenceAction();
    final boolean finalPlaySound = playSound;
    if (finalPlaySound) {
      Runnable soundRunnable = new Runnable() {
        public void run() {
        	SoundManager.getInstance().playNextNote();
        }
      };
      RunnableAction roarAction = new RunnableAction();
      roarAction.setRunnable(soundRunnable);
      parallelAction.addAction(roarAction);        
    }
    
    // grow up bigger and bounce us out.
    ScaleToAction scaleAction = new ScaleToAction();
    scaleAction.setScale(scaleFactor);
    scaleAction.setInterpolation(Interpolation.swingOut);
    scaleAction.setDuration(scaleDuration);
    parallelAction.addAction(scaleAction);    
    
    scaleAction = new ScaleToAction();
    scaleAction.setScale(1f);
    scaleAction.setInterpolation(Interpolation.swingIn);
    scaleAction.setDuration(scaleDuration);
    parallelAction.addAction(scaleAction);    
    
    if (onFinishRunnable != null) {
      RunnableAction onFinishAction = new RunnableAction();
      onFinishAction.setRunnable(onFinishRunnable);
      parallelAction.addAction(onFinishAction);      
    }
    
    // remove self from screen.
    parallelAction.addAction(new RemoveActorAction());
    
    newBlock.addAction(parallelAction);
    stage.addActor(newBlock);
  }

	/**
	 * Scales to scaleFactor and back to 1, each over scaleDuration with swingIn, for a total of 2
	 * × scaleDuration. With the 0.02 s used by spawnSpritesWithCallback the bump lasts 0.04 s. It
	 * always ends at scale 1, whatever the starting scale was.
	 */
	public static void scaleBounceIn(Actor target, float scaleFactor, float scaleDuration) {
    if (target == null)
    	return;
    
    ParallelAction parallelAction = new SequenceAction();

    ScaleToAction scaleAction = new ScaleToAction();
    scaleAction.setScale(scaleFactor);
    scaleAction.setDuration(scaleDuration);
    scaleAction.setInterpolation(Interpolation.swingIn);
    parallelAction.addAction(scaleAction);

    scaleAction = new ScaleToAction();
    scaleAction.setScale(1f);
    scaleAction.setDuration(scaleDuration);
    scaleAction.setInterpolation(Interpolation.swingIn);

    parallelAction.addAction(scaleAction);
    
    target.addAction(parallelAction);
	}

  /**
   * Zooms a star in and sends it to the coin target. It grows from 0.1 to 1.5 over 0.5 s with
   * overshoot. Over the next 1.1 s it moves to the coin bar's position while shrinking to 0.3 ×
   * 1.5 = 0.45, and then it removes itself, 1.6 s in all. Nothing here adds newStar to a group, so
   * it must already be in one that acts.
   */
  public static void flyToGoal(BlockDialogView parent, Actor newStar) {
    if (parent == null || newStar == null)
      return;
    
    CoinTarget coinbar = parent.getCoinTarget();
    float goalx = coinbar.getX();
    float goaly = coinbar.getY();
    
    // The actor removes itself when the animation ends.
    ParallelAction a = new SequenceAction();

    // start off big and stretch out for effect.
    float scx = 1.5f;
    // Setting the scale and reading it back leaves scx at 1.5; the actor is then reset to 0.1 to
    // start the zoom.
    newStar.setScale(scx);
    scx = newStar.getScaleX();
    newStar.setScale(0.1f);
    ScaleToAction scaleTo = new ScaleToAction();
    scaleTo.setDuration(0.5f);
    scaleTo.setInterpolation(Interpolation.swingOut);
    scaleTo.setScale(scx);
    a.addAction(scaleTo);

    // Move to the coin target while shrinking.
    MoveToAction moveToAction = new MoveToAction();
    moveToAction.setDuration(1.1f);
    moveToAction.setInterpolation(Interpolation.slowFast);
    moveToAction.setPosition(goalx, goaly);
    
    ParallelAction m = new ParallelAction();
    m.addAction(moveToAction);

    scaleTo = new ScaleToAction();
    scaleTo.setDuration(1.1f);
    scaleTo.setInterpolation(Interpolation.slowFast);
    scaleTo.setScale(0.3f * scx);
    m.addAction(scaleTo);

    a.addAction(m);

    a.addAction(new RemoveActorAction());
    
    newStar.addAction(a);
  }

  /**
   * Refreshes the view's counters, but only when both arguments are non-null.
   */
  public static void refreshBoard(BlockDialogView parent, Actor delayedAction) {
    if (parent == null || delayedAction == null)
      return;

    parent.updateCounters();
  }

  /**
   * Same check and refresh as refreshBoard.
   */
  public static void refreshGrid(BlockDialogView parent, Actor delayedAction) {
    if (parent == null || delayedAction == null)
      return;
    parent.updateCounters();
  }

  /**
   * Places the indicator at fromPosition, sets its alpha to 0.3 and fades it to 1 over totalTime.
   * At the same time it moves the indicator to 0.8 × flightDistance lower in Y, then removes it.
   * Starting from y 500 with a distance of 100, it ends at y 420. The fade and the move are
   * separate actions on the actor, so they run together.
   */
  public static void fadeInAndRise(Group group, Vector2 fromPosition, Actor soaringIndicator, 
      float flightDistance, float totalTime) {
    if (group == null || fromPosition == null || soaringIndicator == null)
      return;

    soaringIndicator.setPosition(fromPosition.x, fromPosition.y);

    AlphaAction alphaIn = new AlphaAction();
    Color color = soaringIndicator.getColor();
    color.a = 0.3f;
    alphaIn.setColor(color);
    alphaIn.setAlpha(1f);
    alphaIn.setInterpolation(Interpolation.smooth);
    alphaIn.setDuration(totalTime);
    soaringIndicator.addAction(alphaIn);

    // Declared as Action and cast back to SequenceAction to add children; the object is a
    // SequenceAction, so the casts hold.
    Action flyAction = new SequenceAction();

    MoveToAction moveToAction = new MoveToAction();
    float cy = fromPosition.y - flightDistance * 0.8f;
    moveToAction.setPosition(fromPosition.x, cy);
    moveToAction.setInterpolation(Interpolation.fastSlow);
    moveToAction.setDuration(totalTime);

    ((SequenceAction)flyAction).addAction(moveToAction);
    ((SequenceAction)flyAction).addAction(new RemoveActorAction());

    soaringIndicator.addAction(flyAction);

    group.addActor(soaringIndicator);      
  }

  /**
   * Show chunks flying away from each of the given cells.
   * 
   * @param parent
   * @param blocksToDestroy
   */
  public static void explodeBlocks(BlockDialogView parent, List blocksToDestroy) {
    
    if (parent == null || blocksToDestroy == null)
      return;
    
    Stage stage = parent.getBoardStage();
    
    Vector2 tmp = new Vector2();
    
    for (int i = 0; i < blocksToDestroy.size(); i++) {
    
      // Entries are cast to Cell; a list holding other element types throws ClassCastException
      // here.
      Cell cell = (Cell)blocksToDestroy.get(i);
      
      // Only index 0 of the color pair is used. The shared buffer is read right away, before the
      // next cell reuses it.
      Color color = Palette.levelColors(cell.getValue(), tmpColors)[0];
      
      // create some chunks to fly away and mask the removed item.
      float cbs = cell.getAlpha();

      // The group spans cbs, the value taken from cell.getAlpha(), sits at the cell's slot
      // position and rotates around its center. The chunk offsets below are fractions of that
      // side.
      Group group = new Group();
      group.setSize(cbs, cbs);
      group.setOrigin(Align.center);
      parent.getCellPosition(cell.getSlotCol(), cell.getSlotRow(), tmp);
      group.setPosition(tmp.x, tmp.y);

      SpriteCache spriteCache = SpriteCache.getInstance();
      Sprite sprite = GameAssets.getInstance().getAtlasSprite("BlockWhiteShadow");

      float size = spriteCache.getCellSize();
      sprite.setSize(size, size);
      sprite.setOriginCenter();
      
      Actor img = ImageUtils.toImage(sprite);
      if (color != null)
        img.setColor(color);
      img.setOrigin(Align.center);
      // Chunks are sized as a fraction of cbs times 1.3: 0.65, 0.455, 0.585 and 0.494 of cbs. For
      // cbs 100 the first is 65×65 at (−10, −10). Some chunks start partly outside the group, so
      // they spill over neighbouring cells.
      img.setSize(cbs * 0.5f * 1.3f, cbs * 0.5f * 1.3f);
      img.setPosition(-cbs * 0.1f, -cbs * 0.1f);
      img.rotateBy(10);
      
      group.addActor(img);
      
      // Chunks converge on (0.35, 0.6) × cbs and shrink over 0.8 s, which matches the group's spin
      // and removal time.
      moveAndShrink(img, cbs, 0.8f);

      // next
      Image img2 = ImageUtils.toImage(sprite);
      if (color != null)
        img2.setColor(color);
      img2.setOrigin(Align.center);
      img2.setSize(cbs * 0.35f * 1.3f, cbs * 0.35f * 1.3f);
      img2.setPosition(cbs * 0.65f, -cbs * 0.1f);
      img2.rotateBy(20);

      group.addActor(img2);
      moveAndShrink(img2, cbs, 0.8f);

      // next
      img = ImageUtils.toImage(sprite);
      if (color != null)
        img.setColor(color);
      img.setOrigin(Align.center);
      img.setSize(cbs * 0.45f * 1.3f, cbs * 0.45f * 1.3f);
      img.setPosition(cbs * 0.8f, cbs * 1.1f);
      img.rotateBy(35);

      group.addActor(img);
      moveAndShrink(img, cbs, 0.8f);

      // next
      img = ImageUtils.toImage(sprite);
      if (color != null)
        img.setColor(color);
      img.setOrigin(Align.center);
      img.setSize(cbs * 0.38f * 1.3f, cbs * 0.38f * 1.3f);
      img.setPosition(-cbs * 0.25f, cbs * 1.05f);
      img.rotateBy(40);

      group.addActor(img);
      moveAndShrink(img, cbs, 0.8f);

      // Grow quickly, spin a bit and then remove and the animation is done.
      float scx = 0.5f;
      // The group pops from 0.5 to 1 in 0.1 s, rotates 180° over 0.8 s and is removed after 0.8 s;
      // these three actions run side by side.
      group.setScale(scx, scx);
      scx = 1f;

      ScaleToAction scaleAction = new ScaleToAction();
      scaleAction.setScale(scx);
      scaleAction.setDuration(0.1f);
      group.addAction(scaleAction);

      RotateByAction roar = new RotateByAction();
      roar.setAmount(180f);
      roar.setDuration(0.8f);
      group.addAction(roar);
      
      ParallelAction removalAction = new SequenceAction();
      // Removal is timed to the end of the spin, so the group disappears as the rotation finishes.
      removalAction.addAction(new DelayAction(0.8f));
      removalAction.addAction(new RemoveActorAction());
      group.addAction(removalAction);
      stage.addActor(group);      
    }
  }

  /**
   * Place the pointing finger over the given point.
   * 
   * @param src
   * @param cbs
   * @param finger
   * @return
   */
  private static Vector2 offsetHandPoint(Vector2 src, float cbs, Actor finger) {
    // Moves src so that the fingertip, 34% across and 90% up the hand image, lands on the cell
    // center. For cbs 100 and a 40×60 hand, x grows by 50 − 13.6 = 36.4 and y changes by 50 − 54 =
    // −4. src is changed in place and also returned.
    src.x += (cbs * 0.5f) - (finger.getWidth() * 0.34f);
    src.y += (cbs * 0.5f) - (finger.getHeight() * 0.9f);
    return src;
  }

  /** 
   * Spawn a bunch of sprites that fly to the goal.
   */
  public static void spawnSprites(
      final Stage stage, 
      final float targetWidth, 
      Vector2 start, Vector2 end, 
      int nTotal, float minDuration, float rndDuration, String spriteName) {
    // Uses the wider start spread, up to twice the sprite size from start.
    spawnSpritesScattered(stage, targetWidth, start, end, nTotal, minDuration, rndDuration, spriteName, false);
  }
  
  /**
   * Spawn a bunch of sprites that fly to the goal. With scatterLandings the
   * start positions are spread less widely around the start point.
   */
  public static void spawnSpritesScattered(
      final Stage stage, 
      final float targetWidth, 
      Vector2 start, Vector2 end, 
      int nTotal, float minDuration, float rndDuration, String spriteName, boolean scatterLandings) {

    // The atlas sprite is fitted to targetWidth once and shared by every image, so all sprites
    // start the same size. Each sprite waits a random 0–0.2 s, flies to end with swing over
    // minDuration plus up to rndDuration, and is then removed; values of 0.5 and 0.3 give flights
    // of 0.5–0.8 s. An nTotal of zero or less spawns nothing.
    if (stage == null || start == null || end == null || spriteName == null)
      return;
    
    Sprite sprite = GameAssets.getInstance().getAtlasSprite(spriteName);
    
    // scale to our expected target width.
    ImageUtils.fitWidth(sprite, targetWidth);
    
    for (int k = 0; k < nTotal; k++) {
      Actor newActor = new Image(sprite);
      newActor.setSize(sprite.getWidth(), sprite.getHeight());
      
      // Each sprite starts at a random point near the start and then
      // flies to the end while shrinking.
      if (scatterLandings) {
        // Initial position offset from start by a bit, too.
        newActor.setPosition(start.x + MathUtils.random(sprite.getWidth() * 0.5f), 
            start.y + MathUtils.random(sprite.getHeight() * 0.5f));
      } else {
        // Initial position offset from start by a bit, too.
        newActor.setPosition(start.x + MathUtils.random(sprite.getWidth() * 2), 
            start.y + MathUtils.random(sprite.getHeight() * 2));
      }
      
      MoveToAction moveToAction = new MoveToAction();
      moveToAction.setPosition(end.x, end.y);
      float duration = (minDuration + MathUtils.random(rndDuration));      
      moveToAction.setDuration(duration);
      moveToAction.setInterpolation(Interpolation.swing);
      
      ParallelAction parallelAction = new SequenceAction();
      // The delay is drawn per sprite, so launches are spread over the first 0.2 s instead of
      // happening together.
      parallelAction.addAction(new DelayAction(MathUtils.random(0.2f)));
      parallelAction.addAction(moveToAction);
      parallelAction.addAction(new RemoveActorAction());
      newActor.addAction(parallelAction);
      
      // The shrink starts at once rather than after the delay, so a sprite delayed 0.1 s reaches
      // half size 0.1 s before it lands.
      SizeToAction sizeToAction = new SizeToAction();
      sizeToAction.setDuration(duration);
      sizeToAction.setSize(sprite.getWidth() * 0.5f, sprite.getHeight() * 0.5f);
      newActor.addAction(sizeToAction);
      
      stage.addActor(newActor);
    }
  }

  /**
   * Spawn a bunch of sprites that fly to the goal one after another.
   * 
   * As each one arrives, the target icon is pulsed; when the storage is
   * full, the first one shows the "full" label and wobbles the icon.
   */
  public static void spawnSpritesWithCallback(
      final Stage stage,
      final Actor iconTarget, 
      final float targetWidth, 
      Vector2 start, Vector2 end,
      int nTotal, final float minDuration, float rndDuration, String spriteName) {

    if (stage == null || iconTarget == null || start == null || end == null || spriteName == null)
      return;

    Sprite sprite = GameAssets.getInstance().getAtlasSprite(spriteName);
    
    // scale to our expected target width.
    ImageUtils.fitWidth(sprite, targetWidth);
    
    // Sprites leave one after another: sprite k waits 0.25 × k seconds, so four sprites launch at
    // 0, 0.25, 0.5 and 0.75 s. Each one flies with swingOut over minDuration plus up to
    // rndDuration.
    for (int k = 0; k < nTotal; k++) {
      // The index is copied into a final local so that the arrival runnable can tell sprite 0
      // apart.
      final int slot = k;
      
      Actor newActor = new Image(sprite);
      newActor.setSize(sprite.getWidth(), sprite.getHeight());
      
      // Initial position offset from start by a bit, too.
      newActor.setPosition(start.x + MathUtils.random(sprite.getWidth() * 0.5f), 
          start.y + MathUtils.random(sprite.getHeight() * 0.5f));
      
      MoveToAction moveToAction = new MoveToAction();
      moveToAction.setPosition(end.x, end.y);
      float duration = minDuration + MathUtils.random(rndDuration);      
      moveToAction.setDuration(duration);
      moveToAction.setInterpolation(Interpolation.swingOut);
      
      ParallelAction a = new SequenceAction();
      if (k > 0) {
        float delay = 0.25f * (k);
        DelayAction pause = new DelayAction(delay);
        a.addAction(pause);
      }
      a.addAction(moveToAction);
      
      final Actor target = iconTarget;
      // On arrival, nothing happens while the icon still has actions; this also drops arrivals
      // that land during the 0.04 s bump started by an earlier sprite. At a pig coin balance of
      // 500 or more, only sprite 0 shows the full label and wobbles the icon. Below 500, each
      // arrival gives a short bump.
      Runnable onFinishAnimationRunnable = new Runnable() {
        public void run() {
          // skip while the target is still animating.
          if (target.hasActions()) 
            return;
          
          if (CommonStorage.getInstance().getPigCoinBalance() >= 500) {
            if (slot == 0) {
              // notify the player we hit the storage limit.
              ActorEffects.showFullNow(stage, target);
              ActorEffects.wobble(target);              
            }
          } else {
            ActorEffects.scaleBounceIn(target, 1.1f, 0.02f);
          }
        }
      };
      RunnableAction finishAction = new RunnableAction();
      finishAction.setRunnable(onFinishAnimationRunnable);
      a.addAction(finishAction);
      a.addAction(new RemoveActorAction());
      newActor.addAction(a);
      
      // Half size is reached duration seconds after the call, not after launch, so later sprites
      // arrive already shrunk.
      SizeToAction sizeToAction = new SizeToAction();
      sizeToAction.setDuration(duration);
      sizeToAction.setSize(sprite.getWidth() * 0.5f, sprite.getHeight() * 0.5f);
      newActor.addAction(sizeToAction);
      
      stage.addActor(newActor);
    }
  }

  /**
   * Flies a hammer image from the hammer button to a cell, taps, and runs the callbacks. The image
   * is fitted to 102.5% of the button width and starts 1% of that width left of the button. It
   * lands a quarter of a cell across and 40% up from the cell origin, pauses 0.1 s, swings 50° in
   * 0.1 s, then runs onArrive. finalPause applies only when onFinishRunnable is set. The image
   * removes itself last and is not rotated back.
   */
  public static void animateHammerLink(
      BlockDialogView screen,
      Actor uiHammer, GameBoard.Cell start, Runnable onArrive, 
      float finalPause, Runnable onFinishRunnable) {

    if (screen == null || uiHammer == null || start == null)
      return;

    Stage stage = screen.getBoardStage();
    
	  // Fly a hammer from the hammer button to the selected cell and
    // strike it once it gets there.
    GameAssets assets = GameAssets.getInstance();
    Sprite sprite = assets.getAtlasSprite("HammerLink");
    ImageUtils.fitWidth(sprite, 1.025f * uiHammer.getWidth());      
    
    // A centered origin makes the 50° tap rotate around the middle of the hammer.
    Actor ico = ImageUtils.toImage(sprite);
    ico.setOrigin(Align.center);
    float px = uiHammer.getX() - 0.01f * uiHammer.getWidth();
    float py = uiHammer.getY();
    ico.setPosition(px, py);
    
    // Fly to the selected cell.
    Vector2 pos = new Vector2();
    ParallelAction zoomy = new SequenceAction();
    screen.getCellPosition(start.getSlotCol(), start.getSlotRow(), pos);
    
    px = pos.x + screen.getCellSize() * 0.25f;
    py = pos.y + screen.getCellSize() * 0.40f;
    MoveToAction zoomyUp = new MoveToAction();
    zoomyUp.setPosition(px, py);

    // Duration grows with the distance, clamped to 0.1..0.5 seconds.
    float dur = (Vector2.dst(ico.getX(), ico.getY(), px, py)/(3500f));
    if (dur<0.1f)
      dur = 0.1f;
    else if (dur > 0.5f)
      dur = 0.5f;
    
    zoomyUp.setInterpolation(Interpolation.smoother);
    zoomyUp.setDuration(dur);
    zoomy.addAction(zoomyUp);
    
    zoomy.addAction(new DelayAction(0.1f));
    
    RotateByAction tap = new RotateByAction();
    tap.setInterpolation(Interpolation.swingOut);
    tap.setAmount(50f);
    tap.setDuration(0.1f);
    zoomy.addAction(tap);
    
    // Once the tap strikes, notify the caller.
    if (onArrive != null) {
      RunnableAction onArriveAction = new RunnableAction();
      onArriveAction.setRunnable(onArrive);
      zoomy.addAction(onArriveAction);      
    }
    
    if (onFinishRunnable != null) {
      if (finalPause > 0)
        zoomy.addAction(new DelayAction(finalPause));

      RunnableAction onFinishAction = new RunnableAction();
      onFinishAction.setRunnable(onFinishRunnable);
      zoomy.addAction(onFinishAction);      
    }
    
    zoomy.addAction(new RemoveActorAction());
    
    ico.addAction(zoomy);
    stage.addActor(ico);
  }

	/**
	 * Refreshes counters only when the reward is positive; a zero or negative reward leaves them
	 * unchanged.
	 */
	public static void maybeRefresh(PuzzleBoard parent, 
			final BaseStage screen, final Vector2 uiLinkSrc, String iconPath, int pigCoinReward) {
		if (pigCoinReward > 0) {
			parent.updateCounters();
		}
	}

	/**
	 * Shows a red "FULL 500/500" label centered above btn, optionally after a delay. It floats up
	 * by 10% of the button height over 0.8 s and then removes itself.
	 */
	public static void showFullLabel(float delay, Stage stage, Actor btn) {
    // Display a message saying full.
    if (stage == null || btn == null)
      return;
    
    GameAssets assets = GameAssets.getInstance();
    
    BitmapFont scoreFont = assets.getRumRaisinFontJ();
    // The font scale is set only while the flag is unset. The first call sizes the line height to
    // 80% of that button's height, and later calls reuse that scale even for a button of another
    // height.
    if (!assets.isFlagJ()) {
      assets.setFlagJ(true);
      scoreFont.getData().setScale(0.8f * btn.getHeight() * 
          scoreFont.getScaleY() / scoreFont.getLineHeight());
    }
    
    String msg = "FULL 500/500";
    Label.LabelStyle scoreStyle = new Label.LabelStyle(scoreFont, Palette.lightRed);
    Actor scoreText = new Label(msg, scoreStyle);
    scoreText.setTouchable(Touchable.disabled);
    // The label's bottom sits 78% of the way up the button, so the text overlaps the top of the
    // button.
    scoreText.setPosition(btn.getX() + btn.getWidth() * 0.5f - scoreText.getWidth() * 0.5f,
        btn.getY() + btn.getHeight() * 0.78f);
    
    ParallelAction a = new SequenceAction();
    
    // The label stays hidden until the delay passes and is then shown and floated; with a delay of
    // 0 it shows and floats at once.
    if (delay > 0) {
      scoreText.setVisible(false);
      a.addAction(new DelayAction(delay));
      VisibleAction visibleAction = new VisibleAction();
      visibleAction.setVisible(true);
      a.addAction(visibleAction);
    }
    
    // float upwards.
    MoveToAction moveToAction = new MoveToAction();
    moveToAction.setInterpolation(Interpolation.swingOut);
    moveToAction.setDuration(0.8f);
    moveToAction.setPosition(scoreText.getX(), scoreText.getY() + btn.getHeight() * 0.10f);
    
    a.addAction(moveToAction);
    a.addAction(new RemoveActorAction());
    
    scoreText.addAction(a);
    stage.addActor(scoreText);
  }

	/**
	 * Same label with no delay.
	 */
	public static void showFullNow(Stage stage, Actor btn) {
	  showFullLabel(0, stage, btn);
	}

	/**
	 * Returns a new sequence that waits 1 s, makes the actor visible, then scales it to 1 over 0.8
	 * s with overshoot. For a visible effect the caller should hide the actor or scale it down
	 * first. A fresh instance is made on each call because an action runs on only one actor at a
	 * time.
	 */
	public static SequenceAction createAppearAction() {
		SequenceAction appearAction = new SequenceAction();
		
    appearAction.addAction(new DelayAction(1f));            
    VisibleAction visibleAction = new VisibleAction();
    visibleAction.setVisible(true);
    appearAction.addAction(visibleAction);
    
    ScaleToAction scaleToAction = new ScaleToAction();
    scaleToAction.setScale(1f);
    scaleToAction.setDuration(0.8f);
    scaleToAction.setInterpolation(Interpolation.swingOut);
    appearAction.addAction(scaleToAction);
    
		return appearAction;
	}

	/**
	 * Bursts each recorded cell into spinning chunks; every cell but the last
	 * flies to the last one. The runnable is run after the animation.
	 * 
	 * @param parent
	 * @param recorder
	 * @param onFinishRunnable
	 */
	public static void collapseBlocksInto(BlockDialogView parent, List recorder,
			Runnable onFinishRunnable) {

    // parent and recorder must be non-null, and recorder must hold at least one Cell; an empty
    // list makes last −1 and get(−1) throws.
    Stage stage = parent.getBoardStage();
    
    Vector2 tmp = new Vector2();

    // All blocks collapse into the last one.
    int last = recorder.size() - 1;
    GameBoard.Cell flyToCell = (GameBoard.Cell)recorder.get(last);
    parent.getCellPosition(flyToCell.getSlotCol(), flyToCell.getSlotRow(), tmp);
    // Copied because tmp is overwritten with each cell's position in the loop below.
    Vector2 flyToCenter = new Vector2(tmp);
    
    for (int i = 0; i < recorder.size(); i++) {
    
	    GameBoard.Cell cell = (GameBoard.Cell)recorder.get(i);
	    
	    Color color = Palette.levelColors(cell.getValue(), tmpColors)[0];
	    
	    // create some chunks to fly away and mask the removed item.
	    float cbs = cell.getAlpha();
	    
	    Group group = new Group();
	    group.setSize(cbs, cbs);
	    group.setOrigin(Align.center);
	    parent.getCellPosition(cell.getSlotCol(), cell.getSlotRow(), tmp);
	    group.setPosition(tmp.x, tmp.y);
	
	    SpriteCache spriteCache = SpriteCache.getInstance();      
	    Sprite sprite = GameAssets.getInstance().getAtlasSprite("BlockWhiteShadow");
	
	    float size = spriteCache.getCellSize();
	    sprite.setSize(size, size);
	    sprite.setOriginCenter();
	    
	    Actor img = ImageUtils.toImage(sprite);
	    if (color != null)
	    	img.setColor(color);
	    img.setOrigin(Align.center);
	    // Chunk sizes match explodeBlocks, but here the chunks converge in 0.3 s through
	    // fadeDebris and the group spins for 0.35 s, giving a faster burst.
	    float initShrink = 1.30f;
	    img.setSize(cbs * 0.5f * initShrink, cbs * 0.5f * initShrink);
	    img.setPosition(-cbs * 0.1f, -cbs * 0.1f);
	    img.rotateBy(10);
	    
	    group.addActor(img);
	    
	    fadeDebris(img, cbs);
	
	    // next
	    Image img2 = ImageUtils.toImage(sprite);
	    if (color != null)
	    	img2.setColor(color);
	    img2.setOrigin(Align.center);
	    img2.setSize(cbs * 0.35f * initShrink, cbs * 0.35f * initShrink);
	    img2.setPosition(cbs * 0.65f, -cbs * 0.1f);
	    img2.rotateBy(20);
	
	    group.addActor(img2);
	    fadeDebris(img2, cbs);
	
	    // next
	    img = ImageUtils.toImage(sprite);
	    if (color != null)
	    	img.setColor(color);
	    img.setOrigin(Align.center);
	    img.setSize(cbs * 0.45f * initShrink, cbs * 0.45f * initShrink);
	    img.setPosition(cbs * 0.8f, cbs * 1.1f);
	    img.rotateBy(35);
	
	    group.addActor(img);
	    fadeDebris(img, cbs);
	
	    // next
	    img = ImageUtils.toImage(sprite);
	    if (color != null)
	    	img.setColor(color);
	    img.setOrigin(Align.center);
	    img.setSize(cbs * 0.38f * initShrink, cbs * 0.38f * initShrink);
	    img.setPosition(-cbs * 0.25f, cbs * 1.05f);
	    img.rotateBy(40);
	
	    group.addActor(img);
	    fadeDebris(img, cbs);
	
	    // Grow quickly, spin a bit and then remove and the animation is done.
	    float scx = 0.5f;
	    group.setScale(scx, scx);
	    scx = 1f;
	    
	    ScaleToAction scaleAction = new ScaleToAction();
	    scaleAction.setScale(scx);
	    // The group scales up in 0.05 s and spins 180° over 0.35 s, and it is removed at 0.35 s.
	    scaleAction.setDuration(0.05f);
	    group.addAction(scaleAction);
	
	    RotateByAction roar = new RotateByAction();
	    roar.setAmount(180f);
	    roar.setDuration(0.35f);
	    group.addAction(roar);
	
	    // Every block but the last flies to the last one.
	    if (i < last) {
		    // Groups other than the last wait 0.05 s, then move to the last cell's position in 0.2
		    // s, arriving at 0.25 s, 0.1 s before removal. The last group stays in place.
		    ParallelAction gingerlyAction = new SequenceAction();
		    float delay = 0.05f;
		    gingerlyAction.addAction(new DelayAction(delay));
	    	MoveToAction moveTo = new MoveToAction();
		    moveTo.setPosition(flyToCenter.x, flyToCenter.y);
		    moveTo.setDuration(0.2f);
		    gingerlyAction.addAction(moveTo);
		    group.addAction(gingerlyAction);
	    }
	    
	    ParallelAction removePrevAction = new SequenceAction();
	    removePrevAction.addAction(new DelayAction(0.35f));
	    removePrevAction.addAction(new RemoveActorAction());
	    
	    group.addAction(removePrevAction);
	    stage.addActor(group);
    }
	    
    // The callback is scheduled on the stage itself, 0.35 s after the call, matching when the
    // groups are removed.
    ParallelAction slidyRunnerAction = new SequenceAction();
    slidyRunnerAction.addAction(new DelayAction(0.35f));

    RunnableAction slidyPingAction = new RunnableAction();
    slidyPingAction.setRunnable(onFinishRunnable);
    slidyRunnerAction.addAction(slidyPingAction);    

    stage.addAction(slidyRunnerAction); 
	}

	/**
	 * Move a pointing hand from cell to cell once.
	 * @param parent
	 * @param recorder
	 */
	public static void showHandGesture(BlockDialogView parent, List recorder) {
	  
	  // At least two cells are needed for the hand to have somewhere to move; fewer cells, or null
	  // arguments, do nothing.
	  if (parent == null || recorder == null || recorder.size() < 2)
	    return;
	  
	  Stage stage = parent.getBoardStage();
	  
    // Size the hand relative to the panel.
    GameAssets assets = GameAssets.getInstance();
    Sprite hammerSprite = assets.getAtlasSprite("Hand");
    // The hand is 20% of the view's pixel width wide.
    ImageUtils.fitWidth(hammerSprite, parent.getPixelWidth() * 0.20f);
    
    Actor ico = ImageUtils.toImage(hammerSprite);
    ico.setOrigin(Align.center);
    
    // We start at each target and move 0.8 secs to the next.
    // If it flies too fast, it's confusing.
    Vector2 ps = new Vector2();
    Vector2 pd = new Vector2();
    
    Cell a = (Cell)recorder.get(0);
	  parent.getCellPosition(a.getSlotCol(), a.getSlotRow(), ps);
	  ps = offsetHandPoint(ps, a.getAlpha(), ico);

    ico.setPosition(ps.x, ps.y);
    
    // Timeline: shrink to 0.8 over 0.6 s, then 0.8 s per move to each following cell, then hold
    // for 0.8 s and remove. Three cells give 0.6 + 2 × 0.8 + 0.8 = 3.0 s.
    ParallelAction zoomy = new SequenceAction();

    // shrink the hand slightly first.
    ScaleToAction scaleTo = new ScaleToAction();
    scaleTo.setScale(0.8f);
    scaleTo.setDuration(0.6f);
    scaleTo.setInterpolation(Interpolation.fastSlow);
    zoomy.addAction(scaleTo);
    
    for (int i = 1; i < recorder.size(); i++) {
      Cell b = (Cell)recorder.get(i);    	
      // pd is reused: each cell's position is written into it and then shifted in place by
      // offsetHandPoint, which takes b.getAlpha() as the cell side.
      parent.getCellPosition(b.getSlotCol(), b.getSlotRow(), pd);
	    pd = offsetHandPoint(pd, b.getAlpha(), ico);
	
	    MoveToAction zoomyUp = new MoveToAction();
	    zoomyUp.setInterpolation(Interpolation.smoother);
	    zoomyUp.setPosition(pd.x, pd.y);
	    zoomyUp.setDuration(0.8f);
	    zoomy.addAction(zoomyUp);
    }
    
    zoomy.addAction(new DelayAction(0.8f));
    zoomy.addAction(new RemoveActorAction());
    
    ico.addAction(zoomy);
    stage.addActor(ico);
	}

	/**
	 * Loops a pointing hand over tiles forever and returns it, so the caller can remove it; the
	 * repeat never ends by itself. Recorder entries must be BlockTile. The hand is sized to 75% of
	 * the first tile's width and starts over that tile at 2.5× scale.
	 */
	public static Image showRepeatingHand(Group stage, List recorder) {
	  
	  if (stage == null || recorder == null || recorder.size() < 2)
	    return null;

    // Size the hand relative to the first tile.
    GameAssets assets = GameAssets.getInstance();
	  BlockTile t0 = (BlockTile)recorder.get(0);
	  
    Sprite hammerSprite = assets.getAtlasSprite("Hand");
    ImageUtils.fitWidth(hammerSprite, 0.75f * t0.getWidth());
	  
    Image ico = ImageUtils.toImage(hammerSprite);
    ico.setOrigin(Align.center);
    
    Vector2 pa = new Vector2();
	  pa.set(t0.getX(), t0.getY());
	  pa = offsetHandPoint(pa, t0.getWidth(), ico);
	  // The start point is saved as floats because pa is reused for each tile below.
	  float spx = pa.x;
	  float spy = pa.y;
    
    ico.setPosition(pa.x, pa.y);
    // Starting at 2.5 matches the scale the loop ends on, so each repeat begins the same way.
    ico.setScale(2.5f);
    
    // We start at each target and move 0.5 secs to the next.
    // If it flies too fast, it's confusing.
    
    ParallelAction zoomy = new SequenceAction();
    // One loop shrinks the hand to 1 in 0.4 s and moves it 0.5 s to each tile, including the
    // first, where the move stays in place. It then holds 0.5 s, grows back to 2.5 in 0.2 s,
    // returns to the start in 0.2 s and holds 0.2 s. Two tiles make a cycle of 0.4 + 1.0 + 0.5 +
    // 0.6 = 2.5 s.
    RepeatAction repeatHand = new RepeatAction();
    repeatHand.setCount(RepeatAction.FOREVER);
	  BlockTile t = t0;
    
    ScaleToAction scaleTo = new ScaleToAction();
    scaleTo.setScale(1f);
    scaleTo.setDuration(0.4f);
    scaleTo.setInterpolation(Interpolation.smoother);
    zoomy.addAction(scaleTo);
    
    for (int i = 0; i < recorder.size(); i++) {
    	t = (BlockTile)recorder.get(i);
  	  pa.set(t.getX(), t.getY());

  	  pa = offsetHandPoint(pa, t.getWidth(), ico);
      
  	  MoveToAction zoomyUp = new MoveToAction();
	    zoomyUp.setInterpolation(Interpolation.smoother);
	    zoomyUp.setPosition(pa.x, pa.y);
  	  zoomyUp.setDuration(0.5f);
	    zoomy.addAction(zoomyUp);
    }

    zoomy.addAction(new DelayAction(0.5f));
    
    // reset the hand and start again, with a small delay
    // of 'getting ready'    
    scaleTo = new ScaleToAction();
    scaleTo.setScale(2.5f);
    scaleTo.setInterpolation(Interpolation.smooth);
    scaleTo.setDuration(0.2f);
    zoomy.addAction(scaleTo);
	  
	  MoveToAction zoomyUp = new MoveToAction();
	  zoomyUp.setPosition(spx, spy);
	  zoomyUp.setInterpolation(Interpolation.smooth);
	  zoomyUp.setDuration(0.2f);
    zoomy.addAction(zoomyUp);

    zoomy.addAction(new DelayAction(0.2f));
    
    // Add this action as a repeating action.
    repeatHand.setAction(zoomy);
    ico.addAction(repeatHand);
    
    stage.addActor(ico);
    
    return ico;
	}

	/**
	 * Like collapseBlocksInto, but for block tiles, with the chunks added to
	 * the given Group instead of a stage.
	 * 
	 * @param scoreView
	 * @param recorder
	 * @param onFinishExpressionRunnable
	 * @param onFinishAnimationRunnable
	 */
  public static void explodeBlocksInGroup(Group scoreView, List recorder, 
      Runnable onFinishExpressionRunnable,
      Runnable onFinishAnimationRunnable) {

    // recorder must be non-empty and hold BlockTile entries. Positions and sizes come from each
    // tile's own bounds, and the chunk groups are added to scoreView, so tile coordinates are used
    // as scoreView coordinates.
    Vector2 tmp = new Vector2();

    // All blocks collapse into the last one.
    int last = recorder.size() - 1;
    BlockTile flyToCell = (BlockTile)recorder.get(last);
    tmp.set(flyToCell.getX(), flyToCell.getY());
    Vector2 flyToCenter = new Vector2(tmp);
    
    for (int i = 0; i < recorder.size(); i++) {
    
	    BlockTile cell = (BlockTile)recorder.get(i);
	    
	    Color color = Palette.levelColors(cell.getValue(), tmpColors)[0];
	    
	    // create some chunks to fly away and mask the removed item.
	    float cbs = cell.getWidth();

	    // Tile width serves as the chunk side here, where the board versions use the cell's
	    // getAlpha().
	    Group group = new Group();
	    group.setSize(cbs, cbs);
	    group.setOrigin(Align.center);
	    tmp.set(cell.getX(), cell.getY());
	    group.setPosition(tmp.x, tmp.y);
	
	    SpriteCache spriteCache = SpriteCache.getInstance();      
	    Sprite sprite = GameAssets.getInstance().getAtlasSprite("BlockWhiteShadow");
	
	    float size = spriteCache.getCellSize();
	    sprite.setSize(size, size);
	    sprite.setOriginCenter();
	    
	    Actor img = ImageUtils.toImage(sprite);
	    if (color != null)
	    	img.setColor(color);
	    img.setOrigin(Align.center);
	    float initShrink = 1.30f;
	    img.setSize(cbs * 0.5f * initShrink, cbs * 0.5f * initShrink);
	    img.setPosition(-cbs * 0.1f, -cbs * 0.1f);
	    img.rotateBy(10);
	    
	    group.addActor(img);
	    
	    fadeDebris(img, cbs);
	
	    // next
	    Image img2 = ImageUtils.toImage(sprite);
	    if (color != null)
	    	img2.setColor(color);
	    img2.setOrigin(Align.center);
	    img2.setSize(cbs * 0.35f * initShrink, cbs * 0.35f * initShrink);
	    img2.setPosition(cbs * 0.65f, -cbs * 0.1f);
	    img2.rotateBy(20);
	
	    group.addActor(img2);
	    fadeDebris(img2, cbs);
	
	    // next
	    img = ImageUtils.toImage(sprite);
	    if (color != null)
	    	img.setColor(color);
	    img.setOrigin(Align.center);
	    img.setSize(cbs * 0.45f * initShrink, cbs * 0.45f * initShrink);
	    img.setPosition(cbs * 0.8f, cbs * 1.1f);
	    img.rotateBy(35);
	
	    group.addActor(img);
	    fadeDebris(img, cbs);
	
	    // next
	    img = ImageUtils.toImage(sprite);
	    if (color != null)
	    	img.setColor(color);
	    img.setOrigin(Align.center);
	    img.setSize(cbs * 0.38f * initShrink, cbs * 0.38f * initShrink);
	    img.setPosition(-cbs * 0.25f, cbs * 1.05f);
	    img.rotateBy(40);
	
	    group.addActor(img);
	    fadeDebris(img, cbs);
	
	    // Grow quickly, spin a bit and then remove and the animation is done.
	    float scx = 0.5f;
	    group.setScale(scx, scx);
	    scx = 1f;
	    
	    ScaleToAction scaleAction = new ScaleToAction();
	    scaleAction.setScale(scx);
	    scaleAction.setDuration(0.05f);
	    group.addAction(scaleAction);
	
	    RotateByAction roar = new RotateByAction();
	    roar.setAmount(180f);
	    roar.setDuration(0.35f);
	    group.addAction(roar);
	
	    // Every block but the last flies to the last one.
	    if (i < last) {
		    ParallelAction gingerlyAction = new SequenceAction();
		    float delay = 0.05f;
		    gingerlyAction.addAction(new DelayAction(delay));
	    	MoveToAction moveTo = new MoveToAction();
		    moveTo.setPosition(flyToCenter.x, flyToCenter.y);
		    moveTo.setDuration(0.2f);
		    gingerlyAction.addAction(moveTo);
		    group.addAction(gingerlyAction);
	    }
	    
	    ParallelAction removePrevAction = new SequenceAction();
	    removePrevAction.addAction(new DelayAction(0.35f));
	    removePrevAction.addAction(new RemoveActorAction());
	    
	    group.addAction(removePrevAction);
	    scoreView.addActor(group);
    }

    // The callbacks run on scoreView after the bursts. The expression callback runs at 0.3 s and
    // the animation callback 1 s after it, at 1.3 s. When the animation callback is the only one,
    // it runs at 1 s. With both null, no action is added.
    if (onFinishExpressionRunnable != null || onFinishAnimationRunnable != null) {
	    ParallelAction slidyRunnerAction = new SequenceAction();
	    if (onFinishExpressionRunnable != null) {
		    slidyRunnerAction.addAction(new DelayAction(0.3f));
		    RunnableAction slidyPingAction = new RunnableAction();
		    slidyPingAction.setRunnable(onFinishExpressionRunnable);
		    slidyRunnerAction.addAction(slidyPingAction);    
	    }
	    if (onFinishAnimationRunnable != null) {
		    slidyRunnerAction.addAction(new DelayAction(1f));
		    RunnableAction slidyPingAction = new RunnableAction();
		    slidyPingAction.setRunnable(onFinishAnimationRunnable);
		    slidyRunnerAction.addAction(slidyPingAction);    
	    }
	    scoreView.addAction(slidyRunnerAction); 
    }
	}

	/**
	 * Bounces the meter from 0.6 to 2.0 scale over 0.8 s, then calls screen.finishTurn when a
	 * screen is given, and then removes the meter from its parent. With a null screen, the bounce
	 * and removal still happen.
	 */
	public static void bounceInAndNotify(Actor scoreMeter, final BaseStage screen) {

	  if (scoreMeter == null)
	  	return;

	  scoreMeter.setScale(0.6f);
	  
	  ParallelAction a = new SequenceAction();
	  
    ScaleToAction scaleToAction = new ScaleToAction();
    scaleToAction.setDuration(0.8f);
    // Interpolation.bounce makes the scale settle on 2.0 with rebounds rather than an overshoot.
    scaleToAction.setInterpolation(Interpolation.bounce);
    scaleToAction.setScale(2.0f);
    a.addAction(scaleToAction);

    if (screen != null) {
	    RunnableAction callme = new RunnableAction();
	    callme.setRunnable(new Runnable() {
	      public void run() {
	        screen.finishTurn();
	      }
	    });

	    a.addAction(callme);
    }
    
    a.addAction(new RemoveActorAction());
    
    scoreMeter.addAction(a);
	}
}
