/*
 * Holds the HUD's edges, full height, width and scale as values filled through setters, and
 * exposes them through the Bounds getters. BottomHud fills every field once in its constructor and
 * passes this same object to each dialog it builds. Stage width and height are served from the
 * worldWidth and hudHeight fields.
 */
package backdrop;

public class HudMetrics implements app.board2.Bounds {
    private float top;
    private float bottom;
    private float left;
    private float right;
    private float hudHeight;
    private float worldWidth;
    private float scale;
    private float scaleLimit;

    @Override
    public float getTopEdge() {
        return top;
    }

    @Override
    public float getBottomEdge() {
        return bottom;
    }

    @Override
    public float getRightEdge() {
        return right;
    }

    @Override
    public float getLeftEdge() {
        return left;
    }

    @Override
    public float getStageHeight() {
        return hudHeight;
    }

    public float getScale() {
        return scale;
    }

    public void setHudHeight(float hudHeight) {
        this.hudHeight = hudHeight;
    }

    public void setWorldWidth(float worldWidth) {
        this.worldWidth = worldWidth;
    }

    public void setScaleLimit(float scaleLimit) {
        this.scaleLimit = scaleLimit;
    }

    public void setBottomEdge(float bottom) {
        this.bottom = bottom;
    }

    public void setLeftEdge(float left) {
        this.left = left;
    }

    public void setRightEdge(float right) {
        this.right = right;
    }

    public void setTopEdge(float top) {
        this.top = top;
    }

    @Override
    public float getStageWidth() {
        return worldWidth;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

}
