package app.newblock;

import app.board2.Bounds;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import game.board.BaseGameLogic;

/**
 * Base for bonus groups. Layout values are read from Bounds once, at construction.
 */
public abstract class BaseGroup extends Group implements Bonus
{
    protected final BaseGameLogic context;
    protected final Bounds        model;
    protected final float         scaledWidth;
    protected final float         scaledHeight;
    protected final float         marginLeft;
    protected final float         marginTop;
    protected final float         slotHeight;
    protected final float         slotWidth;


    public BaseGroup(BaseGameLogic context, Bounds model)
    {
        this.context = context;
        this.model = model;

        scaledWidth = model.getTopEdge();
        scaledHeight = model.getBottomEdge();
        marginLeft = model.getLeftEdge();
        marginTop = model.getRightEdge();

        slotHeight = model.getStageHeight();
        slotWidth = model.getStageWidth();
    }


    /**
     * Removal is queued, so the group leaves its parent on its next act().
     */
    @Override
    public void dismiss()
    {
        addAction(new RemoveActorAction());
    }
}
