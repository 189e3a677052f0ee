/*
 * Tests that a first join creates the player's database rows and pickaxe and that state survives a
 * quit and rejoin. The test builds up rank, balances, toggles, enchants and autosell items, then
 * quits and rejoins. It compares what comes back through commands, placeholders and the plug-in's
 * managers reached by reflection.
 */
package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** A first join creates the rows and hands the pickaxe; quitting saves; a rejoin brings the player back. */
class PlayerDataTest extends ServerTest {

    @Test
    void firstJoinCreatesRowsAndRejoinBringsBackWhatWasSaved() throws Exception {
        String out = run("op PdA", "join PdA", "wait 10");
        assertTrue(out.contains("[PdA] Welcome to the prison!") && out.contains("Gave 100 Money to PdA"), out);
        String uuid = Bukkit.getPlayer("PdA").getUniqueId().toString();
        assertTrue(run("show PdA").contains("0: 1x STONE_PICKAXE \"PdA's Pickaxe (0 blocks mined)\" unbreakable data: "
                + "{vortexprisoncore:pickaxe_owner=" + uuid));
        // Each of the three tables holds exactly one row for the player.
        for (String table : new String[]{"player_data", "player_pickaxes", "economy"})
            assertEquals(1L, ((Number) query("SELECT COUNT(*) FROM vpc_" + table + " WHERE uuid = '" + uuid + "'")).longValue(), table);
        // The stored balances after the first join: 200 money and no tokens.
        assertEquals("200.00 0.00", query("SELECT CONCAT(money, ' ', token) FROM vpc_economy WHERE uuid = '" + uuid + "'"));

        // 10 stone: collection STONE level 1, efficiency and experience unlocked; rank B; a balance with cents;
        // autosell items: the cobblestone, the pickaxe with two custom enchants (over 255 bytes serialized), a throwaway
        // pickaxe and a backpack (together more than one read of the stored data gives)
        for (int i = 0; i < 10; i++) run("setblock 2 64 2 STONE", "break PdA 2 64 2");
        run("console tokens give PdA 10", "console money give PdA 0.5", "cmd PdA rankup", "cmd PdA autosell on",
                "cmd PdA prisonenchant smelt 1", "cmd PdA prisonenchant double_drop 1", "cmd PdA throwawaypickaxe give PdA basic",
                "cmd PdA backpack give PdA small", "cmd PdA autoblock on", "cmd PdA autosell", "click PdA 82", "click PdA 81",
                "click PdA 83", "click PdA 84", "close PdA", "wait 10");
        String balances = run("cmd PdA money", "cmd PdA tokens");
        // 200 at join, plus 50 from the collection level, plus 0.5 given, minus the 100 rankup
        // cost gives $150.50.
        assertTrue(balances.contains("$150.50"), balances);
        // Quitting saves the player's data, and the join reloads it from the database.
        run("quit PdA", "wait 10", "join PdA");

        // The balances after the rejoin must match, to the cent, the output captured before the
        // quit.
        assertEquals(balances, run("cmd PdA money", "cmd PdA tokens"));
        assertTrue(run("cmd PdA papi parse PdA %vortexprisoncore_rank% %vortexprisoncore_collections_total%").contains("[PdA] B 10"));
        Player player = Bukkit.getPlayer("PdA");
        assertEquals(true, get(api("getAutoBlockManager"), "isAutoBlockEnabled", player));
        assertEquals(true, call(get(api("getAutoSellManager"), "getAutoSellData", player), "isAutoSellEnabled"));
        assertEquals(1, call(get(api("getEnchantManager"), "getUnlockedEnchants", player), "getEnchantLevel", "efficiency"));
        // Keeps the text after the 54-slot autosell menu's header, so only the chosen items are
        // searched.
        String chosen = run("cmd PdA autosell", "show PdA").split("\\(54 slots\\):")[1];
        assertTrue(chosen.contains("1x COBBLESTONE") && chosen.contains("1x STONE_PICKAXE \"PdA's Pickaxe (10 blocks mined)\" lore: Double Drop I | Smelt I")
                && chosen.contains("1x GOLDEN_PICKAXE \"Throwaway Pickaxe\"") && chosen.contains("1x CHEST \"Small Backpack\""), chosen);
        run("close PdA", "quit PdA");
    }

    /**
     * Looks the method up by its Player parameter type and invokes it on the target.
     */
    private static Object get(Object target, String name, Player player) throws Exception {
        return target.getClass().getMethod(name, Player.class).invoke(target, player);
    }
}
