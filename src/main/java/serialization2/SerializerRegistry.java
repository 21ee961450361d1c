/*
 * Declares callbacks for registering polymorphic subclass serializers, serializer factories keyed
 * by class, and contextual serializer providers.
 */
package serialization2;

import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

import kotlin.jvm.functions.Function1;

public interface SerializerRegistry {
   void registerPolymorphic(KClass baseClass, KClass subClass, KSerializer serializer);

   void registerSerializerFactory(KClass kClass, Function1 provider);

   void registerContextual(KClass kClass, Function1 provider);
}
