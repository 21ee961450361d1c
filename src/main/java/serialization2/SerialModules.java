/*
 * Holds one shared serializers module, built once in a static initializer and returned by
 * getModule.
 */
package serialization2;

import kotlin.collections.MapsKt;

import kotlinx.serialization.modules.SerialModuleImpl;
import kotlinx.serialization.modules.SerializersModule;

public abstract class SerialModules {
   private static final SerializersModule module;

   static {
      // All five maps are empty, so this module registers no serializers.
      module = new SerialModuleImpl(MapsKt.emptyMap(), MapsKt.emptyMap(), MapsKt.emptyMap(), MapsKt.emptyMap(), MapsKt.emptyMap());
   }

   public static final SerializersModule getModule() {
      return module;
   }
}
