/*
 * Breaks a sphere of mine blocks around a broken block when the enchant triggers, then puts the
 * drops in the player's inventory. explode clears the blocks and gathers their drops, rolls
 * tokens, and adds up experience, which goes out as an AddExperienceEvent. The drops then travel
 * in an InventoryItemAddEvent so listeners can change them before a main-thread task stores them.
 * Whatever doesn't fit goes first into the player's backpacks, and the rest is dropped at the
 * player as stacker stacks.
 */
package net.zenvanor.vortexprisoncore.modules.enchants.enchant;

import com.songoda.ultimatestacker.api.UltimateStackerApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.autoblock.AutoBlockManager;
import net.zenvanor.vortexprisoncore.api.backpack.PlayerBackpack;
import net.zenvanor.vortexprisoncore.api.events.AddExperienceEvent;
import net.zenvanor.vortexprisoncore.api.events.InventoryItemAddEvent;
import net.zenvanor.vortexprisoncore.api.mines.Mine;
import net.zenvanor.vortexprisoncore.api.mines.MineManager;
import net.zenvanor.vortexprisoncore.api.tokens.MineEntry;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexprisoncore.modules.enchants.EnchantManagerImpl;
import net.zenvanor.vortexprisoncore.modules.enchants.EnchantWrapper;
import net.zenvanor.vortexprisoncore.modules.treasures.TreasureManager;
import net.zenvanor.vortexprisoncore.utils.Lang;
import net.zenvanor.vortexprisoncore.utils.Sphere;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class ExplodeEnchant extends EnchantWrapper {

    public ExplodeEnchant(int level) {
        super(EnchantManagerImpl.getEnchantEntry("explode"), level, BlockBreakEvent.class);
    }

    @Override
    public void run(Event event, Player player, ItemStack item) {
        if (event instanceof BlockBreakEvent blockBreakEvent) {

            if (!apply(player)) return;

            // The broken block itself has to lie in a mine. Blocks in the sphere are checked one
            // by one inside explode as well.
            Mine mine = VortexPrisonCoreApi.getMineManager().getMineAt(blockBreakEvent.getBlock().getLocation());

            if (mine == null) return;

            try {

                List<ItemStack> items = explode(blockBreakEvent, getRadiusForLevel(getLevel()), item);

                // Listeners of this event can change its item list before the scheduled task reads
                // it with getItems.
                InventoryItemAddEvent inventoryItemAddEvent = new InventoryItemAddEvent(null, player, player.getInventory(), items, mine);
                Bukkit.getPluginManager().callEvent(inventoryItemAddEvent);

                AutoBlockManager autoBlockManager = VortexPrisonCoreApi.getAutoBlockManager();
                // Inventory auto-block stacking runs before the new items are added.
                autoBlockManager.stack(player);

                //Try to add items to player's inventory on the main thread
                Bukkit.getScheduler().runTask(VortexPrisonCore.getInstance(), () -> {
                    HashMap<Integer, ItemStack> leftovers = player.getInventory().addItem(inventoryItemAddEvent.getItems().toArray(new ItemStack[0]));
                    if (leftovers.isEmpty()) {
                        return;
                    }

                    Set<PlayerBackpack> backpacks = VortexPrisonCoreApi.getBackpackManager().getBackpacks(player);
                    if (backpacks.isEmpty()) {
                        // With no backpacks, leftovers whose ItemStacks are equal as map keys are
                        // merged into one entry by adding up their amounts, so fewer stacks get
                        // spawned.
                        Map<ItemStack, Integer> preStacked = new HashMap<>();
                        leftovers.forEach((integer, itemStack) -> {
                            if (preStacked.containsKey(itemStack)) {
                                preStacked.put(itemStack, preStacked.get(itemStack) + itemStack.getAmount());
                            } else {
                                preStacked.put(itemStack, itemStack.getAmount());
                            }
                        });

                        if (preStacked.isEmpty()) {
                            return;
                        }

                        preStacked.forEach((stack, amount) -> UltimateStackerApi.getStackedItemManager().createStackSync(stack, player.getLocation(), amount));
                        return;
                    }

                    // Each backpack takes what it can, and only what it rejects moves on to the
                    // next one. The loop stops as soon as nothing is left.
                    List<ItemStack> remainingItems = new ArrayList<>(leftovers.values());
                    for (PlayerBackpack backpack : backpacks) {
                        if (remainingItems.isEmpty()) {
                            break;
                        }
                        // The backpack's contents are stacked only when the player has auto-block
                        // enabled.
                        if (autoBlockManager.isAutoBlockEnabled(player)) VortexPrisonCoreApi.getAutoBlockManager().stack(backpack.getInventory());
                        Map<Integer, ItemStack> backpackLeftover = backpack.getInventory().addItem(remainingItems.toArray(new ItemStack[0]));
                        // The inventory is saved right after each addItem, so the backpack keeps
                        // the added items.
                        backpack.saveInventory();
                        remainingItems = new ArrayList<>(backpackLeftover.values());
                    }

                    if (remainingItems.isEmpty()) {
                        return;
                    }

                    //Drop remaining items as ultimate stacker stacks
                    for (ItemStack toDrop : remainingItems) {
                        UltimateStackerApi.getStackedItemManager().createStackSync(toDrop, player.getLocation(), toDrop.getAmount());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sphere radius by level: 1–2 gives 2, 3–4 gives 3, 5 gives 4. Any other level falls back to
     * 2.
     */
    private int getRadiusForLevel(int level) {
        return switch (level) {
            case 1, 2 -> 2;
            case 3, 4 -> 3;
            case 5 -> 4;
            default -> 2;
        };
    }

    /**
     * The atomic holders let the forEach lambda add up totals, since lambda captures must be
     * effectively final. Tokens, treasures, drops, experience and the broken-block count are
     * handled per block, while the token and XP awards happen once after the loop.
     */
    private List<ItemStack> explode(BlockBreakEvent event, int power, ItemStack itemInHand) {
        Player player = event.getPlayer();
        List<ItemStack> result = new ArrayList<>();
        Block centerBlock = event.getBlock();
        Location center = centerBlock.getLocation();
        World bukkitWorld = center.getWorld();

        Sphere sphere = new Sphere(center, power);

        AtomicInteger experienceToGive = new AtomicInteger(0);
        MineManager mineManager = VortexPrisonCoreApi.getMineManager();
        AtomicLong tokensTotal = new AtomicLong();

        sphere.getBlocks().forEach(blockLocation -> {
            Mine mine = mineManager.getMineAt(blockLocation);
            // Blocks of the sphere outside any mine, and air blocks, are skipped without giving
            // tokens, drops or experience.
            if (mine == null) return;
            if (blockLocation.getBlock().getType() == Material.AIR) return;
            Material material = blockLocation.getBlock().getType();
            try {
                // Every chance entry set up for this material in the mine is rolled, and the
                // results are added together. A failed roll logs a warning, and the block is still
                // broken and its drops kept.
                MineEntry mineEntry = VortexPrisonCoreApi.getTokenManager().getMineEntry(mine.getName());
                if (mineEntry != null) {
                    for (MineEntry.ChanceEntry chanceEntry : mineEntry.getEntries(material.name())) {
                        tokensTotal.addAndGet(chanceEntry.roll());
                    }
                }
            } catch (Exception e) {
                VortexPrisonCore.getInstance().getLogger().warning("Error while adding tokens for material " + material.name() + " in mine " + mine.getName());
                e.printStackTrace();
            }

            TreasureManager.runTreasures(mine.getId(), event.getPlayer());

            // Drops are taken with the held tool before the block becomes air, so tool
            // enchantments such as fortune apply.
            result.addAll(blockLocation.getBlock().getDrops(itemInHand));
            experienceToGive.addAndGet(calculateExperience(blockLocation.getBlock().getType()));
            // setType with false skips physics updates for neighbouring blocks while the block is
            // cleared.
            blockLocation.getBlock().setType(Material.AIR, false);
            mine.incrementBrokenBlocks();
        });

        long tokensTotalFinal = tokensTotal.get();
        if (tokensTotalFinal > 0) {
            VortexPrisonCoreApi.getEconomyManager().getEconomy("token", player).addBalance(BigDecimal.valueOf(tokensTotalFinal), true);
            Lang.send(player, "Tokens.Added", new MiniMessagePlaceholder("tokens", String.valueOf(tokensTotal)));
        }

        // The XP total goes through AddExperienceEvent, so listeners such as the experience
        // enchant can scale it before giveExp.
        if (experienceToGive.get() != 0) {
            AddExperienceEvent addExperienceEvent = new AddExperienceEvent(event.getPlayer(), experienceToGive.get());
            addExperienceEvent.callEvent();
            event.getPlayer().giveExp(addExperienceEvent.getAmount());
        }

        bukkitWorld.spawnParticle(Particle.EXPLOSION, center, 1, 0.0, 0.0, 0.0, 0.0);
        bukkitWorld.spawnParticle(Particle.LAVA, center, 30, power, power, power, 0.2);
        bukkitWorld.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 0.6F, 1);

        return result;
    }

    /**
     * Vanilla-style XP ranges for ores, rolled per block. Any other material gives 0.
     */
    private int calculateExperience(Material material) {
        return switch (material) {
            case COAL_ORE -> (getRandomInt(0, 2));
            case NETHER_GOLD_ORE -> (getRandomInt(0, 1));
            case REDSTONE_ORE -> (getRandomInt(1, 5));
            case NETHER_QUARTZ_ORE, LAPIS_ORE -> (getRandomInt(2, 5));
            case DIAMOND_ORE, EMERALD_ORE -> (getRandomInt(3, 7));
            default -> 0;
        };
    }

    /**
     * Returns a whole number from min to max inclusive. For min 1 and max 5, Math.random() = 0.99
     * gives 4.95 + 1 = 5.95, truncated to 5.
     */
    private int getRandomInt(int min, int max){
        return (int) (Math.random() * (max - min + 1) + min);
    }
}
