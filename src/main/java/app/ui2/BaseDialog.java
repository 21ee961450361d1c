/*
 * Base for dialog groups: the constructor takes the stage's scene view as the listener and copies
 * the edge and size values from the Bounds once, so subclasses lay out against fixed numbers.
 * Dismissing queues a removal action and then asks that view to refresh, skipping the call when
 * the stage gave no view.
 */
package app.ui2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import app.stage.BaseStage;
import app.board2.Bounds;
import app.ui.dialog.ScreenHost;

public abstract class BaseDialog extends Group implements Dismissable {
    protected final BaseStage session;

    protected final Bounds config;

    protected final BlockDialogView listener;

    protected final float topEdge;
    protected final float originY;
    protected final float originX;
    protected final float rightEdge;
    protected final float height;
    protected final float width;

    public BaseDialog( BaseStage session, Bounds config ) {
        this.session = session;
        this.config = config;
        this.listener = session.getSceneView();

        // Values are copied as primitives, so later changes to the Bounds do not move an already
        // built dialog.
        topEdge = config.getTopEdge();
        originY = config.getBottomEdge();
        originX = config.getLeftEdge();
        rightEdge = config.getRightEdge();

        height = config.getStageHeight();
        width = config.getStageWidth();
    }

    @Override
    public void dismiss() {
        // The group leaves its parent when the action runs on the next act pass, not at this call.
        addAction( new RemoveActorAction() );
        ScreenHost hostListener = listener;
        if ( hostListener != null ) {
            hostListener.refreshView();
        }
    }
}
