/*
 * Builds MariaDB SQL fragments: names are quoted with backticks, the statement prefixes are put
 * together from them, and SQL passes through unchanged.
 */
package net.zenvanor.vinject.database.formatter;

/**
 * {@link SchemaFormatter} of MariaDB: names quoted with backticks.
 */
public class MariaDbSchemaFormatter implements SchemaFormatter {

    @Override
    public String formatTableName(String name) {
        // A backtick in the name is doubled so it stays inside the quotes: a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

    @Override
    public String formatColumnName(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    @Override
    public String formatColumnDefinition(String columnName, String columnDef) {
        return formatColumnName(columnName) + " " + columnDef;
    }

    @Override
    public String convertSqlSyntax(String sql) {
        return sql;
    }

    @Override
    public String formatAlterTablePrefix(String tableName) {
        return "ALTER TABLE " + formatTableName(tableName) + " ";
    }

    @Override
    public String formatCreateTablePrefix(String tableName) {
        // IF NOT EXISTS lets the statement run again on a table that already exists.
        return "CREATE TABLE IF NOT EXISTS " + formatTableName(tableName) + " ";
    }

    @Override
    public boolean supportsCombinedAlterStatements() {
        return true;
    }
}
