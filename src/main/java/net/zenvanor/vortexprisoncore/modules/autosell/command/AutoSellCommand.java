/*
 * Handles the autosell command and a join hook. With no arguments it opens a GUI listing the
 * player's autosell items: left-clicking an item in the player's own inventory adds a copy with a
 * count of 1 to the GUI and to PlayerData, left-clicking an item in the GUI removes it, and
 * closing the GUI saves the data. The arguments on and off set the enabled flag in PlayerData. A
 * tier read from permissions gates every path, and the join hook clears the flag for players who
 * no longer hold the base permission.
 */
package net.zenvanor.vortexprisoncore.modules.autosell.command;

import java.util.List;
import java.util.Set;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.database.PlayerData;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.gui.Gui;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterCommand;
import net.zenvanor.vortexprisoncore.database.PlayerDataManagerImpl;
import net.zenvanor.vortexprisoncore.modules.autosell.AutoSellManagerImpl;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterJoinHook;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@RegisterCommand(commandName = "autosell")
@RegisterJoinHook
public class AutoSellCommand implements CommandExecutor, TabCompleter, JoinHook {

    /**
     * Set by the injector or through setAutoSellManager, while onJoin reaches the manager through
     * VortexPrisonCoreApi instead.
     */
    @Inject
    private AutoSellManagerImpl autoSellManager;
    @Inject
    private PlayerDataManagerImpl playerDataManager;

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            Lang.send(sender, "General.Player Only Command");
            return true;
        }

        Set<ItemStack> items = autoSellManager.getAutoSellData(player).getAutosell();
        ItemStack[] guiItems = items.toArray(new ItemStack[0]);
        // A tier of 0 means the player has no autosell permission, and this is checked before the
        // player's data is loaded.
        int tier = getTier(player);
        if (tier == 0) {
            Lang.send(sender, "General.No Permission");
            return true;
        }

        PlayerData playerData = playerDataManager.getPlayerData(player);

        if (args.length == 0) {
            // The title comes from Tiers.<tier>.Name in the autosell config, so tier 3 reads
            // Tiers.3.Name, and it falls back to Configure AutoSell.
            Gui gui = new Gui(Config.getAutoSellConfig().getString("Tiers." + tier +".Name", "Configure AutoSell"), tier);
            gui.getInventory().addItem(playerData.getAutoSellItems().toArray(new ItemStack[0]));
            gui.setOnTopClick((event) -> {
                if (event.getClick() != ClickType.LEFT) return;
                ItemStack clicked = event.getCurrentItem();
                if (clicked == null || clicked.getType() == Material.AIR) return;
                gui.getInventory().removeItem(clicked);
                playerData.removeAutoSellItem(clicked);
                gui.refresh();
            });
            // Every click is cancelled, so no item really moves; the top and bottom handlers
            // change the GUI and PlayerData themselves.
            gui.setOnGlobalClick(event -> {
                event.setCancelled(true);
            });
            gui.setOnBottomClick(event -> {
                if (event.getClick() != ClickType.LEFT) return;
                ItemStack clicked = event.getCurrentItem();
                if (clicked == null || clicked.getType() == Material.AIR) return;
                // Cloned so that setting the amount to 1 below does not shrink the stack the
                // player clicked.
                clicked = clicked.clone();

                // isSimilar ignores amount, so a clicked stack of 64 cobblestone counts as already
                // listed when one cobblestone is in the GUI.
                for (ItemStack contained : event.getInventory().getContents()) {
                    if (clicked.isSimilar(contained)) {
                        //Item is already in the autosell list
                        return;
                    }
                }

                clicked.setAmount(1);
                playerData.addAutoSellItem(clicked);
                gui.getInventory().addItem(clicked);
                gui.refresh();
            });

            // Adding and removing items only change PlayerData in memory, and closing the GUI is
            // where they get saved.
            gui.setOnClose(inventoryCloseEvent -> {
                playerDataManager.save(player);
            });
            gui.show(player);
            return true;
        }
        // on and off are matched without regard to case, and any other single argument falls
        // through to the usage message.
        if (args.length == 1) {
            if (args[0].equalsIgnoreCase("on")) {
                playerData.setAutoSellEnabled(true);
                Lang.send(player, "AutoSell.Enabled");
                return true;
            }
            if (args[0].equalsIgnoreCase("off")) {
                playerData.setAutoSellEnabled(false);
                Lang.send(player, "AutoSell.Disabled");
                return true;
            }

            playerDataManager.save(player);
        }
        Lang.send(player, "AutoSell.Usage");
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("vortexprisoncore.autosell"))
            return null;

        if (args.length == 1) {
            return List.of("on", "off");
        }
        return null;
    }

    /**
     * Checks tier permissions from 6 down to 1 and returns the first one held, so a player with
     * tier.2 and tier.5 gets 5. Without the base permission the result is 0, whatever tier
     * permissions are held.
     */
    private int getTier(Player player) {
        if (!player.hasPermission("vortexprisoncore.autosell")) return 0;
        for (int i = 6; i > 0; i--) {
            if (player.hasPermission("vortexprisoncore.autosell.tier." + i))
                return i;
        }
        return 0;
    }

    @Override
    public void onJoin(Player player) {
        // This only clears the flag in memory and does not save it.
        if (VortexPrisonCoreApi.getAutoSellManager().getAutoSellData(player).isAutoSellEnabled() && !player.hasPermission("vortexprisoncore.autosell")) {
            VortexPrisonCoreApi.getAutoSellManager().getAutoSellData(player).setAutoSellEnabled(false);
        }
    }

    public void setAutoSellManager(AutoSellManagerImpl autoSellManager) {
        this.autoSellManager = autoSellManager;
    }

    public void setPlayerDataManager(PlayerDataManagerImpl playerDataManager) {
        this.playerDataManager = playerDataManager;
    }
}
