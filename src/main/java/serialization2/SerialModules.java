package serialization2;

import collections.EmptyValues;

public abstract class SerialModules {
   private static final SerialModule module;

   static {
      module = new SerialModuleImpl(EmptyValues.empty(), EmptyValues.empty(), EmptyValues.empty(), EmptyValues.empty(), EmptyValues.empty());
   }

   public static final SerialModule getModule() {
      return module;
   }
}
