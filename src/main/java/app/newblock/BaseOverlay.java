/*
 * Abstract heads-up overlay drawn on a shared Stage, with callbacks into the gameplay controller.
 * Subclasses build their actors in init and assign the image and label fields. The base class then
 * drives the on, off and ui images through setVisible and sizes the fill bar through setFillRatio.
 * Both skip their work in debug mode, while hidden, or when the image they need was never built.
 * dispose only queues removal of whichever images exist.
 */
package app.newblock;

import app.game.GameApp;
import app.game.GameConfig;
import app.ui.reward.CoinsLabel;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;
import game.board.GameplayController;

public abstract class BaseOverlay implements Disposable
{
    protected final Stage         stage;
    protected final GameplayController callbacks;
    protected       Image         background;
    protected       Image         uiImage;
    protected       Image         offImage;
    protected       Image         onImage;
    protected       Image         fillBar;
    /**
     * Full width of the fill bar in stage units; a fill of 1 maps to this width.
     */
    protected float      maxWidth;
    protected boolean    landscapeMode;
    protected boolean    visible;
    /**
     * When true, setVisible and setFillRatio return early; CoinsOverlay sets it from the bonus
     * flag during init.
     */
    protected       boolean       hidden;
    /**
     * Edges and size of the visible area in stage units, viewport gutters included, filled in by a
     * subclass's init as CoinsOverlay does.
     */
    protected float viewTop;
    protected float viewBottom;
    protected float viewLeft;
    protected float viewRight;
    protected float viewHeight;
    protected float viewWidth;



    public BaseOverlay(Stage stage, GameplayController callbacks)
    {
        this.stage = stage;
        this.callbacks = callbacks;
    }


    public abstract void setOffset(float value);

    public abstract void init();

    public abstract CoinsLabel getPrimaryModel();

    public abstract void setCoins(int count);

    public abstract void setCoinsText(long text);

    public abstract void setLifeText(long text);

    /**
     * Does nothing in debug mode, while hidden or when the subclass built no bar images, so the
     * visible field holds only the last state that was applied. Under UI_2 the ui image stays
     * hidden either way. The off image always shows the opposite of the on image.
     */
    public void setVisible(boolean visible)
    {
        if (GameApp.debugEnabled || hidden || onImage == null)
        {
            return;
        }

        this.visible = visible;

        onImage.setVisible(visible);
        if (GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2))
        {
            uiImage.setVisible(false);
        }
        else
        {
            uiImage.setVisible(visible);
        }
        offImage.setVisible(!visible);
    }

    public void setFillRatio(float fill)
    {
        if (GameApp.debugEnabled || hidden || fillBar == null)
        {
            return;
        }

        // Lerp from 0 gives fill times maxWidth: with maxWidth 200, a fill of 0.25 gives 50 and
        // the bar shows. A fill of 0 or below gives a width of 0 or less and hides the bar
        // instead.
        float fillWidth = MathUtils.lerp(0, maxWidth, fill);
        if(fillWidth > 0)
        {
            fillBar.setWidth(fillWidth);
            fillBar.setVisible(true);
        }
        else
        {
            fillBar.setVisible(false);
        }
    }


    @Override
    public void dispose()
    {
        // Each image is only detached from its parent on the stage's next act pass and the fields
        // stay set; the null checks cover images a subclass never built.
        if (background != null) background.addAction(new RemoveActorAction());
        if (fillBar != null) fillBar.addAction(new RemoveActorAction());
        if (offImage != null) offImage.addAction(new RemoveActorAction());
        if (onImage != null) onImage.addAction(new RemoveActorAction());
        if (uiImage != null) uiImage.addAction(new RemoveActorAction());
    }
}
