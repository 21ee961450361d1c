/*
 * Declares an interface extending Density with two methods that each take a Continuation and
 * return Object, the shape Kotlin gives suspend functions.
 */
package androidx.compose.foundation.gestures;

import androidx.compose.ui.unit.Density;

import kotlin.coroutines.Continuation;

public interface PressGestureScope extends Density {
   Object B(Continuation continuation);

   Object U(Continuation continuation);

   public static final class DefaultImpls {
   }
}
