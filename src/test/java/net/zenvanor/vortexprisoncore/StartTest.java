/*
 * Checks a fresh start: the plug-in's config files exist, its migrations ran, and the boosters
 * table was created. Each listed command is known and runs without an exception, and the rank
 * placeholder resolves.
 */
package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Start, configs, tables, commands, placeholder expansion. */
class StartTest extends ServerTest {

    @Test
    void startWritesConfigsCreatesTablesAndAnswersCommands() throws Exception {
        for (String file : new String[]{"lang.yml", "Economy/config.yml", "Mines/config.yml", "Vouchers/config.yml"})
            assertTrue(new File("plugins/VortexPrisonCore/" + file).exists(), file);
        // Two migrations are recorded in vpc_migrations.
        assertEquals(2L, ((Number) query("SELECT COUNT(*) FROM vpc_migrations")).longValue());
        assertEquals(1L, ((Number) query("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = '"
                + DATABASE + "' AND TABLE_NAME = 'vpc_boosters'")).longValue());
        String out = run("op Admin", "join Admin");
        // Each command runs for an opped player; the output must name neither an unknown command
        // nor an exception.
        for (String command : new String[]{"vpc", "autoblock", "autosell on", "backpack", "bombs", "booster", "mine",
                "throwawaypickaxe", "rankup", "prisonenchant", "money", "tokens"}) {
            out = run("cmd Admin " + command);
            assertFalse(out.contains("Unknown command"), command + ": " + out);
            assertFalse(out.contains("Exception"), command + ": " + out);
        }
        // A player who has just joined starts at rank A.
        assertTrue(run("cmd Admin papi parse Admin %vortexprisoncore_rank%").contains("[Admin] A"));
        run("quit Admin");
    }
}
