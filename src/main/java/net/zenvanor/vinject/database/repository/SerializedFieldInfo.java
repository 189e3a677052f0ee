package net.zenvanor.vinject.database.repository;

import java.lang.reflect.Field;

import net.zenvanor.vinject.database.serializer.DatabaseSerializer;

/**
 * Record representing information about a field that needs custom serialization.
 *
 * @param originalField The original field from the entity
 * @param serializer The serializer to use for this field
 * @param baseColumnName The base column name (for naming purposes)
 * @param usePrefix Whether to use the base column name as prefix for serialized columns
 */
public record SerializedFieldInfo(
        Field originalField,
        DatabaseSerializer<?> serializer,
        String baseColumnName,
        boolean usePrefix
) {
    /**
     * Unchecked cast: the caller chooses T and must match the serializer's real type, or a
     * ClassCastException surfaces later where it is used.
     */
    @SuppressWarnings("unchecked")
    public <T> DatabaseSerializer<T> getSerializer() {
        return (DatabaseSerializer<T>) serializer;
    }
}
