/*
 * One shared zero-length serializer array, returned wherever no serializers are supplied.
 */
package serialization;

import kotlinx.serialization.KSerializer;

public abstract class EmptySerializers {
    public static final KSerializer[] empty = new KSerializer[0];
}
