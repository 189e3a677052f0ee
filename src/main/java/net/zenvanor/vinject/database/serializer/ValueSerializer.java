/*
 * Maps a plain Java field type to a column type and moves its values to and from JDBC. of boxes
 * primitives and looks the type up; serialize turns enums and characters into strings, and
 * deserialize reads them back from those strings while other types come from ResultSet.getObject.
 */
package net.zenvanor.vinject.database.serializer;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Serializer of the plain field types: String, Integer, Long, Double, Boolean, Character, BigDecimal, byte[] and enums
 * (stored by name).
 */
public record ValueSerializer(Class<?> type, String columnType) implements DatabaseSerializer<Object> {

    private static final Map<Class<?>, String> TYPES = Map.of(
            String.class, "VARCHAR(255)", Integer.class, "INT", Long.class, "BIGINT", Double.class, "DOUBLE",
            Boolean.class, "BOOLEAN", Character.class, "CHAR(1)", BigDecimal.class, "DECIMAL(20,2)", byte[].class, "LONGBLOB");
    /**
     * Primitive field types are boxed first so int and Integer share one entry.
     */
    private static final Map<Class<?>, Class<?>> BOXES = Map.of(int.class, Integer.class, long.class, Long.class,
            double.class, Double.class, boolean.class, Boolean.class, char.class, Character.class);

    public static ValueSerializer of(Class<?> fieldType) {
        Class<?> type = BOXES.getOrDefault(fieldType, fieldType);
        // Enums need no table entry; any other type not in TYPES, such as a List, is rejected.
        String columnType = type.isEnum() ? "VARCHAR(64)" : TYPES.get(type);
        if (columnType == null)
            throw new IllegalArgumentException("Unsupported column type " + fieldType.getName());
        return new ValueSerializer(type, columnType);
    }

    @Override
    public String getColumnType() {
        return columnType;
    }

    @Override
    public Object serialize(Object value) {
        return value instanceof Enum<?> || value instanceof Character ? value.toString() : value;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object deserialize(ResultSet resultSet, String column) throws SQLException {
        if (!type.isEnum() && type != Character.class)
            return resultSet.getObject(column, type);
        String value = resultSet.getString(column);
        // Null or empty text reads as null, before charAt could fail on an empty string.
        if (value == null || value.isEmpty())
            return null;
        // An unknown enum name makes Enum.valueOf throw IllegalArgumentException.
        return type.isEnum() ? Enum.valueOf((Class) type, value) : value.charAt(0);
    }
}
