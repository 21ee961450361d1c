/*
 * Extends the libGDX ClickListener so that a subclass only implements onActivate, while the
 * overrides keep the target's colour in step with the press state the base listener tracks.
 * wasPressed makes the normal colour come back once per press, whether the touch ends in a click,
 * is lifted outside the tap area or is dragged away.
 */
package app.newblock;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Tints the target with pressedColor while a press is held and restores normalColor on
 * release or when the drag leaves the tap area. A null target is allowed; then only
 * onActivate runs.
 */
public abstract class TintClickListener extends ClickListener {
    private final Image target;
    private final Color pressedColor;
    private final Color normalColor;
    /**
     * Records that this listener applied pressedColor, so the restore paths run only after a
     * tinted press.
     */
    private boolean wasPressed = false;

    /**
     * Uses gold while the press is held and white at rest.
     */
    public TintClickListener(Image target) {
        this(target, Color.GOLD, Color.WHITE);
    }

    public TintClickListener(Image target, Color pressedColor) {
        this(target, pressedColor, Color.WHITE);
    }

    public TintClickListener(Image target, Color pressedColor, Color normalColor) {
        this.target = target;
        this.pressedColor = pressedColor;
        this.normalColor = normalColor;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // The base touchUp calls clicked, so the colour is reset here first. The touchUp override
        // then clears wasPressed.
        Actor actor = this.target;
        if (actor != null) {
            actor.setColor(normalColor);
        }
        onActivate();
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        boolean result = super.touchDown(event, x, y, pointer, button);
        // isPressed is true only when the base listener accepted this touch, so a rejected pointer
        // or button leaves the colour unchanged.
        if (isPressed()) {
            wasPressed = true;
            Actor actor = this.target;
            if (actor != null) {
                actor.setColor(pressedColor);
            }
        }

        return result;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        super.touchDragged(event, x, y, pointer);
        // The base listener clears its pressed state once the drag leaves the tap square. The
        // target is reset then, and a release out there will not click.
        if (!isPressed() && wasPressed) {
            wasPressed = false;
            Actor actor = this.target;
            if (actor != null) {
                actor.setColor(normalColor);
            }
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        // A press that ends without a click restores the normal colour.
        if (wasPressed && !isPressed()) {
            wasPressed = false;
            Actor actor = this.target;
            if (actor != null) {
                actor.setColor(normalColor);
            }
        }
    }

    public abstract void onActivate();
}
