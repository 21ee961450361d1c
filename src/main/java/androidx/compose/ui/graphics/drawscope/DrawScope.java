/*
 * Declares a drawing scope extending Density whose draw operations all take a float alpha, an
 * optional ColorFilter and an int blend mode, with color given as a long or a Brush and most
 * geometry passed as long values, while Path and List overloads take their shapes whole. A few
 * accessors return the DrawContext, the layout direction and long values. The nested Companion
 * reads two ints from BlendMode and FilterQuality once at class load and serves them through
 * getters. DefaultImpls lets callers pass a bit mask and a marker instead of every argument.
 */
package androidx.compose.ui.graphics.drawscope;

import androidx.compose.ui.graphics.BlendMode;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.graphics.FilterQuality;
import androidx.compose.ui.graphics.ImageBitmap;
import androidx.compose.ui.graphics.Path;
import androidx.compose.ui.graphics.PathEffect;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

import drawing.DrawScopeDefaults;

import java.util.List;

@DrawScopeMarker
public interface DrawScope extends Density {
   /**
    * Points at the same object as Companion.a, so interface code and Companion code share one
    * instance.
    */
   DrawScope.Companion b8 = DrawScope.Companion.a;

   void q0(long color, float startAngle, float sweepAngle, boolean useCenter, long topLeft, long size, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

   void o0(long color, float radius, long center, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

   void d0(ImageBitmap image, long topLeft, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

   void N0(ImageBitmap image, long srcOffset, long srcSize, long dstOffset, long dstSize, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode, int filterQuality);

   void f0(long color, long start, long end, float strokeWidth, int cap, PathEffect pathEffect, float alpha, ColorFilter colorFilter, int blendMode);

   void F0(Brush brush, long start, long end, float strokeWidth, int cap, PathEffect pathEffect, float alpha, ColorFilter colorFilter, int blendMode);

   void i0(long color, long topLeft, long size, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

   void g0(Path path, long color, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

   void F(Path path, Brush brush, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

   void C0(List points, int pointMode, long color, float strokeWidth, int cap, PathEffect pathEffect, float alpha, ColorFilter colorFilter, int blendMode);

   void R(long color, long topLeft, long size, long cornerRadius, DrawStyle style, float alpha, ColorFilter colorFilter, int blendMode);

   void e0(Brush brush, long topLeft, long size, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

   void x0(Brush brush, long topLeft, long size, long cornerRadius, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

   DrawContext D0();

   long M0();

   LayoutDirection getLayoutDirection();

   long c();

   public static final class Companion {
      /**
       * The only Companion instance, since the constructor is private and is called only in the
       * static block.
       */
      static final DrawScope.Companion a;
      /**
       * Cached int from BlendMode; a() returns it without reading BlendMode again.
       */
      private static final int b;
      /**
       * Cached int from FilterQuality; b() returns it without reading FilterQuality again.
       */
      private static final int c;

      static {
         // The instance is stored before b and c are computed, so a is already set when BlendMode
         // and FilterQuality are read.
         DrawScope.Companion instance = new DrawScope.Companion();
         a = instance;
         // Read once here; later calls to a() and b() hand back these same ints.
         b = BlendMode.b.B();
         c = FilterQuality.b.a();
      }

      private Companion() {
      }

      /**
       * Returns the int taken from BlendMode during static initialization.
       */
      public final int a() {
         return b;
      }

      /**
       * Returns the int taken from FilterQuality during static initialization.
       */
      public final int b() {
         return c;
      }
   }

   /**
    * Its one helper takes o0's argument list plus an int mask and a marker Object, and passes all
    * of them on unchanged.
    */
   public static final class DefaultImpls {
      // Delegates to the helper that fills in the arguments flagged in the mask with their defaults.
      public static void a(DrawScope scope, long color, float radius, long center, float alpha, DrawStyle style,
            ColorFilter colorFilter, int blendMode, int mask, Object marker) {
         DrawScopeDefaults.drawWithDefaults(scope, color, radius, center, alpha, style, colorFilter, blendMode, mask, marker);
      }
   }
}
