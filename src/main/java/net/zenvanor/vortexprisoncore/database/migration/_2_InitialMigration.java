/*
 * Reshapes the collections table with raw MySQL statements. It drops collected and then renames
 * collected_total to collected, so the lifetime total stays under the old name.
 */
package net.zenvanor.vortexprisoncore.database.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.zenvanor.vortexprisoncore.core.database.DataMigration;

public class _2_InitialMigration extends DataMigration {

    public _2_InitialMigration() {
        super(2);
    }

    @Override
    public void migrate(Connection connection, String tablePrefix) throws SQLException {

        // The drop has to come first, because a rename to collected fails while a column with that
        // name still exists.
        try (PreparedStatement preparedStatement = connection.prepareStatement("ALTER TABLE " + tablePrefix + "collections DROP COLUMN collected;")) {
            preparedStatement.execute();
        }

        // CHANGE COLUMN restates the full definition, so INT, NOT NULL and the default of 0 are
        // given again. collected_total must still exist for this to run.
        try (PreparedStatement preparedStatement = connection.prepareStatement("ALTER TABLE " + tablePrefix + "collections CHANGE COLUMN collected_total collected INT NOT NULL DEFAULT 0;")) {
            preparedStatement.execute();
        }

    }
}
