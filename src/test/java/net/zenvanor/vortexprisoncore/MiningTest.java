/*
 * Tests mining in mine A as a player: drops, experience, tokens, treasure and block counts.
 * Pickaxe ownership, the daily treasure limit, collection rewards and token ranges are also
 * covered. Each test joins its own player, breaks blocks that it sets itself, and reads results
 * from console output, the database or plug-in objects reached by reflection.
 */
package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/** Mining in mine A with one's own pickaxe. */
class MiningTest extends ServerTest {

    @Test
    void miningGivesDropsExperienceTokensTreasureAndCountsTheBlock() throws Exception {
        run("join MiA", "wait 10");
        // The mine's broken-block count before the break, so the test can check that exactly one
        // more block is counted.
        long broken = brokenBlocks();
        // another plug-in handing the drops back through setItems keeps them
        Listener listener = new Listener() {
            @EventHandler
            public void on(Event event) throws Exception {
                // Hands the same items back through setItems, so the test checks that a listener
                // doing this leaves the drops intact.
                if (event.getClass().getSimpleName().equals("InventoryItemAddEvent")) call(event, "setItems", call(event, "getItems"));
            }
        };
        Bukkit.getPluginManager().registerEvents(listener, Bukkit.getPluginManager().getPlugin("VortexPrisonCore"));
        // The block is set to coal ore just before the break, so the drop (COAL) and token range
        // do not depend on the mine's random fill.
        String out = run("setblock 1 64 1 COAL_ORE", "break MiA 1 64 1", "wait 10");
        Bukkit.getPluginManager().unregisterEvents(listener);
        assertTrue(out.contains("[MiA] Treasure! +5 tokens"), out);
        String show = run("show MiA");
        // The pickaxe's name carries its own count of mined blocks, here 1, and the coal drop
        // lands in inventory slot 1.
        assertTrue(show.contains("level 0 (14% to the next)") && show.contains("\"MiA's Pickaxe (1 blocks mined)\"")
                && show.contains("1: 1x COAL"), show);
        // The drop went to the inventory, not onto the ground as an item entity.
        assertFalse(run("block 1 64 1").contains("item"));
        assertEquals(broken + 1, brokenBlocks());
        assertTrue(run("cmd MiA tokens").matches("(?s).*Tokens: [678]\\.00.*")); // 5 of the treasure, 1-3 for coal ore

        // Only bombs may be placed in a mine
        out = run("give MiA STONE", "hold MiA 2", "setblock 1 64 1 AIR", "place MiA 1 64 1");
        // Both the plug-in's message and the cancelled placement must appear.
        assertTrue(out.contains("Only bombs can be placed in a mine.") && out.contains("cancelled"), out);

        // Another pickaxe's blocks are not counted on one's own, also when that is in a backpack
        run("give MiA IRON_PICKAXE", "hold MiA 3", "setblock 1 64 1 STONE", "break MiA 1 64 1", "wait 5");
        assertTrue(run("show MiA").contains("(1 blocks mined)"));
        // Takes a small backpack, opens it from slot 5 and shift-clicks slot 54, so the player's
        // own pickaxe goes into the backpack; the iron pickaxe is then held again.
        run("console backpack give MiA small", "hold MiA 5", "use MiA", "click MiA 54 shift", "close MiA", "hold MiA 3");
        out = run("setblock 1 64 1 STONE", "break MiA 1 64 1", "wait 5", "show MiA");
        // Slot 4 now holds both cobblestones, the own pickaxe has left slot 0, and no exception
        // was printed.
        assertTrue(!out.contains("Exception") && out.contains("4: 2x COBBLESTONE") && !out.contains("0: 1x STONE_PICKAXE"), out);
        run("quit MiA");
    }

    @Test
    void dailyTreasureStopsAtItsLimitAndResetsOnALaterDay() throws Exception {
        run("join MiB", "wait 10");
        String out = "";
        // Four breaks of the same block; the limit is expected to allow three treasures.
        for (int i = 0; i < 4; i++) out += run("setblock 3 64 3 STONE", "break MiB 3 64 3", "wait 5");
        // With a limit of -1, split keeps trailing empty pieces, so the number of pieces minus one
        // is the number of Treasure! matches.
        assertEquals(3, out.split("Treasure!", -1).length - 1, out);
        String uuid = Bukkit.getPlayer("MiB").getUniqueId().toString();
        run("quit MiB", "wait 10");
        // Moves the stored time back by 86,400,000 ms, one day, while the player is offline, so
        // the limit counts as from an earlier day on rejoin.
        query("UPDATE vpc_treasure_cooldowns SET time = time - 86400000 WHERE player = '" + uuid + "'");
        out = run("join MiB", "wait 5", "setblock 3 64 3 STONE", "break MiB 3 64 3", "wait 5");
        assertTrue(out.contains("[MiB] Treasure! +5 tokens"), out);
        run("quit MiB");
    }

    @Test
    void collectionLevelUpSendsItsMessageAndGivesItsRewards() throws Exception {
        String out = run("join MiC", "wait 10");
        // Ten stone breaks reach level 1 of the stone collection.
        for (int i = 0; i < 10; i++) out += run("setblock 3 62 3 STONE", "break MiC 3 62 3");
        out += run("wait 5");
        assertTrue(out.contains("[MiC] [Prison] Stone collection reached level 1!\n[MiC] - 50 money")
                && out.contains("Gave 50 Money to MiC") && out.contains("Unlocked Experience I"), out);
        // Level 1 unlocks the efficiency enchant, stored in the pickaxe row as efficiency:1.
        assertTrue(query("SELECT enchants_unlocked FROM vpc_player_pickaxes WHERE uuid = '"
                + Bukkit.getPlayer("MiC").getUniqueId() + "'").toString().contains("efficiency:1"));
        // 200 after the first join, as PlayerDataTest checks for its own player, plus the 50
        // reward gives $250.00.
        assertTrue(run("cmd MiC money").contains("$250.00"));
        run("quit MiC");
    }

    @Test
    void tokenRangesGiveMinToMax() throws Exception {
        // STONE "1-2:100": 1 or 2 tokens a block, 2 to 4 for two
        Object stone = ((List<?>) call(call(api("getTokenManager"), "getMineEntry", "A"), "getEntries", "STONE")).get(0);
        // 200 rolls each make every value in the small ranges very likely to be seen at least
        // once.
        Set<Object> rolls = new HashSet<>(), batches = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            rolls.add(call(stone, "roll"));
            batches.add(call(stone, "rollBatch", 2));
        }
        assertEquals(Set.of(1, 2), rolls);
        assertEquals(Set.of(2, 3, 4), batches);
    }

    private static long brokenBlocks() throws Exception {
        // Mine A's broken-block count, read through the API; getBrokenBlocks returns a Long.
        return (Long) call(call(api("getMineManager"), "getMine", "A"), "getBrokenBlocks");
    }
}
