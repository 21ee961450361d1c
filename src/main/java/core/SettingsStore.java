package core;

import kotlin.Result;

/**
 * kotlin.Result's members that Java cannot call by their own names (its -impl methods).
 */
public final class SettingsStore {
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {}
   }

   private SettingsStore() {}

   /**
    * A Result holds a value as itself and a failure as the object from ResultKt.createFailure.
    */
   public static Object wrap(Object value) {
      return value;
   }

   /** The exception of a failed result, or null for a value. */
   public static Throwable exceptionOf(Object result) {
      return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
   }
}
