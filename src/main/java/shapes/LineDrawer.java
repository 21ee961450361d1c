/*
 * Turns one segment into a quad in the shared buffer. It reserves space, optionally snaps the
 * endpoints to the pixel grid, offsets both ends perpendicular to the segment by half the width,
 * writes four corners and colors, then advances. drawLine flushes afterwards so the line is
 * submitted at once.
 */
package shapes;

class LineDrawer extends VertexSetter {

  LineDrawer(SpriteBuffer buffer, AbstractShapeDrawer owner) {
    super(buffer, owner);
  }

  void drawLine(
      float x1, float y1, float x2, float y2, float width, boolean sharp, float startColor, float endColor) {
    addLineQuad(x1, y1, x2, y2, width, sharp, startColor, endColor);
    buffer.flush();
  }

  void addLineQuad(
      float x1, float y1, float x2, float y2, float w, boolean sharp, float startColor, float endColor) {
    // Reserving may flush or resize, which resets the vertex count. It must therefore come before
    // any corner is written.
    buffer.reserveQuad();
    float xDelta = x2 - x1;
    float yDelta = y2 - y1;
    if (sharp) {
      float lw = buffer.lineWidth;
      float ps = buffer.pixelSize;
      float pO = buffer.pixelOffset;
      // Each end snaps to the grid and is pushed outward along the segment by lineWidth. For
      // example, x1=3.2 and x2=10 with pixel size 1, offset 0.5 and lineWidth 0.001 give
      // round(3.2)+0.5-0.001 = 3.499.
      float x1Snap = ShapeMath.snap(x1, ps, pO) - (Math.signum(xDelta) * lw);
      float y1Snap = ShapeMath.snap(y1, ps, pO) - (Math.signum(yDelta) * lw);
      float x2Snap = ShapeMath.snap(x2, ps, pO) + (Math.signum(xDelta) * lw);
      float y2Snap = ShapeMath.snap(y2, ps, pO) + (Math.signum(yDelta) * lw);

      x1 = x1Snap;
      y1 = y1Snap;
      x2 = x2Snap;
      y2 = y2Snap;
    }

    // Actually generate the quad points
    float dx = 0f;
    float dy = 0f;
    float half = w * 0.5f;
    // Vertical segments are offset in x only and horizontal ones in y only; width 4 gives an
    // offset of 2. A zero-length segment also lands here, so the square root below never sees
    // zero.
    if (x1 == x2) {
      dx = half;
    } else {
      if (y1 == y2) {
        dy = half;
      } else {
        yDelta = y2 - y1;
        xDelta = x2 - x1;

        // This factor scales the perpendicular offset to length half. For example, with delta
        // (3,4) and width 2, len = 1/5*1 = 0.2, so dx = 0.8 and dy = 0.6.
        float len = 1f / (float)Math.sqrt((yDelta * yDelta) + (xDelta * xDelta)) * half;

        dx = yDelta * len;
        dy = xDelta * len;
      }
    }

    // Corners 1 and 2 straddle the start point and corners 3 and 4 the end point, in order around
    // the quad. Colors follow the same split, giving a gradient from startColor to endColor.
    float x = x1 + dx;
    float y = y1 - dy;
    setX1(x);
    setY1(y);
    float x0 = x1 - dx;
    float y0 = y1 + dy;
    setX2(x0);
    setY2(y0);
    x = x2 - dx;
    y = y2 + dy;
    setX3(x);
    setY3(y);
    x = x2 + dx;
    y = y2 - dy;
    setX4(x);
    setY4(y);

    setColor1(startColor);
    setColor2(startColor);
    setColor3(endColor);
    setColor4(endColor);

    // advance moves the write offset past the four vertices. In the polygon buffer it also records
    // the quad's two triangles.
    buffer.advance();
    if (!buffer.isFlushing()) {
      buffer.flush();
    }
  }
}
