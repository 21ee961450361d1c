/*
 * Contract for a drawable reward cell: stamp a time, lay out at a corner and width, draw a label,
 * toggle highlight.
 */
package app.ui2;

import com.badlogic.gdx.graphics.g2d.Batch;

public interface Slot {

        public void setTime(long now);

        public void layout(float x, float y, float width);

        public void draw(Batch sb, long time, String label);
        public void setHighlighted(boolean highlighted);

    }
