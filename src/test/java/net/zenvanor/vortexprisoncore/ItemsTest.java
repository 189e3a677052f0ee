package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** AutoBlock, backpacks and throwaway pickaxes. */
class ItemsTest extends ServerTest {

    /**
     * Left unclosed so it matches whatever follows in the item's data.
     */
    private static final String THROWAWAY = "GOLDEN_PICKAXE \"Throwaway Pickaxe\" lore: Durability: 500 enchants: "
            + "{minecraft:efficiency=5, minecraft:fortune=2} data: {vortexprisoncore:throwaway_pickaxe=basic";

    @Test
    void autoBlockStacksItemsIntoBlocksKeepingTheRest() throws Exception {
        // a config line with an unknown material is skipped with a warning
        Path config = Path.of("plugins/VortexPrisonCore/AutoBlock/config.yml");
        // Appended to the config's list; the restart reads it.
        Files.writeString(config, Files.readString(config) + "  - \"COPPER:COPPER_BLOCK:9\"\n");
        restart();
        run("op ItA", "join ItA", "wait 5", "give ItA IRON_INGOT 10", "give ItA COAL 64", "give ItA COAL 10");
        String show = run("cmd ItA autoblock on", "wait 5", "show ItA");
        assertTrue(show.contains("[ItA] [Prison] AutoBlock is now on."), show);
        // 74 coal give 8 blocks (72) with 2 left; 10 iron ingots give 1 block with 1 left.
        assertTrue(show.contains("1: 1x IRON_INGOT\n  2: 8x COAL_BLOCK\n  3: 2x COAL\n  4: 1x IRON_BLOCK"), show);

        // into a backpack: the picked up ingots go there and stack too
        show = run("cmd ItA backpack give ItA small", "pickup ItA IRON_INGOT 17", "wait 5", "show ItA");
        // The 17 ingots in the backpack make 1 block of 9 with 8 left.
        assertTrue(show.contains("lore: 8x [Iron Ingot] | 1x [Iron Block]"), show);

        // who lost the permission has AutoBlock turned off on join
        show = run("quit ItA", "perm ItA vortexprisoncore.autoblock false", "join ItA", "pickup ItA IRON_INGOT 9", "wait 5", "show ItA");
        // The 9 new ingots stay loose: 8 + 9 = 17.
        assertTrue(show.contains("lore: 17x [Iron Ingot] | 1x [Iron Block]"), show);
        run("quit ItA");

        // a block that finds no room in the full inventory leaves its items there
        show = run("op ItD", "join ItD", "wait 5", "give ItD IRON_INGOT 10", "give ItD DIRT 2176", "cmd ItD autoblock on", "show ItD", "quit ItD");
        assertTrue(show.contains("1: 10x IRON_INGOT"), show);
    }

    @Test
    void backpackKeepsWhatIsPutInAndTakesDropsThatDoNotFit() throws Exception {
        // a throwaway pickaxe's custom enchants go on at their configured levels
        Path config = Path.of("plugins/VortexPrisonCore/Pickaxe/config.yml");
        // A pickaxe type with custom enchants; the restart reads it.
        Files.writeString(config, Files.readString(config) + "  custom: {Name: Custom, Material: DIAMOND_PICKAXE, Enchants: [\"explode:2\", \"smelt:1\"]}\n");
        restart();
        String show = run("join ItC", "console throwawaypickaxe give ItC custom", "show ItC", "quit ItC");
        assertTrue(show.contains("Explode II") && show.contains("Smelt I") && show.contains("explode:2") && show.contains("smelt:1"), show);

        run("op ItB", "join ItB", "wait 5", "cmd ItB backpack give ItB small", "cmd ItB throwawaypickaxe give ItB basic");
        // updated at full durability it shows no damage
        Object pickaxes = api("getPickaxeManager");
        // Slot 2 holds the throwaway pickaxe given above.
        call(pickaxes.getClass().getMethod("getThrowawayPickaxe", ItemStack.class).invoke(pickaxes, Bukkit.getPlayer("ItB").getInventory().getItem(2)), "update");
        show = run("show ItB");
        assertTrue(show.contains("1: 1x CHEST \"Small Backpack\"") && show.contains("2: 1x " + THROWAWAY), show);
        assertTrue(run("cmd ItB throwawaypickaxe give ItB nope").contains("There is no such throwaway pickaxe."));

        // put the throwaway pickaxe and coal in (raw slot 56 = hotbar 2), relog, open again
        run("give ItB COAL 20", "hold ItB 1", "use ItB", "click ItB 56 shift", "click ItB 57 shift", "close ItB");
        assertTrue(run("show ItB").contains("lore: 1x [Throwaway Pickaxe] | 20x [Coal]"));
        // The backpack is a CHEST item but cannot be placed.
        assertTrue(run("place ItB 10 70 10").contains("The placing was cancelled"));
        // The contents survive the relog.
        show = run("quit ItB", "join ItB", "hold ItB 1", "use ItB", "show ItB");
        assertTrue(show.contains("(27 slots):\n  0: 1x " + THROWAWAY) && show.contains("  1: 20x COAL"), show);

        // mined drops that don't fit the inventory go into the backpack
        run("close ItB", "hold ItB 0", "give ItB DIRT 2240", "setblock 3 64 1 STONE", "break ItB 3 64 1", "wait 5");
        assertTrue(run("show ItB").contains("20x [Coal] | 1x [Cobblestone]"));

        // stored contents that can't be read are kept, not overwritten by the next pickup
        ItemStack bag = Bukkit.getPlayer("ItB").getInventory().getItem(1);
        ItemMeta meta = bag.getItemMeta();
        // A stored value the backpack cannot read.
        meta.getPersistentDataContainer().set(new NamespacedKey("vortexprisoncore", "backpack_inventory"), PersistentDataType.STRING, "AAAAGw==");
        bag.setItemMeta(meta);
        // The value is unchanged after the pickup.
        assertTrue(run("pickup ItB DIRT 1", "show ItB").contains("backpack_inventory=AAAAGw==,"));
        run("quit ItB");

        // what is picked up while the backpack is open stays in it after closing
        show = run("join ItF", "wait 5", "console backpack give ItF small", "hold ItF 1", "use ItF", "pickup ItF COAL 3", "close ItF", "show ItF", "quit ItF");
        assertTrue(show.contains("lore: 3x [Coal]"), show);

        // two like backpacks keep their own slots, and a drop that doesn't fit goes into one of them only
        run("join ItE", "wait 5", "console backpack give ItE small", "console backpack give ItE small", "give ItE DIRT 2112");
        Set<Object> slots = new HashSet<>();
        for (Object backpack : (Set<?>) call(api("getBackpackManager"), "getBackpacks", Bukkit.getPlayer("ItE"))) slots.add(call(backpack, "getSlot"));
        assertEquals(Set.of(1, 2), slots);
        show = run("setblock 3 64 1 STONE", "break ItE 3 64 1", "wait 5", "show ItE", "quit ItE");
        // The -1 limit keeps trailing parts, so parts minus one is the count: exactly one backpack
        // got it.
        assertEquals(1, show.split("\\[Cobblestone]", -1).length - 1, show);
    }
}
