/*
 * A scene2d group that serves as the base for overlay dialogs. The constructor takes the host's
 * screen host and reads the edge and size values from the Bounds into final fields, so subclasses
 * can lay themselves out without asking the Bounds again. The values are copied once, and later
 * changes to the Bounds do not reach the dialog.
 */
package app.ui.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;

import app.board2.Bounds;
import app.ui2.Dismissable;
import app.scene.SceneHost;

/**
 * Base overlay dialog Actor that holds geometry params and common fields.
 */
public abstract class BaseDialog extends Group implements Dismissable {
    protected final SceneHost gameContext;
    protected final Bounds settings;
    protected final ScreenHost board;
    protected final float topEdge;
    protected final float bottomEdge;
    protected final float leftEdge;
    protected final float rightEdge;
    protected final float stageHeight;
    protected final float stageWidth;

    public BaseDialog(SceneHost host, Bounds bounds) {
        gameContext = host;
        settings = bounds;
        board = host.getScreenHost();
        topEdge = bounds.getTopEdge();
        bottomEdge = bounds.getBottomEdge();
        leftEdge = bounds.getLeftEdge();
        rightEdge = bounds.getRightEdge();
        stageHeight = bounds.getStageHeight();
        stageWidth = bounds.getStageWidth();
    }

    /**
     * The remove action only runs when the group next acts, so refreshView() is called while the
     * dialog is still attached.
     */
    @Override
    public void dismiss() {
        addAction(new RemoveActorAction());
        ScreenHost backstageRef = board;
        if (backstageRef != null) {
            backstageRef.refreshView();
        }
    }
}
