/*
 * Adds a short index array for a polygon batch. Each advance records the quad just written as two
 * triangles sharing its first and third vertices. Flush draws vertices and indices together, then
 * resets both counters, and the index array is rebuilt whenever the vertex array is resized.
 */
package shapes;

import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Sprite buffer that draws through a polygon batch, using two indexed triangles per quad.
 */
class PolygonSpriteBuffer extends SpriteBuffer {

    protected short[] indices;
  protected int triangleCount = 0;

  PolygonSpriteBuffer(PolygonBatch batch, TextureRegion region) {
    super(batch, region);

    // Sized from the vertex array at 5 floats per vertex. With the 2000-float default this gives
    // 400*3 = 1200 entries.
    indices = new short[(int)Math.ceil(vertices.length / 5 * 3)];
  }

  /**
   * Each triangle takes three indices, so this is where the next triangle is written.
   */
  int getIndexOffset() {
    return triangleCount * 3;
  }

  public PolygonBatch getPolygonBatch() {
    return (PolygonBatch)super.getBatch();
  }

  void addTriangle(short s1, short s2, short s3) {
    int offset = getIndexOffset();

    indices[offset] = s1;
    indices[offset + 1] = s2;
    indices[offset + 2] = s3;
    triangleCount++;
  }

  @Override
  void resize(int size) {
    super.resize(size);

    indices = new short[(int) Math.ceil(vertices.length / 5 * 3)];
  }

  @Override
  void advance() {
    // Indices come from count before super.advance adds 4, so they name the quad just written. For
    // example, count 8 yields triangles (8,9,10) and (8,10,11).
    int i0 = count;
    int i1 = count + 1;
    int i2 = count + 2;
    int i3 = count + 3;

    addTriangle((short) i0, (short) i1, (short) i2);
    addTriangle((short) i0, (short) i2, (short) i3);

    super.advance();
  }

  @Override
  void flush() {
    if (count == 0) {
      return;
    }

    if (needsFlush()) {
      throw null;
    }

    // Draws count*5 vertex floats and triangleCount*3 indices. Both counters are then zeroed so
    // the next quad starts at the front of each array.
    getPolygonBatch().draw(region.getTexture(), vertices, 0, getVertexOffset(), indices, 0, getIndexOffset());
    this.count = 0;
    this.triangleCount = 0;
  }
}
