/*
 * Wraps one serializer reference in a final field set by the constructor.
 */
package serialization;

import kotlinx.serialization.KSerializer;

final class SerializerHolder {
    public final KSerializer<?> serializer;

    public SerializerHolder(KSerializer<?> serializer) {
        this.serializer = serializer;
    }
}
