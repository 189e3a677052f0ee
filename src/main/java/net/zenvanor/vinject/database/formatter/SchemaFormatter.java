package net.zenvanor.vinject.database.formatter;

/**
 * Interface for formatting SQL schema elements (table names, column names, types)
 * according to the specific database dialect.
 */
public interface SchemaFormatter {

    /**
     * Formats a table name.
     *
     * @param name the raw table name
     * @return the formatted table name
     */
    String formatTableName(String name);

    /**
     * Formats a column name.
     *
     * @param name the raw column name
     * @return the formatted column name
     */
    String formatColumnName(String name);

    /**
     * Formats a full column definition.
     *
     * @param columnName the raw column name
     * @param columnDef  the column definition (e.g. "VARCHAR(255) NOT NULL")
     * @return the formatted column definition
     */
    String formatColumnDefinition(String columnName, String columnDef);

    /**
     * Converts SQL syntax to be compatible with the database dialect.
     *
     * @param sql the SQL statement
     * @return the converted SQL statement
     */
    String convertSqlSyntax(String sql);

    /**
     * Returns the "ALTER TABLE" prefix.
     *
     * @param tableName the table name
     * @return the formatted prefix
     */
    String formatAlterTablePrefix(String tableName);

    /**
     * Returns the "CREATE TABLE" prefix.
     *
     * @param tableName the table name
     * @return the formatted prefix
     */
    String formatCreateTablePrefix(String tableName);

    /**
     * Indicates whether the database supports multiple ALTER statements in a single query.
     *
     * @return true if supported, false otherwise
     */
    boolean supportsCombinedAlterStatements();
}
