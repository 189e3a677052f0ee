package net.zenvanor.vortexprisoncore.core.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A schema change, run once; the versions done are recorded in the migrations table.
 */
public abstract class DataMigration {

    private final int version;

    protected DataMigration(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public abstract void migrate(Connection connection, String tablePrefix) throws SQLException;
}
