/*
 * Builds the scene2d actors for board effects: a fog overlay and animated model actors that share
 * one lazily created layer object and a set of animation sheets loaded at construction. Each
 * effect's scale is a fixed multiplier times a value set beforehand through setScale, setStrength,
 * setBonusScale or setRadius. If the matching setter has not run first, the actor gets scale 0.
 * addEffects uses the target Bounds to place a fog and five animations, each removed after 2.5
 * seconds, around the stage, then logs an analytics event. reset drops the layer and the
 * singleton, so the next getInstance builds new sheets.
 */
package app.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import e1.s_2;
import e1.b_2;

import analytics.Analytics;
import app.ui2.ModelActor;
import app.board2.Bounds;
import sheets.AnimationSheet;
import sheets.BonusSheet;
import sheets.BreakSheet;
import sheets.BottomSheet;
import sheets.CenterSheet;
import sheets.CoinSheet;
import sheets.HoverSheet;
import sheets.IdleSheet;
import sheets.LoopSheet;
import sheets.SparkSheet;
import sheets.SpareSheet;
import sheets.TopSheet;

public class EffectFactory {

	private static EffectFactory instance;

	private final AnimationSheet topSheet;
	private final AnimationSheet loopSheet;
	private final AnimationSheet sparkSheet;
	private final AnimationSheet coinSheet;
	private final AnimationSheet gemSheet;
	private final AnimationSheet centerSheet;
	private final AnimationSheet breakSheet;
	private final AnimationSheet bonusSheet;
	private final AnimationSheet idleSheet;
	private final AnimationSheet spareSheet;
	private final AnimationSheet hoverSheet;
	/**
	 * Created on the first getLayer call and passed to every ModelActor this factory builds;
	 * cleared by reset.
	 */
	private s_2 layer;
	private float radius;
	private float scale;
	private final float baseScale;
	private float bonusScale;
	private float strength;
	private float offset;
	private Bounds bounds;
	private final Vector2 positionA;
	private final Vector2 positionB;
	private final float loopScaleFactor = 0.00059F;

	private EffectFactory() {
		this.hoverSheet = new HoverSheet();
		this.positionA = new Vector2();
		this.positionB = new Vector2();
		this.baseScale = 0.001F;
		this.sparkSheet = new SparkSheet();
		this.coinSheet = new CoinSheet();
		this.gemSheet = new CenterSheet();
		this.centerSheet = new TopSheet();
		this.topSheet = new BottomSheet();
		this.breakSheet = new BreakSheet();
		this.bonusSheet = new BonusSheet();
		this.idleSheet = new IdleSheet();
		this.loopSheet = new LoopSheet();
		this.spareSheet = new SpareSheet();
	}

	public static EffectFactory getInstance() {
		if (instance == null) {
			instance = new EffectFactory();
		}
		return instance;
	}

	public void reset() {
		layer = null;
		instance = null;
	}

	public Actor createFogEffect(float duration) {
		// Returns null until setTarget supplies bounds.
		if (bounds == null) {
			return null;
		}
		Sprite sprite = GameAssets.getInstance().getAtlasSprite("Fogging");
		// Enlarges the sprite by 10% on each axis and shifts it back by half that margin, so it
		// overhangs every edge equally: an 800x1200 stage at (0,0) gives an 880x1320 sprite at
		// (-40,-60).
		float extraWidth = bounds.getStageWidth() * 0.1F;
		float extraHeight = bounds.getStageHeight() * 0.1F;
		sprite.setSize(bounds.getStageWidth() + extraWidth, bounds.getStageHeight() + extraHeight);
		// Passes Touchable.enabled, unlike the model effects below, which are all set to
		// Touchable.disabled.
		Actor actor = ImageUtils.toImage(sprite, Touchable.enabled);
		actor.setPosition(bounds.getLeftEdge() - extraWidth * 0.5F, bounds.getBottomEdge() - extraHeight * 0.5F);
		// A positive duration removes the actor after that delay; zero or less leaves it in place
		// until something else removes it.
		if (duration > 0.0F) {
			ParallelAction action = new SequenceAction();
			action.addAction(new DelayAction(duration));
			action.addAction(new RemoveActorAction());
			actor.addAction(action);
		}
		return actor;
	}

	public float getRadius() {
		return radius;
	}

	public ModelActor createRadiusEffect() {
		return createIdleEffect(this.getRadius());
	}

	public ModelActor createIdleEffect(float size) {
		b_2 state = new b_2(this.idleSheet.getData());
		state.k(0, "Idel", true);
		ModelActor actor = new ModelActor(this.idleSheet.createModel(false), state, this.getLayer());
		actor.setTouchable(Touchable.disabled);
		// Scale is size times 0.002, so a size of 500 gives scale 1.
		actor.setScale(size * 0.002F);
		return actor;
	}

	public ModelActor createAnimatedEffect(AnimationSheet sheet, String animation, float duration, float x, float y) {
		b_2 state = new b_2(sheet.getData());
		state.k(0, animation, false);
		ModelActor actor = new ModelActor(sheet.getModel(), state, this.getLayer());
		actor.setTouchable(Touchable.disabled);
		// Uses the shared strength value, so strength 100 gives scale 0.1. The model comes from
		// the sheet's getModel rather than a new createModel call.
		actor.setScale(strength * 0.001F);
		actor.setPosition(x, y);
		if (duration > 0.0F) {
			ParallelAction action = new SequenceAction();
			action.addAction(new DelayAction(duration));
			action.addAction(new RemoveActorAction());
			actor.addAction(action);
		}
		return actor;
	}

	public ModelActor createBreakEffect() {
		b_2 state = new b_2(this.loopSheet.getData());
		state.k(0, "Break", false);
		ModelActor actor = new ModelActor(this.loopSheet.createModel(false), state, this.getLayer());
		actor.setTouchable(Touchable.disabled);
		// Break and loop effects both draw from loopSheet and scale by scale times 0.00059.
		actor.setScale(this.getScale() * 0.00059F);
		return actor;
	}

	public ModelActor createHoverEffect() {
		b_2 state = new b_2(this.hoverSheet.getData());
		state.k(0, "Animation", false);
		state.n(1.2F);
		ModelActor actor = new ModelActor(this.hoverSheet.createModel(false), state, this.getLayer());
		actor.setTouchable(Touchable.disabled);
		actor.setScale(this.getScale() * 0.002F);
		return actor;
	}

	public ModelActor createLoopEffect() {
		b_2 state = new b_2(this.loopSheet.getData());
		state.k(0, "Idle", true);
		state.n(0.55F);
		ModelActor actor = new ModelActor(this.loopSheet.createModel(false), state, this.getLayer());
		actor.setTouchable(Touchable.disabled);
		actor.setScale(this.getScale() * 0.00059F);
		return actor;
	}

	public float getScale() {
		return scale;
	}

	public ModelActor createEffect(float size, String animation, boolean loop) {
		// A time scale of 0 skips the speed call in createTimedEffect, leaving the state's own
		// default.
		return this.createTimedEffect(size, animation, loop, 0.0F);
	}

	public ModelActor createTimedEffect(float size, String animation, boolean loop, float timeScale) {
		b_2 state = new b_2(this.breakSheet.getData());
		state.k(0, animation, loop);
		if (timeScale > 0.0F) {
			state.n(timeScale);
		}
		ModelActor actor = new ModelActor(this.breakSheet.createModel(false), state, this.getLayer());
		actor.setTouchable(Touchable.disabled);
		// Scales by size times 0.00075, so 1000 gives 0.75.
		actor.setScale(size * 0.00075F);
		return actor;
	}

	public s_2 getLayer() {
		if (this.layer == null) {
			this.layer = new s_2();
			this.layer.c(false);
		}
		return this.layer;
	}

	public float getBonusScale() {
		return bonusScale;
	}

	public ModelActor createBonusEffect() {
		b_2 state = new b_2(this.bonusSheet.getData());
		state.k(0, "Animation", false);
		ModelActor actor = new ModelActor(this.bonusSheet.createModel(false), state, this.getLayer());
		actor.setTouchable(Touchable.disabled);
		actor.setScale(this.getBonusScale() * 0.002F);
		return actor;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setPositionA(float x, float y) {
		this.positionA.x = x;
		this.positionA.y = y;
	}

	public void setPositionB(float x, float y) {
		this.positionB.x = x;
		this.positionB.y = y;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setStrength(float strength) {
		this.strength = strength;
	}

	public void setTarget(Bounds bounds) {
		this.bounds = bounds;
	}

	public void setBonusScale(float value) {
		this.bonusScale = value;
	}

	public void addEffects(Group group) {
		// With no group or no bounds, nothing is added and no analytics event is logged.
		if (group == null || bounds == null) {
			return;
		}
		// The fog is added first; scene2d draws children in the order they were added, so the
		// animations appear over it.
		Actor fog = this.createFogEffect(2.5F);
		if (fog != null) {
			group.addActor(fog);
		}
		float top = bounds.getTopEdge();
		float bottom = bounds.getBottomEdge();
		float left = bounds.getLeftEdge();
		float right = bounds.getRightEdge();
		float height = bounds.getStageHeight();
		float width = bounds.getStageWidth();
		// Layout example with left 0, bottom 0, width 800, height 1200 and strength 100: halfSide
		// 400, center (400, 600), side effects at x -38 and 838, and lowerY 200.
		float halfSide = 0.5F * Math.min(width, height);
		float centerX = 0.5F * width + left;
		float centerY = bottom + height * 0.5F;
		ModelActor effect = this.createAnimatedEffect(this.sparkSheet, "Animation", 2.5F, centerX, centerY);
		group.addActor(effect);
		float leftX = left - strength * 0.38F;
		float rightX = right + strength * 0.38F;
		float lowerY = centerY - halfSide;
		// The coin animation sits above the top edge by 0.2 times strength, at y 1220 when top is
		// 1200.
		effect = this.createAnimatedEffect(this.coinSheet, "Animation", 2.5F, centerX, top + strength * 0.2F);
		group.addActor(effect);
		// use a smaller offset when the middle effect would come too close to the top edge
		float middleY;
		// With the example values, 200 + 110 = 310 is below 1200 - 58 = 1142, so middleY is 310.
		// With lowerY 0, top 100 and strength 100, 110 exceeds 42 and middleY becomes 105.
		if (lowerY + strength * 1.1F > top - strength * 0.58F) {
			middleY = lowerY + strength * 1.05F;
		} else {
			middleY = lowerY + strength * 1.1F;
		}
		effect = this.createAnimatedEffect(this.centerSheet, "Animation", 2.5F, centerX, middleY);
		group.addActor(effect);
		// The gemSheet and topSheet effects mirror each other at lowerY, just outside the left and
		// right edges.
		effect = this.createAnimatedEffect(this.gemSheet, "Animation", 2.5F, leftX, lowerY);
		group.addActor(effect);
		effect = this.createAnimatedEffect(this.topSheet, "Animation", 2.5F, rightX, lowerY);
		group.addActor(effect);
		Analytics.getInstance().logEvent("Show new record animation");
	}
}
