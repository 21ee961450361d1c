/*
 * Base for animations of one CellView: subclasses decide when they finish, and draw renders the
 * cell and decrements a private counter.
 */
package game.drop;

import android.graphics.Canvas;

public abstract class Animator2
{
    protected final CellView view;
    private int remaining = -1;

    public Animator2(CellView view){
        this.view = view;
    }

    public abstract boolean isFinished();

    public void draw(Canvas canvas) {
        view.draw(canvas);
        remaining--;
    }
}
