/*
 * Builds a serializer object for a class from a list of type parameters.
 */
package serialization;

import java.util.List;

import kotlin.reflect.KClass;

public interface ParametrizedSerializerFactory {
    Object createSerializer(KClass type, List typeParams);
}
