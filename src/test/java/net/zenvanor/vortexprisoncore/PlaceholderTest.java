/*
 * Tests the vortexprisoncore placeholders and the MiniMessage placeholder helper. The papi helper
 * joins the names into one /papi parse command for player PhA and returns the line PhA receives.
 * The first test reads ranks, economy, pickaxe and mine values; the second covers parsing without
 * a player and tag replacement.
 */
package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** The %vortexprisoncore_...% placeholders through /papi parse. */
class PlaceholderTest extends ServerTest {

    @Test
    void placeholdersShowRankCollectionsPickaxeEconomyAndMine() throws Exception {
        run("join PhA", "console money set PhA 1234.5");
        // A fresh player is at rank A with B next, costing 100 money and 5 tokens; mine A is
        // 5x5x5, 125 blocks; 1234.5 shows as 1234.50, or 1,234 formatted.
        assertEquals("A B 100 5 0 true 1 1234.50 1,234 0.00 125", papi("rank", "next_rank", "rankup_cost_money", "rankup_cost_token",
                "collections_total", "is_pickaxe", "pickaxe_tier", "economy_money", "economy_money_formatted", "economy_token",
                "mine_A_blocks_total"));
        long broken = Long.parseLong(papi("mine_A_blocks_broken"));
        run("setblock 2 64 2 STONE", "break PhA 2 64 2");
        // One break adds one to mine A's count and makes the player's collection total 1.
        assertEquals((broken + 1) + " 1", papi("mine_A_blocks_broken", "collections_total_formatted"));
        long refill = Long.parseLong(papi("mine_A_refill_time"));
        // The refill time is in seconds and is expected to be at most 300.
        assertTrue(refill > 0 && refill <= 300, "" + refill);
        assertTrue(papi("mine_A_refill_time_formatted").matches("(\\d+m )?\\d+s"));

        run("hold PhA 8");
        // Slot 8 holds no pickaxe, so the tier is -1; an unknown mine and an unknown currency give
        // their fallback texts.
        assertEquals("false -1 Mine Nope not found N/A", papi("is_pickaxe", "pickaxe_tier", "mine_Nope_blocks_total", "economy_gems"));
        // The rank is passed as a char; Z has no next rank, so next rank and both costs show Max.
        call(api("getRankManager"), "setPlayerRank", Bukkit.getPlayer("PhA").getUniqueId(), 'Z');
        assertEquals("Z Max Max Max", papi("rank", "next_rank", "rankup_cost_money", "rankup_cost_token"));
        run("quit PhA");
    }

    @Test
    void placeholdersWithoutPlayerMineIdsWithUnderscoresAndMiniMessagePlaceholders() throws Exception {
        // Corners 60 and 61 on x only make a 2-block mine whose id contains an underscore, which
        // the mine placeholder must still parse.
        run("op PhB", "join PhB", "cmd PhB mine selector", "hold PhB 1", "left PhB 60 60 60", "right PhB 61 60 60", "cmd PhB mine create Ph_M");
        // without a player only the player's placeholders stay unresolved, as do unknown ones
        assertEquals("2 %vortexprisoncore_mine_A% %vortexprisoncore_rank%", PlaceholderAPI.setPlaceholders(null,
                "%vortexprisoncore_mine_Ph_M_blocks_total% %vortexprisoncore_mine_A% %vortexprisoncore_rank%"));
        run("quit PhB");

        // the given placeholders are replaced; other tags, a lone > and an unclosed < stay
        ClassLoader loader = api("getMineManager").getClass().getClassLoader();
        Class<?> type = loader.loadClass("net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder");
        Object[] placeholders = (Object[]) Array.newInstance(type, 1);
        placeholders[0] = type.getConstructors()[0].newInstance("player", "PhB");
        // Only <player> is replaced; <red>, the lone > and the unclosed <b stay as written.
        assertEquals("<red>Hi PhB > <b", loader.loadClass("net.zenvanor.vortexprisoncore.utils.PlaceholderUtils")
                .getMethod("setPlaceholders", String.class, placeholders.getClass()).invoke(null, "<red>Hi <player> > <b", placeholders));
    }

    /** The placeholders, parsed for PhA and separated by spaces. */
    private static String papi(String... names) {
        // For names rank and next_rank this gives "=%vortexprisoncore_rank%
        // %vortexprisoncore_next_rank%"; the = marks where the parsed text starts.
        String text = "=%vortexprisoncore_" + String.join("% %vortexprisoncore_", names) + "%";
        // Keeps the rest of the line after "[PhA] =", so only the parsed values, separated by
        // spaces, are returned.
        return run("cmd PhA papi parse PhA " + text).replaceFirst("(?s)^.*\\[PhA] =([^\n]*).*$", "$1");
    }
}
