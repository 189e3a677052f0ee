/*
 * Checks AutoSell from end to end, starting with the permission tiers and the item menu. Closing
 * the menu saves the chosen items, and while AutoSell is on, mined or picked up items that are on
 * the list are sold. Each step builds on the inventory and balance left by the step before it.
 */
package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** AutoSell. */
class AutoSellTest extends ServerTest {

    @Test
    void chosenItemsAreSoldWhenMinedOrPickedUp() throws Exception {
        run("join AsA", "perm AsA vortexprisoncore.autosell", "give AsA COBBLESTONE 5", "give AsA COAL 3");
        assertTrue(run("cmd AsA autosell").contains("permission"), "no tier, no menu");
        // The tier 2 permission opens an 18-slot menu titled "AutoSell (Tier 2)".
        run("perm AsA vortexprisoncore.autosell.tier.2", "cmd AsA autosell");
        // 18 slots open, so the hotbar is raw 45-53: COBBLESTONE 46, COAL 47; a second click adds nothing
        run("click AsA 46", "click AsA 47", "click AsA 47", "click AsA 1");
        // Only the text after "Open inventory" is kept. The check that "\nBoss" follows slot 0
        // proves that no other item sits in the menu.
        String open = run("show AsA").split("Open inventory")[1];
        assertTrue(open.startsWith(" \"AutoSell (Tier 2)\" (18 slots):\n  0: 1x COBBLESTONE\nBoss"), open);
        // The stored list grows once it is saved, so its length before closing is kept for
        // comparison.
        Object before = query("SELECT LENGTH(auto_sell_items) FROM vpc_player_data WHERE name = 'AsA'");
        run("close AsA", "wait 10");
        assertTrue(((Number) query("SELECT LENGTH(auto_sell_items) FROM vpc_player_data WHERE name = 'AsA'")).longValue()
                > ((Number) before).longValue(), "closing saves the chosen items");

        assertTrue(run("cmd AsA autosell on").contains("AutoSell is now on"));
        run("setblock 4 64 4 STONE", "break AsA 4 64 4", "pickup AsA COBBLESTONE 2", "pickup AsA COAL 2", "wait 10");
        String out = run("cmd AsA money", "show AsA");
        // 3 COBBLESTONE at 0.5 sold, COAL (removed from the list) kept
        assertTrue(out.contains("Balance: $201.50"), out);
        // The 5 COBBLESTONE from the first give stay unsold. The 3 COAL given plus 2 picked up
        // make 5.
        assertTrue(out.contains("1: 5x COBBLESTONE") && out.contains("2: 5x COAL"), out);

        run("cmd AsA autosell off", "pickup AsA COBBLESTONE 2", "wait 10");
        out = run("cmd AsA money", "show AsA");
        // With AutoSell off, the 2 picked up join the 5 for 7, and the balance is unchanged.
        assertTrue(out.contains("Balance: $201.50") && out.contains("1: 7x COBBLESTONE"), out);
        assertFalse(out.contains("Exception"), out);

        // a stack of several chosen items, as another plug-in adds it, is sold whole
        run("cmd AsA autosell on");
        Player player = Bukkit.getPlayer("AsA");
        Object event = Class.forName("net.zenvanor.vortexprisoncore.api.events.InventoryItemAddEvent", true, api("getAutoSellManager").getClass().getClassLoader())
                .getConstructors()[0].newInstance(null, player, player.getInventory(), new ArrayList<>(List.of(new ItemStack(Material.COBBLESTONE, 2))), null);
        // The event is fired on the server thread through `sync`.
        StandInServer.get().sync(() -> ((Event) event).callEvent());
        // 2 × 0.5 = 1.00 more, which makes 202.50, and the sold stack is taken out of the event's
        // item list.
        assertTrue(((Collection<?>) call(event, "getItems")).isEmpty() && run("cmd AsA money").contains("Balance: $202.50"));
        run("quit AsA");
    }
}
