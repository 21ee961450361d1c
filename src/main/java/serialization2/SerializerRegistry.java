package serialization2;

import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

import app.function.ContentBinding;

public interface SerializerRegistry {
   void registerPolymorphic(KClass baseClass, KClass subClass, KSerializer serializer);

   void registerSerializerFactory(KClass kClass, ContentBinding provider);

   void registerContextual(KClass kClass, ContentBinding provider);
}
