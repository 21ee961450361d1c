package shapes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;

/**
 * Wrapper over a GDX batch that collects quad vertices and draws them together. Also stores a
 * variety of shared values and helper functions.
 */
class SpriteBuffer {

  protected static final Matrix4 bufferMatrix = new Matrix4();
  protected final Batch batch;
  protected float packedColor;
  protected float[] vertices;
  protected int count;
  protected TextureRegion region;
  // the size of a pixel, used when snapping to the pixel grid
  protected float pixelSize = 1.0f;
  // the offset added after snapping to the pixel grid
  protected float pixelOffset = pixelSize * 0.5f;
  /**
   * Like pixelOffset, computed once from the initial pixelSize (0.5 and 0.001 here) and not
   * updated if pixelSize changes later.
   */
  protected float lineWidth = pixelSize * 0.001f;

  protected boolean flushing = false;

  SpriteBuffer(Batch batch, TextureRegion region) {
    this.batch = batch;
    // Five floats per vertex, so 2000 floats hold 400 vertices, or 100 quads, before a flush or
    // resize.
    vertices = new float[2000];
    setRegion(region);
    this.setColor(Color.WHITE);
  }

  /**
   * Each vertex takes five floats: x, y, packed color, then u and v. Corner n of the quad starts
   * at the offset plus 5 * (n - 1).
   */
  protected void setX1(float f) {
    vertices[getVertexOffset() + 0] = f;
  }

  protected void setY1(float f) {
    vertices[getVertexOffset() + 1] = f;
  }

  void setColor1(float f) {
    vertices[getVertexOffset() + 2] = f;
  }

  protected void setX2(float f) {
    vertices[getVertexOffset() + 5] = f;
  }

  protected void setY2(float f) {
    vertices[getVertexOffset() + 6] = f;
  }

  void setColor2(float f) {
    vertices[getVertexOffset() + 7] = f;
  }

  protected void setX3(float f) {
    vertices[getVertexOffset() + 10] = f;
  }

  protected void setY3(float f) {
    vertices[getVertexOffset() + 11] = f;
  }

  void setColor3(float f) {
    vertices[getVertexOffset() + 12] = f;
  }

  protected void setX4(float f) {
    vertices[getVertexOffset() + 15] = f;
  }

  protected void setY4(float f) {
    vertices[getVertexOffset() + 16] = f;
  }

  void setColor4(float f) {
    vertices[getVertexOffset() + 17] = f;
  }

  void ensureSpace(int needed) {
    // A request larger than the whole array grows it; otherwise a buffer without enough room is
    // flushed. Example: 4 vertices need 20 floats.
    if (needed * 5 > vertices.length) {
      resize(needed * 5);
    } else {
      int remaining = getRemainingCapacity();

      if (remaining < needed) {
        flush();
      }
    }
  }

  void reserveQuad() {
    // A quad is four vertices, i.e. 20 floats.
    ensureSpace(4);
  }

  /**
   * Flushes, then replaces the vertex array with one doubled in length until it holds the needed
   * size
   *
   * @param size the number of floats needed
   */
  void resize(int size) {
    // Flush first: pending vertices live in the old array, which is replaced below.
    flush();
    int newSize = vertices.length;

    // Doubles from the current length, e.g. a request for 5000 floats grows 2000 to 4000, then to
    // 8000.
    while (size > newSize) {
      newSize *= 2;
    }

    // The new array starts zeroed, so the UV centre must be written again.
    vertices = new float[newSize];

    fillUvCenter();
  }

  void advance() {
    // count is in vertices, so one quad adds four; the float offset is count * 5.
    count += 4;
  }

  void flush() {
    // Nothing pending means no draw call and no region check.
    if (count == 0) {
      return;
    }

    if (needsFlush()) {
      throw null;
    }

    TextureRegion region = this.region;

    if (region == null) {
      throw new IllegalStateException(
          "The texture region is null. Please set a texture region first "
              + "(e.g. in the constructor or by calling setTextureRegion(TextureRegion region))");
    }

    // Draws only the written floats, count * 5 of them, then resets count so writing restarts at
    // index 0.
    batch.draw(region.getTexture(), vertices, 0, getVertexOffset());
    count = 0;
  }

  boolean needsFlush() {
    return false;
  }

  /**
   * Every vertex samples the centre of the region, e.g. u from 0.25 to 0.75 gives 0.5. With no
   * region the UVs are left as they are.
   */
  private void fillUvCenter() {
    if (region != null) {
      float halfU = (region.getU() + region.getU2()) * 0.5f;
      float halfV = (region.getV() + region.getV2()) * 0.5f;

      // A stride of five visits each vertex's u and v slots at offsets 3 and 4.
      for (int i = 0; i < vertices.length; ) {
        vertices[i + 3] = halfU;
        vertices[i + 4] = halfV;
        i += 5;
      }
    }
  }

  /**
   * Only stores the color for quads written later; returns the previous value.
   */
  public float setPackedColor(float packedColor) {
    float previousColor = getPackedColor();
    this.packedColor = packedColor;

    return previousColor;
  }

  public float setColor(Color color) {
    return setPackedColor(color.toFloatBits());
  }

  /**
   * Rewrites the UVs of the whole array, including vertices still pending, and returns the
   * previous region.
   */
  public TextureRegion setRegion(TextureRegion region) {
    TextureRegion previousRegion = this.region;
    this.region = region;

    fillUvCenter();

    return previousRegion;
  }

  /**
   * Get the remaining capacity that ensureSpace compares against before flushing
   *
   * @return the remaining capacity
   */
  int getRemainingCapacity() {
    // Example: with 2000 floats and count 8 this gives (2000 - 160) / 5 = 368.
    return ((vertices.length - count * 5 * 4) / 5);
  }

  public Batch getBatch() {
    return batch;
  }

  public float getPackedColor() {
    return packedColor;
  }

  /**
   * Get the index in the vertex array where the next vertex is written, based on the vertex count
   *
   * @return the vertex array index
   */
  int getVertexOffset() {
    return count * 5;
  }

  boolean isFlushing() {
    return flushing;
  }
}
