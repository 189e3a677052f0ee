/*
 * Drives the plug-in's public API by reflection, reaching the API, requirement and config classes
 * through the class loader of an object the plug-in itself returned. Each test joins a player with
 * `run`, then acts through commands, menu clicks and API calls. It checks the chat and inventory
 * text that `run` returns, and the database rows that `query` reads. It quits the player at the
 * end so later tests start from a fresh join. `get` and `invoke` look methods up by exact
 * parameter types, so each call site must name the declared types.
 */
package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.ItemMetaImpl;
import standin.StandInServer;

/** VortexPrisonCoreApi for other plug-ins. */
class ApiTest extends ServerTest {

    @Test
    void everyGetterReturnsTheLiveManager() throws Exception {
        // A new player starts with 200 money, so giving 5 makes the 205.00 checked below.
        run("join ApA", "console money give ApA 5");
        // The API class is loaded through the loader of a returned manager, so it is the class the
        // running plug-in uses. Every public static getter whose name starts with "get" must then
        // return a non-null manager.
        for (Method getter : api("getEconomyManager").getClass().getClassLoader()
                .loadClass("net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi").getMethods())
            if (Modifier.isStatic(getter.getModifiers()) && getter.getName().startsWith("get"))
                assertNotNull(getter.invoke(null), getter.getName());
        UUID uuid = Bukkit.getPlayer("ApA").getUniqueId();
        // `getEconomy` is declared with (String, UUID), so those types are passed explicitly for
        // the exact-match lookup.
        Object money = invoke(api("getEconomyManager"), "getEconomy", new Class<?>[]{String.class, UUID.class}, "money", uuid);
        assertEquals("205.00", call(money, "getBalance").toString());
        // The rank is returned as a boxed char, and a fresh player is at rank 'A'.
        assertEquals('A', call(api("getRankManager"), "getPlayerRank", uuid));
        run("quit ApA");
    }

    @Test
    void pickaxeMenuUpgradesTierAndUnlockedEnchantLevelsForMoneyAndTokens() throws Exception {
        run("join ApB");
        Player player = Bukkit.getPlayer("ApB");
        call(get(api("getPickaxeManager"), "getPlayerPickaxe", player), "openPickaxeGui");
        // The cost comes out of the checks below: 200 starting money plus 2000 leaves $200.00
        // after the Iron upgrade, and 50 given tokens leave 0, so that tier costs 2000 money and
        // 50 tokens.
        assertTrue(run("show ApB").contains("Open inventory \"Pickaxe Upgrades\" (27 slots):"));
        assertTrue(run("click ApB 4").contains("You don't have enough money."));
        run("console money give ApB 2000");
        assertTrue(run("click ApB 4").contains("You don't have enough tokens."));
        String out = run("console tokens give ApB 50", "click ApB 4", "cmd ApB money", "cmd ApB tokens", "show ApB");
        assertTrue(out.contains("Your pickaxe was upgraded to Iron.") && out.contains("$200.00") && out.contains("Tokens: 0.00")
                && out.contains("0: 1x IRON_PICKAXE"), out);

        run("console money give ApB 1000", "console tokens give ApB 100");
        // Money is now 1200 and tokens 100. Efficiency level 1 is refused until it is unlocked
        // through the API.
        assertTrue(run("click ApB 10").contains("You haven't unlocked the next level of this enchant yet."));
        call(get(api("getEnchantManager"), "getUnlockedEnchants", player), "unlockEnchant", "efficiency", 1);
        assertTrue(run("click ApB 10").contains("Efficiency was upgraded to level 1."));
        // Only level 1 was unlocked, so level 2 is refused again. Money ends at 1000 and tokens at
        // 95, so the level cost 200 money and 5 tokens.
        assertTrue(run("click ApB 10").contains("You haven't unlocked the next level of this enchant yet."));
        // Closing the menu and waiting lets the pickaxe be written before the database row is
        // read.
        out = run("cmd ApB money", "cmd ApB tokens", "show ApB", "close ApB", "wait 10");
        assertTrue(out.contains("$1000.00") && out.contains("Tokens: 95.00") && out.contains("IRON_PICKAXE \"ApB's Pickaxe (0 blocks mined)\" enchants: {minecraft:efficiency=1}"), out);
        assertEquals("2 efficiency:1", query("SELECT CONCAT(pickaxe_tier, ' ', enchants) FROM vpc_player_pickaxes WHERE uuid = '"
                + player.getUniqueId() + "'"));

        // the unbreakable upgrade, which the own pickaxe already has
        Path config = Path.of("plugins/VortexPrisonCore/Pickaxe/config.yml");
        // The menu item sits at X 8 and Y 1 of a 9-wide grid: 1 × 9 + 8 = slot 17, the slot
        // clicked below. The replace needs the exact "  Items:" line in the file.
        Files.writeString(config, Files.readString(config).replace("  Items:\n", "  Items:\n    unbreakable: {Name: Unbreakable, Material: ENCHANTED_BOOK, X: 8, Y: 1, Action: \"ENCHANT:unbreakable\"}\n"));
        // The reload makes the menu opened next include the added item.
        run("console vpc reload");
        call(get(api("getPickaxeManager"), "getPlayerPickaxe", player), "openPickaxeGui");
        assertTrue(run("click ApB 17").contains("[ApB] [Prison] Unbreakable is already at its highest level."));
        run("close ApB", "quit ApB");
    }

    @Test
    void collectionsMenusAndCollectionRequirements() throws Exception {
        run("join ApC");
        Player player = Bukkit.getPlayer("ApC");
        for (int i = 0; i < 10; i++) run("setblock 2 64 2 STONE", "break ApC 2 64 2");
        // Ten stone breaks reach STONE level 1 but not level 2, and no coal was mined.
        assertEquals(List.of(true, false, false), List.of(requirement(player, "STONE", 1), requirement(player, "STONE", 2),
                requirement(player, "COAL_ORE", 1)));
        get(api("getCollectionsManager"), "openCollectionsGui", player);
        String out = run("show ApC");
        assertTrue(out.contains("Open inventory \"Collections\" (54 slots):") && out.contains("12: 1x STONE"), out);
        out = run("click ApC 12", "show ApC");
        assertTrue(out.contains("Open inventory \"Stone\" (54 slots):") && out.contains("Stone Level 1"), out);
        // Slot 45 of the "Stone" menu leads back to the main "Collections" menu.
        assertTrue(run("click ApC 45", "show ApC").contains("Open inventory \"Collections\""));

        // the display item of a collection: its material and name, and what its next level unlocks
        Object stone = invoke(api("getCollectionsManager"), "getPlayerCollection", new Class<?>[]{UUID.class, String.class}, player.getUniqueId(), "STONE");
        // `getMethod` matches the collection object's runtime class against the declared parameter
        // type of the static method.
        ItemStack item = (ItemStack) stone.getClass().getClassLoader().loadClass("net.zenvanor.vortexprisoncore.config.Config")
                .getMethod("getCollectionDisplayItem", stone.getClass()).invoke(null, stone);
        // The lore lists what the next STONE level gives.
        assertEquals("STONE Stone [- 200 money, - Efficiency II, - Experience II]", item.getType() + " " + StandInServer.plain(((ItemMetaImpl)
                item.getItemMeta()).displayName()) + " " + item.getItemMeta().lore().stream().map(StandInServer::plain).toList());
        run("close ApC", "quit ApC");
    }

    @Test
    void topListRanksTheBalancesFromTheDatabase() throws Exception {
        // The wait lets the balance be stored before the player quits. The restart makes the top
        // list come from the database rather than from a joined player.
        run("join ApD", "console money set ApD 7654321", "wait 10", "quit ApD");
        restart();
        List<?> top = (List<?>) call(api("getTopManager"), "getToplist", "money");
        // Offline players get the name-based UUID of "OfflinePlayer:" plus the name.
        assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:ApD".getBytes()) + " 7654321", call(top.get(0), "getKey") + " " + call(top.get(0), "getValue"));
    }

    private static boolean requirement(Player player, String collection, int level) throws Exception {
        ClassLoader loader = api("getRequirementManager").getClass().getClassLoader();
        Class<?> type = loader.loadClass("net.zenvanor.vortexprisoncore.api.requirement.RequirementType");
        Object requirement = loader.loadClass("net.zenvanor.vortexprisoncore.api.requirement.Requirement")
                .getConstructors()[0].newInstance(type.getField("COLLECTION").get(null), collection, level);
        return (boolean) call(api("getRequirementManager"), "hasRequirement", player, requirement);
    }

    private static Object get(Object target, String name, Player player) throws Exception {
        return invoke(target, name, new Class<?>[]{Player.class}, player);
    }

    /**
     * The lookup fails unless `types` equals the declared parameter types exactly.
     */
    private static Object invoke(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        return target.getClass().getMethod(name, types).invoke(target, args);
    }
}
