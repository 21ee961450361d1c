/*
 * Base for scene2d groups that act as a Bonus. The constructor copies the four edges and the stage
 * size out of the Bounds once, so subclasses lay out against those fixed numbers. Later changes to
 * the Bounds are not seen.
 */
package app.newblock;

import app.board2.Bounds;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import game.board.BaseGameLogic;

public abstract class BaseGroup extends Group implements Bonus
{
    protected final BaseGameLogic context;
    protected final Bounds        model;
    protected final float         topEdge;
    protected final float         bottomEdge;
    protected final float         leftEdge;
    protected final float         rightEdge;
    protected final float         stageHeight;
    protected final float         stageWidth;


    public BaseGroup(BaseGameLogic context, Bounds model)
    {
        this.context = context;
        this.model = model;

        topEdge = model.getTopEdge();
        bottomEdge = model.getBottomEdge();
        leftEdge = model.getLeftEdge();
        rightEdge = model.getRightEdge();

        stageHeight = model.getStageHeight();
        stageWidth = model.getStageWidth();
    }


    @Override
    public void dismiss()
    {
        // Removal is queued as an action, so the group leaves its parent during the stage's next
        // act pass rather than at once.
        addAction(new RemoveActorAction());
    }
}
