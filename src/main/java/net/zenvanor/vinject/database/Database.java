/*
 * Wraps one lazily opened JDBC Connection to a MariaDB URL built from host, port and database
 * name. connect checks or reopens the connection and hands it to a callback while holding the
 * object's lock, so callers on several threads take turns on the same connection; close drops it
 * so the next connect opens a new one.
 */
package net.zenvanor.vinject.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A MariaDB database reached through one connection, opened again when it was lost.
 */
public class Database {

    private static String tablePrefix;

    private final String url;
    private final String user;
    private final String password;
    private Connection connection;

    public Database(String host, int port, String database, String user, String password, String tablePrefix) {
        this.url = "jdbc:mariadb://" + host + ":" + port + "/" + database;
        this.user = user;
        this.password = password;
        // The prefix is static, so the last Database built sets it for every caller of
        // getTablePrefix.
        Database.tablePrefix = tablePrefix;
    }

    public static String getTablePrefix() {
        return tablePrefix;
    }

    /**
     * Runs the function with the connection; whatever it throws is rethrown unchecked.
     */
    public synchronized <T> T connect(ConnectionFunction<T> function) {
        try {
            // isValid waits at most two seconds; a closed or broken connection is replaced before
            // the callback runs.
            if (connection == null || !connection.isValid(2))
                connection = DriverManager.getConnection(url, user, password);
            return function.apply(connection);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Checked exceptions, such as an SQLException from the callback, are wrapped with
            // their message; unchecked ones pass through unchanged.
            throw new IllegalStateException("Database error: " + e.getMessage(), e);
        }
    }

    public void connect(ConnectionConsumer consumer) {
        connect(connection -> {
            consumer.accept(connection);
            return null;
        });
    }

    public synchronized void close() {
        try {
            if (connection != null)
                connection.close();
        } catch (SQLException ignored) {
        }
        connection = null;
    }

    @FunctionalInterface
    public interface ConnectionFunction<T> {
        T apply(Connection connection) throws Exception;
    }

    @FunctionalInterface
    public interface ConnectionConsumer {
        void accept(Connection connection) throws Exception;
    }
}
