/*
 * Declares an interface extending Density with sixteen single-argument setters: ten take a float,
 * three a long, and one each takes a boolean, a RenderEffect or a Shape.
 */
package androidx.compose.ui.graphics;

import androidx.compose.ui.unit.Density;

public interface GraphicsLayerScope extends Density {
   void J(long value);

   void L(boolean value);

   void N(long value);

   void O(long value);

   void Z(float value);

   void b(float value);

   void d(float value);

   void e(float value);

   void f(RenderEffect value);

   void h(float value);

   void i(float value);

   void j(float value);

   void k(float value);

   void m(float value);

   void p(float value);

   void y0(Shape value);

   public static final class DefaultImpls {
   }
}
