/*
 * Extends KSerializer with access to child and type-parameter serializers. The nested defaults
 * helper answers the type-parameter query with the shared empty array.
 */
package serialization;

import kotlinx.serialization.KSerializer;

public interface GeneratedSerializer extends KSerializer {
    KSerializer[] childSerializers();

    KSerializer[] typeParametersSerializers();

    abstract class GeneratedSerializerDefaults {
        public static KSerializer[] typeParametersSerializers(GeneratedSerializer self) {
            return EmptySerializers.empty;
        }
    }
}
