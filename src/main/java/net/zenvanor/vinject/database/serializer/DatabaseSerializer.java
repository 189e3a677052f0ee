package net.zenvanor.vinject.database.serializer;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Converts the values of a field to and from its column.
 *
 * @param <T> the type of the field
 */
public interface DatabaseSerializer<T> {

    /**
     * @return the SQL type of the column, e.g. "VARCHAR(255)"
     */
    String getColumnType();

    /**
     * @return the value bound to a statement for this field value
     */
    Object serialize(T value);

    /**
     * @return the field value read from the column of the current row
     */
    T deserialize(ResultSet resultSet, String column) throws SQLException;
}
