/*
 * Connects player and block events to the prison features: join and quit hooks, routing picked-up
 * and mined items into auto-sell, the inventory and backpacks, guarding backpack items, and
 * tracking players entering and leaving mines. Mined drops go through InventoryItemAddEvent so
 * other listeners may change them, then into the player inventory, then into backpacks on a later
 * tick, and whatever is still left drops at the block. A static set shared by the interact and
 * close handlers records players with an opened backpack. Mine boundary checks run as tasks on one
 * worker thread, so they run one at a time. Every manager and the plugin must be set, by injection
 * or by the setters, before any event arrives.
 */
package net.zenvanor.vortexprisoncore.listener;

import com.songoda.ultimatestacker.api.UltimateStackerApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.autoblock.AutoBlockManager;
import net.zenvanor.vortexprisoncore.api.autosell.AutoSellManager;
import net.zenvanor.vortexprisoncore.api.autosell.PlayerAutoSellData;
import net.zenvanor.vortexprisoncore.api.backpack.BackpackManager;
import net.zenvanor.vortexprisoncore.api.backpack.PlayerBackpack;
import net.zenvanor.vortexprisoncore.api.events.AddExperienceEvent;
import net.zenvanor.vortexprisoncore.api.events.InventoryItemAddEvent;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.api.mines.Mine;
import net.zenvanor.vortexprisoncore.api.mines.MineManager;
import net.zenvanor.vortexprisoncore.api.mines.event.AsyncMineEnterEvent;
import net.zenvanor.vortexprisoncore.api.mines.event.AsyncMineLeaveEvent;
import net.zenvanor.vortexprisoncore.api.mines.event.MineBlockBreakEvent;
import net.zenvanor.vortexprisoncore.api.mines.event.MineBlockPlaceEvent;
import net.zenvanor.vortexprisoncore.api.pickaxe.PickaxeManager;
import net.zenvanor.vortexprisoncore.api.pickaxe.PlayerPickaxeData;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterListener;
import net.zenvanor.vortexprisoncore.modules.backpack.PlayerBackpackImpl;
import net.zenvanor.vortexprisoncore.registry.HookOrder;
import net.zenvanor.vortexprisoncore.utils.Lang;
import net.zenvanor.vortexprisoncore.utils.SuperiorSkyblockHook;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

@RegisterListener
public class PlayerListener implements Listener {

    /**
     * Filled by injection; the setters at the end of the class can assign the same fields
     * directly.
     */
    private @Inject AutoSellManager autoSellManager;
    private @Inject AutoBlockManager autoBlockManager;
    private @Inject BackpackManager backpackManager;
    private @Inject MineManager mineManager;
    private @Inject PickaxeManager pickaxeManager;

    private @Inject VortexPrisonCore plugin;

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The map may have no entry for an order. HookOrder.values() gives the enum's declared
        // order, so hooks run group by group in that order and in list order within a group.
        Map<HookOrder, List<JoinHook>> hooks = plugin.getJoinHooks();

        // Call join hooks in order
        for (HookOrder order : HookOrder.values()) {
            List<JoinHook> hookList = hooks.get(order);
            if (hookList == null) {
                continue;
            }

            for (JoinHook hook : hookList) {
                hook.onJoin(event.getPlayer());
            }
        }

        // Runs only for a player's first join. A line starting with "[MESSAGE] " is sent to the
        // player with that prefix stripped. Any other line runs from the console with <player>
        // replaced, so "give <player> dirt 1" for a player named Alex becomes "give Alex dirt 1".
        // Message lines get no <player> replacement.
        if (!event.getPlayer().hasPlayedBefore()) {
            if (Config.getConfig().getBoolean("First Join.Enabled")) {
                Config.getConfig().getStringList("First Join.Commands").forEach(command -> {
                    if (command.startsWith("[MESSAGE] ")) {
                        AdventureUtils.sendMessage(AdventureUtils.formatComponent(command.replace("[MESSAGE] ", "")), event.getPlayer());
                    }
                    else {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("<player>", event.getPlayer().getName()));
                    }
                });
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Disconnect hooks run in their collection's iteration order, with no HookOrder grouping.
        plugin.getDisconnectHooks().forEach(hook -> hook.onDisconnect(event.getPlayer()));
    }

    /**
     * LOWEST priority makes this handler run before handlers of the same event at higher
     * priorities.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onItemPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        Item item = event.getItem();
        ItemStack itemStack = item.getItemStack();

        // With auto-sell on, the item is either sold or left to vanilla pickup, and the return at
        // the end of this branch means backpacks are never tried.
        PlayerAutoSellData playerAutoSellData = autoSellManager.getAutoSellData(player);

        if (playerAutoSellData.isAutoSellEnabled()) {
            if (!autoSellManager.isSellable(itemStack)) return;

            if (playerAutoSellData.canSell(itemStack)) {
                event.setCancelled(true);

                // Use the real stack size when UltimateStacker is present
                int realAmount;
                if (Bukkit.getPluginManager().isPluginEnabled("UltimateStacker")) {
                    realAmount = UltimateStackerApi.getStackedItemManager().getActualItemAmount(item);
                } else {
                    realAmount = itemStack.getAmount();
                }

                // The stack is set to the real count before selling, so an entity whose stack
                // reports 1 but is stacked to 64 sells all 64.
                itemStack.setAmount(realAmount);
                autoSellManager.sell(player, itemStack);
                // The entity is made unpickable and removed, so the sold items cannot also enter
                // the inventory.
                item.setCanPlayerPickup(false);
                item.remove();
            }
            return;
        }

        // Backpacks are tried in the set's iteration order, each one offered whatever the earlier
        // ones left.
        Set<PlayerBackpack> backpacks = backpackManager.getBackpacks(player);
        if (backpacks.isEmpty()) return;

        for (PlayerBackpack backpack : backpacks) {

            if (!backpack.canAddAny(itemStack)) continue;

            int actualAmount;
            if (Bukkit.getPluginManager().isPluginEnabled("UltimateStacker")) {
                 actualAmount = UltimateStackerApi.getStackedItemManager().getActualItemAmount(item);
            } else {
                actualAmount = itemStack.getAmount();
            }

            // tryAddItem returns how many did not fit, so 0 means the whole amount was stored.
            int leftover = backpack.tryAddItem(itemStack, actualAmount);
            // Runs whether all or only part of the items fit.
            runAutoBlock(player, backpack);

            // Cancelling stops vanilla pickup from also adding the item to the player's inventory.
            event.setCancelled(true);
            if (leftover == 0) {
                item.remove();
                break;
            } else {
                // Part did fit: the ground item shrinks to the leftover and the loop moves to the
                // next backpack. With 100 items and room for 60, the ground stack becomes 40 and
                // the next backpack is offered 40.
                if (Bukkit.getPluginManager().isPluginEnabled("UltimateStacker")) {
                    UltimateStackerApi.getStackedItemManager().updateStack(item, leftover);
                } else {
                    itemStack.setAmount(leftover);
                    item.setItemStack(itemStack);
                    item.setCanPlayerPickup(true);
                }
            }
        }
    }

    /**
     * Scheduled on the main thread; the backpack inventory is stacked first and then saved, so the
     * compacted contents are what gets stored.
     */
    private void runAutoBlock(Player player, PlayerBackpack backpack) {
        if (autoBlockManager.isAutoBlockEnabled(player)) {
            Bukkit.getScheduler().runTask(plugin, () -> {
                autoBlockManager.stack(backpack.getInventory());
                backpack.saveInventory();
            });
        }
    }

    /*
    Handle "block drop" from mining
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockBreak(BlockBreakEvent event) {
        if (event.isCancelled()) return;

        Player player = event.getPlayer();
        Block block = event.getBlock();
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        // Only held items whose material name ends in _PICKAXE count, and only when the player has
        // pickaxe data.
        if (!itemInHand.getType().name().endsWith("_PICKAXE")) return;
        PlayerPickaxeData pickaxeData = pickaxeManager.getPlayerPickaxe(event.getPlayer());
        if (pickaxeData == null) return;

        BlockState blockState = block.getState();
        // Containers are left to vanilla handling.
        if (blockState instanceof Container) return;

        // Check if block is stacked for UltimateStacker
        if (Bukkit.getPluginManager().isPluginEnabled("UltimateStacker")) {
            if (UltimateStackerApi.getBlockStackManager().isBlock(block.getLocation())) return;
        }

        // Check if block is stacked for SuperiorSkyblock
        if (Bukkit.getPluginManager().isPluginEnabled("SuperiorSkyblock")) {
            if (SuperiorSkyblockHook.isStackedBlock(block)) return;
        }
        // The break counter grows only when the player owns the held pickaxe.
        if (pickaxeManager.isOwner(player, itemInHand)) pickaxeData.addBlockBreaks(1);

        boolean replaced = false;
        // A golden pickaxe is switched to iron just while drops are computed and then restored, so
        // it yields the drops an iron pickaxe would.
        if (itemInHand.getType() == Material.GOLDEN_PICKAXE) {
            itemInHand.setType(Material.IRON_PICKAXE);
            replaced = true;
        }

        Collection<ItemStack> drops = block.getDrops(itemInHand);

        if (replaced) {
            itemInHand.setType(Material.GOLDEN_PICKAXE);
        }

        // With no drops the method returns before touching drops or experience, so vanilla
        // behaviour stands.
        if (drops.isEmpty()) return;
        // Vanilla drops are turned off because the items are delivered below instead.
        event.setDropItems(false);

        // Listeners of this event may change the item list; the mine argument is null when the
        // block lies in no mine.
        InventoryItemAddEvent itemAddEvent = new InventoryItemAddEvent(block.getLocation(), player, player.getInventory(), drops, mineManager.getMineAt(block.getLocation()));
        Bukkit.getPluginManager().callEvent(itemAddEvent);
        Collection<ItemStack> toAdd = itemAddEvent.getItems();

        // Experience goes to the player directly after listeners adjust it, and the world drop is
        // zeroed so it is not given twice.
        AddExperienceEvent addExperienceEvent = new AddExperienceEvent(player, event.getExpToDrop());
        Bukkit.getPluginManager().callEvent(addExperienceEvent);
        player.giveExp(addExperienceEvent.getAmount());
        event.setExpToDrop(0);

        boolean autoblock = autoBlockManager.isAutoBlockEnabled(player);

        if (autoblock) {
            // Scheduled, so the stacking runs on a later tick, after the addItem call below.
            Bukkit.getScheduler().runTask(plugin, () -> autoBlockManager.stack(player.getInventory()));
        }
        // addItem returns what did not fit; it is copied into a mutable list because the scheduled
        // task below clears it.
        Collection<ItemStack> finalToAdd = new ArrayList<>(player.getInventory().addItem(toAdd.toArray(new ItemStack[0])).values().stream().toList());

        if (finalToAdd.isEmpty()) return;
        // Without backpacks the leftovers are dropped at the block on a later tick.
        Set<PlayerBackpack> backpacks = backpackManager.getBackpacks(player);
        if (backpacks.isEmpty()) {
            List<ItemStack> leftList = player.getInventory().addItem(finalToAdd.toArray(new ItemStack[0])).values().stream().toList();
            Bukkit.getScheduler().runTask(plugin, () -> leftList.forEach(drop -> player.getWorld().dropItemNaturally(block.getLocation(), drop)));
            return;
        }

        // Backpack filling runs later on the main thread. Each backpack is auto-stacked if
        // enabled, then offered the leftovers from earlier backpacks, then finalToAdd, which holds
        // items only on the first pass since it is cleared afterwards.
        Bukkit.getScheduler().runTask(plugin, () -> {
            Set<ItemStack> left = new HashSet<>();
            for (PlayerBackpack backpack : backpacks) {
                if (autoblock) {
                    autoBlockManager.stack(backpack.getInventory());
                }

                if (!left.isEmpty()) {
                    Map<Integer, ItemStack> leftMap = backpack.getInventory().addItem(left.toArray(new ItemStack[0]));
                    left.clear();

                    left.addAll(leftMap.values());
                }

                Map<Integer, ItemStack> leftMap = backpack.getInventory().addItem(finalToAdd.toArray(new ItemStack[0]));
                finalToAdd.clear(); // the next backpacks get only what is left
                for (ItemStack item : leftMap.values()) {
                    // A leftover already held in the set has its amount added to the first similar
                    // entry; any other leftover is added as a new entry.
                    if (left.contains(item)) {
                        ItemStack found = left.stream().filter(i -> i.isSimilar(item)).findFirst().orElse(null);
                        if (found != null) {
                            found.setAmount(found.getAmount() + item.getAmount());
                        }
                    } else {
                        left.add(item);
                    }
                }
                // Each backpack is saved right after it is changed.
                backpack.saveInventory();
            }

            // Whatever no backpack could take drops at the block on a further scheduled tick.
            if (!left.isEmpty()) {
                List<ItemStack> leftList = left.stream().toList();
                Bukkit.getScheduler().runTask(plugin, () -> leftList.forEach(drop -> player.getWorld().dropItemNaturally(block.getLocation(), drop)));
            }
        });
    }

    /**
     * Runs at normal priority, before the HIGH-priority drop handler. The mine's broken-block
     * count grows only if the block break event is still not cancelled after MineBlockBreakEvent
     * is dispatched.
     */
    @EventHandler(ignoreCancelled = true)
    public void onMineBlockBreak(BlockBreakEvent event) {
        Mine mine = mineManager.getMineAt(event.getBlock().getLocation());
        if (mine != null) {
            Bukkit.getPluginManager().callEvent(new MineBlockBreakEvent(mine, event));
            if (!event.isCancelled()) mine.incrementBrokenBlocks();
        }
    }

    /**
     * Shared by all instances: a player is added on opening a backpack from an item and removed on
     * closing a backpack inventory. While present, this handler ignores that player's
     * interactions.
     */
    private final static Set<Player> openedBackpacks = new HashSet<>();

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getItem() == null) return;
        Player player = event.getPlayer();
        if (openedBackpacks.contains(player)) return;
        ItemStack item = event.getItem();
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        // Items carrying BACKPACK_KEY are backpacks. The interaction is cancelled and the backpack
        // is built from the held item and its hotbar slot before being opened.
        if (container.has(VortexPrisonCore.BACKPACK_KEY)) {
            event.setCancelled(true);

            PlayerBackpack backpack = new PlayerBackpackImpl(event.getPlayer(), item, event.getPlayer().getInventory().getHeldItemSlot());
            openedBackpacks.add(player);
            event.getPlayer().openInventory(backpack.getInventory());
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Closing a backpack inventory saves it and lets the player open one again.
        if (event.getInventory().getHolder() instanceof PlayerBackpack backpackInventory) {
            backpackInventory.saveInventory();
            openedBackpacks.remove(event.getPlayer());
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof PlayerBackpack backpackInventory) {
            // Saved on every click inside a backpack view. Clicking a backpack item there is
            // cancelled unless the player has the bypass permission.
            backpackInventory.saveInventory();
            ItemStack item = event.getCurrentItem();
            if (item == null || item.getType().isAir()) return;
            PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
            if (container.has(VortexPrisonCore.BACKPACK_KEY)) {
                if (!event.getWhoClicked().hasPermission("vortexprisoncore.backpack.bypass"))
                    event.setCancelled(true);
            }
        }
    }

    /**
     * Backpack items can never be placed. Any other placement inside a mine fires
     * MineBlockPlaceEvent.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        if (container.has(VortexPrisonCore.BACKPACK_KEY)) {
            event.setCancelled(true);
            return;
        }

        Mine mine = mineManager.getMineAt(event.getBlock().getLocation());
        if (mine != null) {
            Bukkit.getPluginManager().callEvent(new MineBlockPlaceEvent(mine, event));
        }
    }

    @EventHandler
    public void onMineBlockPlace(MineBlockPlaceEvent event) {
        BlockPlaceEvent blockPlaceEvent = event.getEvent();
        ItemStack itemStack = blockPlaceEvent.getItemInHand();
        // Inside a mine only TNT carrying BOMB_KEY is accepted; anything else cancels the mine
        // event and sends the "Mines.TNT Only" message.
        boolean customTnt = itemStack.getType() == Material.TNT && itemStack.hasItemMeta() && itemStack.getItemMeta().getPersistentDataContainer().has(VortexPrisonCore.BOMB_KEY);
        if (!customTnt) {
            event.setCancelled(true);
            Lang.send(event.getPlayer(), "Mines.TNT Only");
        }
    }

    /**
     * One thread, so mine checks run in order of submission and away from the main server thread.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(1);
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        checkMineEnterLeave(event.getPlayer(), event.getFrom(), event.getTo());
    }

    @EventHandler(ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        checkMineEnterLeave(event.getPlayer(), event.getFrom(), event.getTo());
    }

    private void checkMineEnterLeave(Player player, Location from, Location to) {
        executorService.submit(() -> {
            // Moves within one block are ignored; going from x 10.2 to 10.8 stays in block 10 and
            // does nothing.
            if (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) {
                return;
            }
            // An enter event fires once when the destination is in a mine not already listing the
            // player. A leave is checked only when the destination is in no mine, and fires only
            // if the origin mine lists the player.
            Mine mine = mineManager.getMineAt(to);
            if (mine != null) {
                if (mine.getPlayers().contains(player)) return;
                mine.getPlayers().add(player);
                Bukkit.getPluginManager().callEvent(new AsyncMineEnterEvent(mine, player));
            }
            else {
                mine = mineManager.getMineAt(from);
                if (mine != null && mine.getPlayers().contains(player)) {
                    mine.getPlayers().remove(player);
                    Bukkit.getPluginManager().callEvent(new AsyncMineLeaveEvent(mine, player));
                }
            }
        });
    }

    /**
     * These setters assign the same fields that injection fills.
     */
    public void setAutoSellManager(AutoSellManager autoSellManager) {
        this.autoSellManager = autoSellManager;
    }

    public void setAutoBlockManager(AutoBlockManager autoBlockManager) {
        this.autoBlockManager = autoBlockManager;
    }

    public void setBackpackManager(BackpackManager backpackManager) {
        this.backpackManager = backpackManager;
    }

    public void setMineManager(MineManager mineManager) {
        this.mineManager = mineManager;
    }

    public void setPickaxeManager(PickaxeManager pickaxeManager) {
        this.pickaxeManager = pickaxeManager;
    }

    public void setPlugin(VortexPrisonCore plugin) {
        this.plugin = plugin;
    }
}
