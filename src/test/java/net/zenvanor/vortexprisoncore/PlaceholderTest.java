package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** Job 16: the %vortexprisoncore_...% placeholders through /papi parse. */
class PlaceholderTest extends ServerTest {

    @Test
    void placeholdersShowRankCollectionsPickaxeEconomyAndMine() throws Exception {
        run("join PhA", "console money set PhA 1234.5");
        assertEquals("A B 100 5 0 true 1 1234.50 1,234 0.00 125", papi("rank", "next_rank", "rankup_cost_money", "rankup_cost_token",
                "collections_total", "is_pickaxe", "pickaxe_tier", "economy_money", "economy_money_formatted", "economy_token",
                "mine_A_blocks_total"));
        long broken = Long.parseLong(papi("mine_A_blocks_broken"));
        run("setblock 2 64 2 STONE", "break PhA 2 64 2");
        assertEquals((broken + 1) + " 1", papi("mine_A_blocks_broken", "collections_total_formatted"));
        long refill = Long.parseLong(papi("mine_A_refill_time"));
        assertTrue(refill > 0 && refill <= 300, "" + refill);
        assertTrue(papi("mine_A_refill_time_formatted").matches("(\\d+m )?\\d+s"));

        run("hold PhA 8");
        assertEquals("false -1 Mine Nope not found N/A", papi("is_pickaxe", "pickaxe_tier", "mine_Nope_blocks_total", "economy_gems"));
        call(api("getRankManager"), "setPlayerRank", Bukkit.getPlayer("PhA").getUniqueId(), 'Z');
        assertEquals("Z Max Max Max", papi("rank", "next_rank", "rankup_cost_money", "rankup_cost_token"));
        run("quit PhA");
    }

    /** The placeholders, parsed for PhA and separated by spaces. */
    private static String papi(String... names) {
        String text = "=%vortexprisoncore_" + String.join("% %vortexprisoncore_", names) + "%";
        return run("cmd PhA papi parse PhA " + text).replaceFirst("(?s)^.*\\[PhA] =([^\n]*).*$", "$1");
    }
}
