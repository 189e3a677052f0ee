/*
 * Checks boosters: their boss-bar lines and potion effects, and that personal boosters stay with
 * their owner. It then checks how the money multiplier reaches sell prices, that boosters end on
 * time, and that they survive a restart. ShopGUI+ events are fired directly, both to read the
 * boosted sell price and the unboosted buy price. The last part rewrites the booster config and
 * restarts to test the highest-booster-only mode.
 */
package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.brcdev.shopgui.event.ShopPreTransactionEvent;
import net.brcdev.shopgui.shop.ShopManager;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** Boosters. */
class BoosterTest extends ServerTest {

    @Test
    void boostersMultiplyKeepEffectsTickEndAndSurviveRestart() throws Exception {
        run("join BstA", "join BstB");
        run("console booster activate economy BstA 1m", "console booster activate speed -GLOBAL 3s", "wait 25");
        String out = run("show BstA");
        assertTrue(out.matches("(?s).*Personal 2x Money and Tokens - 5[89]s.*"), out);
        assertTrue(out.contains("Global Speed - ") && out.contains("SPEED"), out);
        // The "cancelled" output shows the plug-in blocks outside removal of the booster's effect.
        assertTrue(run("uneffect BstB SPEED").contains("cancelled"), "only the plug-in may remove a booster's effect");
        assertFalse(run("show BstB").contains("Money and Tokens"), "a personal booster is its owner's only");
        // another player's booster of the same kind is their own, not stacked onto BstA's
        out = run("console booster activate economy BstB 30s", "wait 5", "show BstA", "show BstB");
        // BstA's minute keeps counting down while BstB's booster starts at its own 30 seconds.
        assertTrue(out.matches("(?s).*Personal 2x Money and Tokens - 5[789]s.*BstB at.*Personal 2x Money and Tokens - (30|29)s.*"), out);

        // One STONE gives 1 or 2 tokens, doubled, and the first-block treasure "tokens give 5", which is not boosted
        run("setblock 3 64 3 STONE", "break BstA 3 64 3", "wait 10");
        // (1 or 2) tokens × 2, plus the unboosted 5, gives 7 or 9.
        assertTrue(run("cmd BstA tokens").matches("(?s).*Tokens: [79]\\.00.*"));
        // ShopGUI+ prices: 4 COBBLESTONE at 0.5 = 2.0, x2 personal, x3 with a global booster added
        run("hold BstA 1", "give BstA COBBLESTONE 3");
        assertTrue(run("cmd BstA sellhand").contains("for 4.0"));
        ShopPreTransactionEvent buy = new ShopPreTransactionEvent(ShopManager.ShopAction.BUY, Bukkit.getPlayer("BstA"), 2.0);
        // The event is fired on the main thread, and `get()` waits for it to finish before the
        // price is read.
        Bukkit.getScheduler().callSyncMethod(null, () -> {
            Bukkit.getPluginManager().callEvent(buy);
            return null;
        }).get();
        assertEquals(2.0, buy.getPrice(), "buying is not boosted");
        // The 2-second global booster only has to last until the sell right after it.
        run("console booster activate economy -GLOBAL 2s", "give BstA COBBLESTONE 4");
        assertTrue(run("cmd BstA sellhand").contains("for 6.0"));

        run("wait 80");
        out = run("show BstB");
        assertFalse(out.contains("Global") || out.contains("SPEED"), "ended boosters leave no bar or effect: " + out);
        // Ended global boosters are also removed from the database.
        assertEquals(0L, ((Number) query("SELECT COUNT(*) FROM vpc_boosters WHERE player = '-GLOBAL'")).longValue());

        run("quit BstB");
        // only the highest booster that applies to the player counts when the bonuses don't add up
        Path config = Path.of("plugins/VortexPrisonCore/Boosters/config.yml");
        Files.writeString(config, Files.readString(config).replace("Add Global And Personal Boosters: true", "Add Global And Personal Boosters: false")
                .replace("Boosters:\n  economy:", "Boosters:\n  triple: {Type: ECONOMY, Multiplier: 3.0, Data: {}, Boss Bar: {Enabled: false}}\n  economy:"));
        restart();
        out = run("join BstA", "show BstA");
        // BstA's minute-long personal booster comes back from the database after the restart.
        assertTrue(out.contains("Personal 2x Money and Tokens - "), out);
        run("join BstB", "console booster activate triple BstB 1m", "hold BstA 1", "give BstA COBBLESTONE 4");
        // With the bonuses not added up, BstB's triple booster does not apply to BstA. BstA's own
        // 2x is the highest that does, so 4 × 0.5 × 2 = 4.0.
        assertTrue(run("cmd BstA sellhand").contains("for 4.0"));
        run("quit BstB", "quit BstA");
    }
}
