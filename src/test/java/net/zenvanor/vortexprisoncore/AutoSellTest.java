package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 8: AutoSell. */
class AutoSellTest extends ServerTest {

    @Test
    void chosenItemsAreSoldWhenMinedOrPickedUp() throws Exception {
        run("join AsA", "perm AsA vortexprisoncore.autosell", "give AsA COBBLESTONE 5", "give AsA COAL 3");
        assertTrue(run("cmd AsA autosell").contains("permission"), "no tier, no menu");
        run("perm AsA vortexprisoncore.autosell.tier.2", "cmd AsA autosell");
        // 18 slots open, so the hotbar is raw 45-53: COBBLESTONE 46, COAL 47; a second click adds nothing
        run("click AsA 46", "click AsA 47", "click AsA 47", "click AsA 1");
        String open = run("show AsA").split("Open inventory")[1];
        assertTrue(open.startsWith(" \"AutoSell (Tier 2)\" (18 slots):\n  0: 1x COBBLESTONE\nBoss"), open);
        Object before = query("SELECT LENGTH(auto_sell_items) FROM vpc_player_data WHERE name = 'AsA'");
        run("close AsA", "wait 10");
        assertTrue(((Number) query("SELECT LENGTH(auto_sell_items) FROM vpc_player_data WHERE name = 'AsA'")).longValue()
                > ((Number) before).longValue(), "closing saves the chosen items");

        assertTrue(run("cmd AsA autosell on").contains("AutoSell is now on"));
        run("setblock 4 64 4 STONE", "break AsA 4 64 4", "pickup AsA COBBLESTONE 2", "pickup AsA COAL 2", "wait 10");
        String out = run("cmd AsA money", "show AsA");
        // 3 COBBLESTONE at 0.5 sold, COAL (removed from the list) kept
        assertTrue(out.contains("Balance: $201.50"), out);
        assertTrue(out.contains("1: 5x COBBLESTONE") && out.contains("2: 5x COAL"), out);

        run("cmd AsA autosell off", "pickup AsA COBBLESTONE 2", "wait 10");
        out = run("cmd AsA money", "show AsA");
        assertTrue(out.contains("Balance: $201.50") && out.contains("1: 7x COBBLESTONE"), out);
        assertFalse(out.contains("Exception"), out);
        run("quit AsA");
    }
}
