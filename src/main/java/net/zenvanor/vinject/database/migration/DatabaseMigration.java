/*
 * Defines a one-method contract for running a database migration step.
 */
package net.zenvanor.vinject.database.migration;

public interface DatabaseMigration {

    /**
     * Takes no arguments and returns nothing, so each implementation must hold whatever state it
     * needs.
     */
    void onMigration();

}
