/*
 * Public entry point for lines: every call reaches the line drawer, which writes one quad and
 * flushes it. The plain forms take their color from the shared buffer's current packed color.
 */
package shapes;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * Public drawer for thick lines.
 */
public class PublicShapeDrawer extends AbstractShapeDrawer {

  private final float[] cornerBuffer = new float[8];

  public PublicShapeDrawer(
      Batch batch, TextureRegion textureRegion) {
    super(batch, textureRegion, new DefaultConfig());
  }

  /** @see #lineSnapped(float x1, float y1, float x2, float y2, float width, boolean sharp) */
  public void line(float x1, float y1, float x2, float y2, float width) {
    lineSnapped(x1, y1, x2, y2, width, this.flipped);
  }

  public void lineSnapped(float x1, float y1, float x2, float y2, float width, boolean sharp) {
    // The color is read once and used for both ends, so the quad has a single color.
    float clr = this.buffer.packedColor;
    lineQuad(x1, y1, x2, y2, width, sharp, clr, clr);
  }

  public void lineQuad(
      float x1,
      float y1,
      float x2,
      float y2,
      float width,
      boolean sharp,
      float startColor,
      float endColor) {
    lineDrawer.drawLine(x1, y1, x2, y2, width, sharp, startColor, endColor);
  }

  public void lineBetween(Vector2 start, Vector2 end) {
    this.line(start.x, start.y, end.x, end.y, this.alpha);
  }
}
