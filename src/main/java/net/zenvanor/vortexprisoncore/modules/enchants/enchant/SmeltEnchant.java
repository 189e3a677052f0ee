/*
 * Turns smeltable drops into their smelted form as they enter the inventory through
 * InventoryItemAddEvent. Two static tables drive it: SMELT_MAP gives each ore or raw material its
 * result, and EXP_MAP gives the XP per item for the ores. Stacks are changed in place, so the
 * event's item list carries the smelted items. The XP earned goes out as an AddExperienceEvent,
 * and flame particles and a sound play at the event's location when it has one.
 */
package net.zenvanor.vortexprisoncore.modules.enchants.enchant;

import com.google.common.util.concurrent.AtomicDouble;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zenvanor.vortexprisoncore.api.events.AddExperienceEvent;
import net.zenvanor.vortexprisoncore.api.events.InventoryItemAddEvent;
import net.zenvanor.vortexprisoncore.modules.enchants.EnchantManagerImpl;
import net.zenvanor.vortexprisoncore.modules.enchants.EnchantWrapper;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class SmeltEnchant extends EnchantWrapper {

    public SmeltEnchant(int level) {
        super(EnchantManagerImpl.getEnchantEntry("smelt"), level, InventoryItemAddEvent.class);
    }

    /**
     * Maps a source material to its smelted result. Materials not listed are left as they are.
     */
    private static final Map<Material, Material> SMELT_MAP = new HashMap<>();
    /**
     * XP per item for ores only. Raw minerals and raw blocks are missing here, so smelting them
     * gives 0 XP through getOrDefault.
     */
    private static final Map<Material, Double> EXP_MAP = new HashMap<>();

    static {
        // Regular ores
        SMELT_MAP.put(Material.COPPER_ORE, Material.COPPER_INGOT);
        SMELT_MAP.put(Material.IRON_ORE, Material.IRON_INGOT);
        SMELT_MAP.put(Material.GOLD_ORE, Material.GOLD_INGOT);
        SMELT_MAP.put(Material.NETHER_GOLD_ORE, Material.GOLD_INGOT);
        SMELT_MAP.put(Material.ANCIENT_DEBRIS, Material.NETHERITE_SCRAP);

        // Raw minerals
        SMELT_MAP.put(Material.RAW_COPPER, Material.COPPER_INGOT);
        SMELT_MAP.put(Material.RAW_IRON, Material.IRON_INGOT);
        SMELT_MAP.put(Material.RAW_GOLD, Material.GOLD_INGOT);

        // Raw minerals blocks
        SMELT_MAP.put(Material.RAW_COPPER_BLOCK, Material.COPPER_BLOCK);
        SMELT_MAP.put(Material.RAW_IRON_BLOCK, Material.IRON_BLOCK);
        SMELT_MAP.put(Material.RAW_GOLD_BLOCK, Material.GOLD_BLOCK);

        // Experience values (in XP)
        EXP_MAP.put(Material.COPPER_ORE, 0.7);
        EXP_MAP.put(Material.IRON_ORE, 0.7);
        EXP_MAP.put(Material.GOLD_ORE, 1.0);
        EXP_MAP.put(Material.NETHER_GOLD_ORE, 1.0);
        EXP_MAP.put(Material.ANCIENT_DEBRIS, 2.0);
    }

    @Override
    public void run(Event event, Player player, ItemStack item) {
        if (event instanceof InventoryItemAddEvent inventoryItemAddEvent) {
            Collection<ItemStack> drops = inventoryItemAddEvent.getItems();

            if (apply(player)) {
                AtomicBoolean modified = new AtomicBoolean(false);
                AtomicDouble expToAdd = new AtomicDouble(0);

                // setType changes the stack in the event's own collection, so no new list is
                // built. Smelt XP is XP per item times the stack amount.
                drops.forEach(drop -> {
                    if (SMELT_MAP.containsKey(drop.getType())) {
                        Material original = drop.getType();
                        drop.setType(SMELT_MAP.get(original));
                        expToAdd.addAndGet(EXP_MAP.getOrDefault(original, 0.0) * drop.getAmount());
                        modified.set(true);
                    }
                });

                // If no drop was smeltable, nothing happens: no XP and no effects.
                if (!modified.get()) {
                    return;
                }

                if (expToAdd.get() > 0) {
                    // The total is rounded before it is sent. For example, 3 iron ore gives 0.7 ×
                    // 3 = 2.1, which rounds to 2 XP.
                    AddExperienceEvent addExperienceEvent = new AddExperienceEvent(player, (int) Math.round(expToAdd.get()));
                    addExperienceEvent.callEvent();
                    player.giveExp(addExperienceEvent.getAmount());
                }

                // **Fire effects**
                Location blockLocation = inventoryItemAddEvent.getLocation();
                // The effects are skipped when the event has no location.
                if (blockLocation != null) {
                    blockLocation.getWorld().spawnParticle(
                            Particle.FLAME,
                            blockLocation.getX(), blockLocation.getY(), blockLocation.getZ(),
                            10, 0.5, 0.5, 0.5, 0.01
                    );
                    player.playSound(blockLocation, Sound.BLOCK_AMETHYST_BLOCK_PLACE, 0.5f, 1.0f);
                }
            }
        }
    }
}
