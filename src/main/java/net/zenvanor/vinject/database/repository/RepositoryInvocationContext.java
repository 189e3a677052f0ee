/*
 * Maps the @Column fields of one entity class to a table and runs its SQL: the constructor
 * collects the columns and primary keys, looks up the entity's optional tracking methods and
 * creates or extends the table at once. Repository handlers then build WHERE text with where(List)
 * and pass serialized values to select, count, delete, query or save, each of which opens a
 * connection through the Database, converts its SQL with the SchemaFormatter and binds parameters
 * in order. Rows read back become new entities that are then marked clean.
 */
package net.zenvanor.vinject.database.repository;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.zenvanor.vinject.annotation.database.Column;
import net.zenvanor.vinject.annotation.database.Entity;
import net.zenvanor.vinject.database.Database;
import net.zenvanor.vinject.database.formatter.SchemaFormatter;
import net.zenvanor.vinject.database.serializer.ValueSerializer;

/**
 * The table of an {@link Entity} class: its columns, and the statements the repository methods run on it.
 * The table is created, and missing columns added, when the context is made.
 *
 * @param <T>  the entity type
 * @param <ID> the primary key type
 */
public class RepositoryInvocationContext<T, ID> {

    private final Class<T> entityClass;
    private final Database database;
    private final SchemaFormatter formatter;
    private final String tableName;
    /**
     * Both lists follow the order getDeclaredFields gives; a primary key column sits in both, and
     * only fields declared on the entity class itself are included.
     */
    private final List<SerializedFieldInfo> columns = new ArrayList<>();
    private final List<SerializedFieldInfo> primaryKeys = new ArrayList<>();
    /**
     * Null when the entity has no such public method; invoke then answers null, so every null
     * field counts as unchanged and marking clean does nothing.
     */
    private final Method isFieldModified;
    private final Method markClean;

    public RepositoryInvocationContext(Class<T> entityClass, Database database, SchemaFormatter formatter) {
        this.entityClass = entityClass;
        this.database = database;
        this.formatter = formatter;
        // E.g. prefix vp_ and table users give vp_users; this raw name is what information_schema
        // is queried with, while statements use the formatted one from table().
        this.tableName = Database.getTablePrefix() + entityClass.getAnnotation(Entity.class).table();
        for (Field field : entityClass.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null)
                continue;
            // Needed so that save can read, and read can write, private fields.
            field.setAccessible(true);
            SerializedFieldInfo info = new SerializedFieldInfo(field, ValueSerializer.of(field.getType()),
                    column.name().isEmpty() ? field.getName() : column.name(), false);
            columns.add(info);
            if (column.primaryKey())
                primaryKeys.add(info);
        }
        this.isFieldModified = method("isFieldModified", String.class);
        this.markClean = method("__vinject_markClean");
        // Runs last, since it needs columns and primaryKeys filled.
        prepareTable();
    }

    /**
     * @return the column of the field with this name (case ignored)
     */
    public SerializedFieldInfo column(String fieldName) {
        // Matches the Java field name, not the column name, so a field rank mapped to player_rank
        // is found as rank or RANK.
        return columns.stream().filter(column -> column.originalField().getName().equalsIgnoreCase(fieldName)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No column for " + fieldName + " in " + entityClass.getName()));
    }

    public SerializedFieldInfo idColumn() {
        // The first primary key in declaration order; for a composite key the rest are only in
        // getPrimaryKeys.
        return primaryKeys.get(0);
    }

    public List<SerializedFieldInfo> getPrimaryKeys() {
        return primaryKeys;
    }

    /**
     * @return "`a` = ? AND `b` = ?" for the given columns
     */
    public String where(List<SerializedFieldInfo> whereColumns) {
        return whereColumns.stream().map(column -> formatter.formatColumnName(column.baseColumnName()) + " = ?")
                .collect(Collectors.joining(" AND "));
    }

    public Object value(SerializedFieldInfo column, Object fieldValue) {
        return column.getSerializer().serialize(fieldValue);
    }

    public Object fieldValue(SerializedFieldInfo column, Object entity) {
        try {
            return column.originalField().get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<T> select(String where, Object... params) {
        return database.connect(connection -> {
            // A null where selects every row, since where(String) then adds nothing.
            try (PreparedStatement statement = prepare(connection, "SELECT * FROM " + table() + where(where), params)) {
                ResultSet resultSet = statement.executeQuery();
                List<T> entities = new ArrayList<>();
                while (resultSet.next())
                    entities.add(read(resultSet));
                return entities;
            }
        });
    }

    public long count(String where, Object... params) {
        return database.connect(connection -> {
            try (PreparedStatement statement = prepare(connection, "SELECT COUNT(*) FROM " + table() + where(where), params)) {
                ResultSet resultSet = statement.executeQuery();
                // COUNT(*) yields one row, so the result of next() is not checked.
                resultSet.next();
                return resultSet.getLong(1);
            }
        });
    }

    public int delete(String where, Object... params) {
        return database.connect(connection -> {
            try (PreparedStatement statement = prepare(connection, "DELETE FROM " + table() + where(where), params)) {
                return statement.executeUpdate();
            }
        });
    }

    /**
     * Runs a native statement: the first row of a query as the entity or as the type of its first column, else null.
     */
    public <R> R query(String sql, Class<R> type, Object... params) {
        return database.connect(connection -> {
            try (PreparedStatement statement = prepare(connection, sql, params)) {
                // execute() is false for an update count, so a native update answers null.
                if (!statement.execute())
                    return null;
                ResultSet resultSet = statement.getResultSet();
                if (!resultSet.next())
                    return null;
                // Only the exact entity class is read whole; any other type takes the first
                // column, converted by the driver.
                return type == entityClass ? type.cast(read(resultSet)) : resultSet.getObject(1, type);
            }
        });
    }

    /**
     * Inserts the entity, or updates its row when the primary key exists, and fills a generated id into it.
     * Columns whose field is null and unchanged are left out, so that they keep their default, and so is an auto-increment
     * id of 0 (a primitive one that has none yet), so that the database generates it.
     */
    public <S extends T> S save(S entity) {
        List<SerializedFieldInfo> saved = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        SerializedFieldInfo generated = null;
        for (SerializedFieldInfo column : columns) {
            Object value = fieldValue(column, entity);
            // An auto-increment column holding a number equal to 0 counts as a new id and is left
            // out, so the database assigns one.
            boolean newId = column.originalField().getAnnotation(Column.class).autoIncrement() && value instanceof Number id && id.longValue() == 0;
            // A non-null value is always saved; a null one only when the entity reports the field
            // modified, so an explicit set to null is written while an untouched null keeps the
            // column default.
            if (!newId && (value != null || Boolean.TRUE.equals(invoke(isFieldModified, entity, column.originalField().getName())))) {
                saved.add(column);
                params.add(value(column, value));
            } else if (column.originalField().getAnnotation(Column.class).autoIncrement()) {
                generated = column;
            }
        }
        String names = saved.stream().map(column -> formatter.formatColumnName(column.baseColumnName())).collect(Collectors.joining(", "));
        // With name and rank saved this gives INSERT INTO table (name, rank) VALUES (?, ?) ON
        // DUPLICATE KEY UPDATE name = VALUES(name), rank = VALUES(rank), names formatted;
        // repeat(1) yields one "?, " before the final "?".
        String sql = "INSERT INTO " + table() + " (" + names + ") VALUES (" + "?, ".repeat(saved.size() - 1) + "?)"
                + " ON DUPLICATE KEY UPDATE " + saved.stream().map(column -> formatter.formatColumnName(column.baseColumnName()))
                .map(name -> name + " = VALUES(" + name + ")").collect(Collectors.joining(", "));
        // An effectively final copy, as the lambda below can't capture generated.
        SerializedFieldInfo generatedColumn = generated;
        database.connect(connection -> {
            try (PreparedStatement statement = connection.prepareStatement(formatter.convertSqlSyntax(sql), Statement.RETURN_GENERATED_KEYS)) {
                bind(statement, params.toArray());
                statement.executeUpdate();
                ResultSet keys = statement.getGeneratedKeys();
                // A key is written back only when a column was left to the database and the driver
                // returned one; it is converted to the serializer's type.
                if (generatedColumn != null && keys.next())
                    generatedColumn.originalField().set(entity, keys.getObject(1, ((ValueSerializer) generatedColumn.serializer()).type()));
            }
        });
        // Marked clean after the write, so later saves treat its null fields as unchanged until
        // set again.
        invoke(markClean, entity);
        return entity;
    }

    private T read(ResultSet resultSet) throws SQLException {
        try {
            // Needs a no-argument constructor reachable by reflection; any reflective failure
            // becomes IllegalStateException.
            T entity = entityClass.getDeclaredConstructor().newInstance();
            for (SerializedFieldInfo column : columns) {
                Object value = column.getSerializer().deserialize(resultSet, column.baseColumnName());
                // A null column value is not written into a primitive field, which keeps its
                // constructed value.
                if (value != null || !column.originalField().getType().isPrimitive())
                    column.originalField().set(entity, value);
            }
            invoke(markClean, entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to read " + entityClass.getName(), e);
        }
    }

    private void prepareTable() {
        database.connect(connection -> {
            Set<String> existing = new HashSet<>();
            try (PreparedStatement statement = prepare(connection, "SELECT COLUMN_NAME FROM information_schema.COLUMNS"
                    + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?", tableName)) {
                ResultSet resultSet = statement.executeQuery();
                while (resultSet.next())
                    existing.add(resultSet.getString(1).toLowerCase());
            }
            List<String> missing = new ArrayList<>();
            for (SerializedFieldInfo column : columns) {
                if (existing.contains(column.baseColumnName().toLowerCase()))
                    continue;
                boolean autoIncrement = column.originalField().getAnnotation(Column.class).autoIncrement();
                // The serializer's column type, then NOT NULL for a primary key and AUTO_INCREMENT
                // where marked.
                missing.add(formatter.formatColumnDefinition(column.baseColumnName(), column.serializer().getColumnType()
                        + (primaryKeys.contains(column) ? " NOT NULL" : "") + (autoIncrement ? " AUTO_INCREMENT" : "")));
            }
            List<String> statements = new ArrayList<>();
            // No columns found means the table is absent, so it is created with every column and
            // the primary key; otherwise only missing columns are added, in one statement when the
            // formatter allows, else one ALTER each, and with none missing nothing runs.
            if (existing.isEmpty()) {
                statements.add(formatter.formatCreateTablePrefix(tableName) + "(" + String.join(", ", missing) + ", PRIMARY KEY ("
                        + primaryKeys.stream().map(key -> formatter.formatColumnName(key.baseColumnName())).collect(Collectors.joining(", ")) + "))");
            } else if (!missing.isEmpty() && formatter.supportsCombinedAlterStatements()) {
                statements.add(formatter.formatAlterTablePrefix(tableName) + "ADD COLUMN " + String.join(", ADD COLUMN ", missing));
            } else {
                missing.forEach(definition -> statements.add(formatter.formatAlterTablePrefix(tableName) + "ADD COLUMN " + definition));
            }
            for (String sql : statements) {
                try (PreparedStatement statement = prepare(connection, sql)) {
                    statement.execute();
                }
            }
        });
    }

    private String table() {
        return formatter.formatTableName(tableName);
    }

    private static String where(String where) {
        // Null means no filter; otherwise the clause gets a leading WHERE.
        return where == null ? "" : " WHERE " + where;
    }

    private PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(formatter.convertSqlSyntax(sql));
        bind(statement, params);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        // JDBC indexes start at 1; a null array binds nothing.
        for (int i = 0; params != null && i < params.length; i++)
            statement.setObject(i + 1, params[i]);
    }

    private Method method(String name, Class<?>... parameterTypes) {
        try {
            // getMethod finds only public methods, inherited ones included.
            return entityClass.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object invoke(Method method, Object entity, Object... args) {
        try {
            return method == null ? null : method.invoke(entity, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
