package androidx.compose.foundation.gestures;

import androidx.compose.ui.unit.Density;

import continuation.Box;

public interface PressGestureScope extends Density {
   Object B(Box continuation);

   Object U(Box continuation);

   /**
    * This class holds no members, so any default behaviour lives in the implementations.
    */
   public static final class DefaultImpls {
   }
}
