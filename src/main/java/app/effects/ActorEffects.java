/*
 * Builds scene2d action chains for two effects: a short scale pulse on one actor, and a burst of
 * sprite images that fly to a point, shrink and then remove themselves. Both methods only attach
 * actions and return at once, and the stage plays those actions later as it acts each frame.
 */
package app.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.SizeToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.ui.AtlasSpriteProvider;
import app.ui.SpriteUtil;

public abstract class ActorEffects {

    private static final Color[] colorCache = new Color[2];

    /**
     * The actor scales to the given factor over 0.15 s and back to 1 over another 0.15 s, so
     * onFinish runs about 0.3 s after the call. A null actor does nothing, and its callback never
     * runs.
     */
    public static void pulse(Actor actor, float scale, Runnable onFinish) {

        if (actor == null) {
            return;
        }

        // SequenceAction extends ParallelAction, so these children run one after another rather
        // than together.
        ParallelAction actions = new SequenceAction();

        {
            ScaleToAction action = new ScaleToAction();
            action.setScale(scale);
            action.setDuration(0.15f);
            action.setInterpolation(Interpolation.swingIn);
            actions.addAction(action);
        }

        {
            ScaleToAction action = new ScaleToAction();
            action.setScale(1);
            action.setDuration(0.15f);
            action.setInterpolation(Interpolation.smoother);
            actions.addAction(action);
        }

        if (onFinish != null) {
            RunnableAction runnableAction = new RunnableAction();
            runnableAction.setRunnable(onFinish);
            actions.addAction(runnableAction);
        }

        actor.addAction(actions);
    }

    public static void emitSprites(Stage stage, float width, Vector2 sourcePosition, Vector2 destinationPosition,
                                   int spriteCount, float delay, float durationRange, String name) {

        if (stage == null || sourcePosition == null || destinationPosition == null || name == null) {
            return;
        }

        // Every image shares this one sprite, which is fitted to the width before its size is
        // read.
        Sprite sprite = AtlasSpriteProvider.getInstance().getAtlasSprite(name);
        SpriteUtil.fitWidth(sprite, width);

        final float scale = 0.5f;

        // Each image starts at a random offset of up to twice the sprite size right of and above
        // sourcePosition. A spriteCount of zero or less adds nothing.
        for (int i = 0; i < spriteCount; i++) {

            Actor actor = new Image(sprite);
            actor.setSize(sprite.getWidth(), sprite.getHeight());
            actor.setPosition(sourcePosition.x + MathUtils.random(sprite.getWidth() * 2),
                    sourcePosition.y + MathUtils.random(sprite.getHeight() * 2));

            MoveToAction moveToAction = new MoveToAction();
            moveToAction.setPosition(destinationPosition.x, destinationPosition.y);

            // The delay lengthens the flight instead of postponing it: durationRange 0.5 and delay
            // 0.3 give a move lasting 0.3 to 0.8 s.
            float duration = MathUtils.random(durationRange) + delay;
            moveToAction.setDuration(duration);
            moveToAction.setInterpolation(Interpolation.swing);

            ParallelAction parallelAction = new SequenceAction();
            // The real wait is a random 0 to 0.2 s, after which the move runs and the image
            // removes itself.
            parallelAction.addAction(new DelayAction(MathUtils.random(0.2f)));
            parallelAction.addAction(moveToAction);
            parallelAction.addAction(new RemoveActorAction());
            actor.addAction(parallelAction);

            // This shrink to half size is a separate action, so it starts at once beside the
            // sequence and can end up to 0.2 s before removal.
            SizeToAction sizeToAction = new SizeToAction();
            sizeToAction.setDuration(duration);
            sizeToAction.setSize(sprite.getWidth() * scale, sprite.getHeight() * scale);
            actor.addAction(sizeToAction);

            stage.addActor(actor);
        }
    }

}
