/*
 * Looks up the serializer for a given class type.
 */
package serialization;

import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public interface SerializerLookup {
    KSerializer serializerFor(KClass type);
}
