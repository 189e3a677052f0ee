// Stand-in for the Paper API (org.bukkit.Bukkit): static access to the running standin.StandInServer.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.StandInServer;

public final class Bukkit {
    private Bukkit() {
    }

    public static Server getServer() {
        return StandInServer.get();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return StandInServer.get().getOnlinePlayers();
    }

    public static Player getPlayer(String name) {
        return StandInServer.get().getPlayer(name);
    }

    public static Player getPlayer(UUID uuid) {
        return StandInServer.get().getPlayer(uuid);
    }

    /**
     * The stub knows only its single world and returns null for any other name, whereas Paper
     * searches every loaded world.
     */
    public static World getWorld(String name) {
        World world = StandInServer.get().getWorld();
        return world.getName().equals(name) ? world : null;
    }

    public static PluginManager getPluginManager() {
        return StandInServer.get().getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return StandInServer.get().getScheduler();
    }

    public static CommandMap getCommandMap() {
        return StandInServer.get().getCommandMap();
    }

    public static ConsoleCommandSender getConsoleSender() {
        return StandInServer.get().getConsoleSender();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return StandInServer.get().dispatchCommand(sender, commandLine);
    }

    public static int getCurrentTick() {
        return StandInServer.get().getCurrentTick();
    }

    public static boolean isPrimaryThread() {
        return StandInServer.get().isPrimaryThread();
    }

    /**
     * Color and style are ignored here, whereas Paper's boss bar keeps both.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        return StandInServer.get().createBossBar(title);
    }

    public static Inventory createInventory(InventoryHolder holder, int size) {
        return createInventory(holder, size, Component.text("Chest"));
    }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return createInventory(holder, size, LegacyComponentSerializer.legacySection().deserialize(title));
    }
}
