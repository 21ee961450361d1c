package app.anim;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import action.ActorEffects;

/**
 * The cube game's dialog animations: a dialog is registered while it is built and fades in once
 * it is done; buttons bounce, pulse and spin; prizes pop in and coins fly.
 */
public final class ActorTracker {

    private ActorTracker() {
    }

    /** Hides a group while it is built. */
    public static void register(Group group) {
        group.getColor().a = 0f;
    }

    /** Shows a built group, fading it in. */
    public static void unregister(Group group) {
        fadeIn(group, 0.2f);
    }

    public static void fadeIn(Group group, float duration) {
        group.getColor().a = 0f;
        group.addAction(Actions.fadeIn(duration));
    }

    /** Grows the actor from nothing after the delay. */
    public static void appear(Actor actor, float delay) {
        actor.setOrigin(Align.center);
        actor.setScale(0f);
        actor.addAction(Actions.sequence(Actions.delay(delay), Actions.scaleTo(1f, 1f, 0.3f)));
    }

    /** Scales up and back down, the given number of times. */
    public static void bounce(Actor actor, float scale, float upTime, float downTime, int count) {
        actor.setOrigin(Align.center);
        actor.addAction(Actions.repeat(count, Actions.sequence(Actions.scaleTo(scale, scale, upTime), Actions.scaleTo(1f, 1f, downTime))));
    }

    /** After the delay, pulses forever, one pulse a period. */
    public static void pulse(Actor actor, float scale, float delay, float period) {
        actor.setOrigin(Align.center);
        actor.addAction(Actions.sequence(Actions.delay(delay), Actions.forever(Actions.sequence(
                Actions.scaleTo(scale, scale, period / 2), Actions.scaleTo(1f, 1f, period / 2)))));
    }

    /** Turns by the angle every period, forever. */
    public static void spin(Actor actor, float degrees, float period) {
        actor.setOrigin(Align.center);
        actor.addAction(Actions.forever(Actions.rotateBy(degrees, period)));
    }

    /** Puts the hand on the stage, swipes it left and right the given number of times, then removes it. */
    public static void showHint(Stage stage, Image hand, int swipes, float scale) {
        float swipe = 100f * scale;
        stage.addActor(hand);
        hand.addAction(Actions.sequence(
                Actions.repeat(swipes, Actions.sequence(Actions.moveBy(-swipe, 0, 0.5f), Actions.moveBy(2 * swipe, 0, 1f), Actions.moveBy(-swipe, 0, 0.5f))),
                Actions.fadeOut(0.3f), Actions.removeActor()));
    }

    /** Ten coins fly from one stage point to the other. */
    public static void flyCoins(Stage stage, float size, Vector2 from, Vector2 to) {
        ActorEffects.spawnSprites(stage, size, from, to, 10, 1.0f, 2.0f, "ShopCoin2");
    }
}
