/*
 * Base drawer that picks its vertex buffer by batch type. A polygon batch gets an indexed
 * PolygonSpriteBuffer with a polygon stroker; any other batch gets a plain SpriteBuffer with a
 * texture stroker. Every helper drawer shares that one buffer and holds this drawer as owner.
 * Color set here is stored in that shared buffer, while alpha is kept on the drawer itself.
 */
package shapes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;

public abstract class AbstractShapeDrawer {
    protected final ArrayStroker polyDrawer;
    protected final LineDrawer lineDrawer;
    protected final PointDrawer circleDrawer;

    protected final Stroker stroker;

    final SpriteBuffer buffer;

    private ShapeConfig config;

    float alpha = 1.0F;

    boolean flipped = false;

    /**
     * These scratch objects are static, so every drawer instance shares them.
     */
    protected static final Matrix4 tempMatrix = new Matrix4();
    protected static final float[] tempFloats = new float[6];

    AbstractShapeDrawer(Batch batch, TextureRegion region, ShapeConfig config) {
        // A typed local is needed because the polygon stroker requires the PolygonSpriteBuffer
        // subtype, while the field holds the base type.
        if (batch instanceof PolygonBatch) {
            PolygonSpriteBuffer b = new PolygonSpriteBuffer((PolygonBatch)batch, region);
            this.stroker = new Stroker.PolygonStroker(b, this);
            this.buffer = b;
        } else {
            this.buffer = new SpriteBuffer(batch, region);
            this.stroker = new Stroker.TextureStroker(this.buffer, this);
        }

        // The helpers are created after the branch above, so each one receives the buffer chosen
        // there.
        this.lineDrawer = new LineDrawer(this.buffer, this);
        this.polyDrawer = new ArrayStroker(this.buffer, this);
        this.circleDrawer = new PointDrawer(this.buffer, this);

        this.config = config;
    }

    /**
     * Returns the previous packed color so the caller can restore it.
     */
    public float setPackedColor(float packedColor) {
        return this.buffer.setPackedColor(packedColor);
    }

    public float setColor(Color color) {
        return this.setPackedColor(color.toFloatBits());
    }

    /**
     * Only stores the value on this drawer and returns the old alpha for restoring.
     */
    public float setAlpha(float a) {
        float cur = this.alpha;
        this.alpha = a;
        return cur;
    }
}
