/*
 * A ClickListener that tints a target Image while it is pressed and restores the normal colour
 * when the press leaves the target, ends or becomes a click. A click calls the abstract
 * onTapped(). An optional Activatable gate, when present and inactive, stops the tinting and the
 * tap callback. The pressed field records whether the tint is currently applied, so the colour is
 * restored only when it was changed.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public abstract class PressFeedbackListener extends ClickListener {

    private final Image target;
    private final Color pressedColor;
    private final Color normalColor;
    private final Activatable gate;
    private boolean pressed = false;

    public PressFeedbackListener(Image target) {
        // Defaults to a gold pressed tint, a white normal colour and no gate.
        this(target, Color.GOLD, Color.WHITE, null);
    }

    public PressFeedbackListener(Image target, Color pressedColor, Color normalColor, Activatable gate) {
        this.target = target;
        this.pressedColor = pressedColor;
        this.normalColor = normalColor;
        this.gate = gate;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // With an inactive gate there is no onTapped; touchUp restores the colour.
        if (gate != null && !gate.isActive()) return;

        if (target != null) {
            // The colour is restored before onTapped(), so a tap that dismisses the UI does not
            // leave the target tinted.
            target.setColor(normalColor);
        }
        onTapped();
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // The superclass runs first so that isPressed() reflects this touch.
        boolean wasTouched = super.touchDown(event, x, y, pointer, button);
        if (gate != null && !gate.isActive()) return wasTouched;

        if (isPressed()) {
            pressed = true;
            if (target != null) {
                target.setColor(pressedColor);
            }
        }
        return wasTouched;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        super.touchDragged(event, x, y, pointer);
        if (gate != null && !gate.isActive()) return;

        // Dragging off the tap area restores the colour. Dragging back does not tint again,
        // because only touchDown applies the tint.
        if (!isPressed() && pressed) {
            pressed = false;
            if (target != null) {
                target.setColor(normalColor);
            }
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);

        // A press that ends without a click, e.g. when touch focus is cancelled, restores the
        // normal colour.
        if (pressed && !isPressed()) {
            pressed = false;
            if (target != null) {
                target.setColor(normalColor);
            }
        }
    }

    public abstract void onTapped();

}
