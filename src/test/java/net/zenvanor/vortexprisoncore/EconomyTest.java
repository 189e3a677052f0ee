/*
 * Covers the /vpc command: its usage, a reload that picks up a changed bombs config, and the
 * Essentials balance import. It also covers the money and tokens commands for players without and
 * with op, and /rankup costs, rewards and the last rank. Config files that a test changes are
 * restored in `finally` blocks, with a reload or restart, so later tests see the shipped settings.
 */
package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** /vpc, the economy commands and /rankup. */
class EconomyTest extends ServerTest {

    @Test
    void vpcShowsUsageReloadsConfigsAndImportsEssentials() throws Exception {
        run("op EcA", "join EcA");
        assertTrue(run("cmd EcA vpc").contains("[EcA] [Prison] Usage: /vpc reload"));
        Path bombs = Path.of("plugins/VortexPrisonCore/Bombs/config.yml");
        String original = Files.readString(bombs);
        try {
            // The renamed bomb only shows up if the reload really read the file again.
            Files.writeString(bombs, original.replace("Small Bomb", "Reloaded Bomb"));
            assertTrue(run("cmd EcA vpc reload").contains("Configs and modules reloaded!"));
            assertTrue(run("console bombs give EcA small", "show EcA").contains("1x TNT \"Reloaded Bomb\""));
        } finally {
            Files.writeString(bombs, original);
            run("console vpc reload");
        }

        Path dir = Files.createDirectories(Path.of("plugins/Essentials/userdata"));
        String ghost = UUID.nameUUIDFromBytes("EcGhost".getBytes()).toString();
        // Essentials keeps money as a quoted string in a file named after the player's UUID.
        Files.writeString(dir.resolve(Bukkit.getPlayer("EcA").getUniqueId() + ".yml"), "money: '1234.5'\nlastAccountName: EcA\n");
        // This player never joined, so the import has to create their row, taking the name from
        // lastAccountName.
        Files.writeString(dir.resolve(ghost + ".yml"), "money: '77.25'\nlastAccountName: EcGhost\n");
        try {
            run("console vpc economy import essentials", "wait 20");
            assertTrue(run("cmd EcA money").contains("$1234.50"));
            assertEquals("EcGhost 77.25", query("SELECT CONCAT(name, ' ', money) FROM vpc_player_data JOIN vpc_economy USING (uuid)"
                    + " WHERE uuid = '" + ghost + "'"));
        } finally {
            // The userdata files are deleted so a later import does not find them again.
            for (Path file : Files.list(dir).toList()) Files.delete(file);
        }
        run("quit EcA");
    }

    @Test
    void economyCommandsShowPayAndAdministerBalances() {
        run("join EcB", "join EcC");
        assertTrue(run("cmd EcB money").contains("[EcB] [Prison] Balance: $200.00"));
        assertTrue(run("cmd EcB tokens pay EcC 1").contains("Paying is turned off for this currency."));
        assertTrue(run("cmd EcB money pay EcC abc").contains("That is not a valid number."));
        assertTrue(run("cmd EcB money pay EcC -5").contains("The amount can't be less than zero."));
        // 200.01 is one cent above the 200 starting balance.
        assertTrue(run("cmd EcB money pay EcC 200.01").contains("You don't have enough to pay that."));
        String out = run("cmd EcB money pay EcC 50.5");
        // 200 − 50.5 leaves the $149.50 checked next.
        assertTrue(out.contains("[EcB] [Prison] You sent $50.5 to EcC.") && out.contains("[EcC] [Prison] You received $50.5 from EcB."), out);
        assertTrue(run("cmd EcB money").contains("$149.50"));
        run("cmd EcB money give EcC 5", "cmd EcB money set EcC 1");
        // Without op, give and set change nothing, so EcC has 200 + 50.5 = 250.50.
        assertTrue(run("cmd EcB money balance EcC").contains("[EcB] [Prison] EcC's Money: 250.50"));

        run("op EcB");
        // 250.50 + 9.5 = 260.00, so taking 260.01 is refused and taking 60 leaves 200.00.
        assertTrue(run("cmd EcB money give EcC 9.5").contains("Gave 9.5 Money to EcC."));
        assertTrue(run("cmd EcB money take EcC 260.01").contains("That player doesn't have that much."));
        assertTrue(run("cmd EcB money take EcC 60").contains("Took 60 Money from EcC."));
        assertTrue(run("cmd EcB money balance EcC").contains("EcC's Money: 200.00"));
        assertTrue(run("cmd EcB tokens set EcC -1").contains("The amount can't be less than zero."));
        run("cmd EcB tokens set EcC 42");
        assertTrue(run("cmd EcC tokens").contains("[EcC] [Prison] Tokens: 42.00"));
        run("quit EcB", "quit EcC");
    }

    @Test
    void rankupTakesTheCostsRunsTheCommandsAndStopsAtTheLastRank() throws Exception {
        run("join EcD");
        // With 200 money and no tokens, the token check fails first.
        assertTrue(run("cmd EcD rankup").contains("You don't have enough tokens."));
        assertTrue(run("console money set EcD 99.99", "console tokens set EcD 5", "cmd EcD rankup").contains("You don't have enough money."));
        // 150 − 100 leaves $50.00, so rank B costs 100 money and 5 tokens, and its command gives 1
        // token back.
        String out = run("console money set EcD 150", "cmd EcD rankup");
        assertTrue(out.contains("[EcD] You ranked up to B!") && out.contains("Gave 1 Tokens to EcD."), out);
        out = run("cmd EcD money", "cmd EcD tokens", "cmd EcD papi parse EcD %vortexprisoncore_rank%");
        assertTrue(out.contains("$50.00") && out.contains("Tokens: 1.00") && out.contains("[EcD] B"), out);

        call(api("getRankManager"), "setPlayerRank", Bukkit.getPlayer("EcD").getUniqueId(), 'Y');
        // 70000 − 62500 leaves $7500.00, and 125 tokens go to 0 before the 1 token given back.
        assertTrue(run("console money set EcD 70000", "console tokens set EcD 125", "cmd EcD rankup").contains("You ranked up to Z!"));
        assertTrue(run("cmd EcD rankup").contains("You are already at the last rank."));
        out = run("cmd EcD money", "cmd EcD tokens");
        assertTrue(out.contains("$7500.00") && out.contains("Tokens: 1.00"), out);

        // a rank list ending before Z ends there too
        Path ranks = Path.of("plugins/VortexPrisonCore/Rank/config.yml");
        String original = Files.readString(ranks);
        // The file is cut just before the "  C:" entry, so B becomes the last rank.
        Files.writeString(ranks, original.substring(0, original.indexOf("\n  C:") + 1));
        try {
            restart();
            run("join EcD");
            call(api("getRankManager"), "setPlayerRank", Bukkit.getPlayer("EcD").getUniqueId(), 'B');
            out = run("cmd EcD rankup", "cmd EcD papi parse EcD %vortexprisoncore_rankup_cost_money%");
            // With no next rank, the cost placeholder shows "Max".
            assertTrue(out.contains("You are already at the last rank.") && out.contains("[EcD] Max"), out);
        } finally {
            Files.writeString(ranks, original);
            restart();
        }
    }
}
