/*
 * Builds a configured bomb from its section of the bombs config and carries out its explosion. The
 * constructor reads radius, fuse, sound and particle settings and prepares one template item
 * tagged with the bomb id; getItem returns that template and getItem(int) returns a resized copy.
 * explode clears each non-air block of the sphere that lies inside a mine and tallies the drops,
 * then gives those drops back at the player's location. It then turns the same tallies into token
 * rolls and collection progress for the first mine it met.
 */
package net.zenvanor.vortexprisoncore.modules.bomb;

import com.songoda.ultimatestacker.api.UltimateStackerApi;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.bomb.Bomb;
import net.zenvanor.vortexprisoncore.api.mines.Mine;
import net.zenvanor.vortexprisoncore.api.mines.MineManager;
import net.zenvanor.vortexprisoncore.api.tokens.MineEntry;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexprisoncore.database.DataHelper;
import net.zenvanor.vortexprisoncore.modules.collections.CollectionsManagerImpl;
import net.zenvanor.vortexprisoncore.modules.treasures.TreasureManager;
import net.zenvanor.vortexprisoncore.utils.Colors;
import net.zenvanor.vortexprisoncore.utils.Lang;
import net.zenvanor.vortexprisoncore.utils.Sphere;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class BombImpl implements Bomb {

    private final String id;
    private final int explosionRadius;
    private final int fuseTime;
    private final String dropSound;
    private final String explosionSound;
    private final String explosionParticle;
    private final ItemStack itemStack;

    /**
     * The section for this id is read without a presence check, so the id must exist under Bombs.
     */
    public BombImpl(String id) {
        this.id = id;

        ConfigurationSection section = Config.getBombsConfig().getConfigurationSection("Bombs." + id);

        this.explosionRadius = section.getInt("Explosion Radius");
        this.dropSound = section.getString("Drop Sound");
        this.explosionSound = section.getString("Explosion Sound");
        this.explosionParticle = section.getString("Explosion Particle");
        this.fuseTime = section.getInt("Fuse Time");

        Material material;
        // An unset or unknown material name makes valueOf throw. The bomb then falls back to TNT
        // with a warning instead of failing to load.
        try {
            material = Material.valueOf(section.getString("Item.Material"));
        }catch (Exception ignored) {
            material = Material.TNT;
            VortexPrisonCore.getInstance().getLogger().warning("Invalid material for bomb " + id + ". Using TNT instead.");
        }

        ItemStack itemStack = new ItemStack(material);
        ItemMeta itemMeta = itemStack.getItemMeta();

        // Glow is made in two steps: this flag hides the enchantment line, and the Unbreaking
        // enchantment added after setItemMeta gives the shine.
        boolean glow = section.getBoolean("Item.Glow");
        if(glow) {
            itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        if(section.contains("Item.Custom Model Data")) {
            itemMeta.setCustomModelData(section.getInt("Item.Custom Model Data"));
        }

        itemMeta.displayName(Colors.formatComponent(section.getString("Item.Name")));
        itemMeta.lore(Colors.formatComponent(section.getStringList("Item.Lore")));

        PersistentDataContainer dataContainer = itemMeta.getPersistentDataContainer();
        // The id is stored under BOMB_KEY in the item's persistent data. BombsManagerImpl.isBomb
        // and of read the same key to recognise the item and map it back to this bomb.
        dataContainer.set(VortexPrisonCore.BOMB_KEY, PersistentDataType.STRING, id);

        itemStack.setItemMeta(itemMeta);

        // The enchantment is added only after setItemMeta, because setting the earlier meta would
        // replace it.
        if(glow) {
            itemStack.addUnsafeEnchantment(Enchantment.UNBREAKING, 1);
        }

        this.itemStack = itemStack;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public ItemStack getItem() {
        return itemStack;
    }

    /**
     * Works on a clone so the shared template keeps its amount; for example, getItem(16) returns a
     * separate stack of 16.
     */
    public ItemStack getItem(int amount) {
        ItemStack clone = itemStack.clone();
        clone.setAmount(amount);
        return clone;
    }

    @Override
    public int getFuseTime() {
        return fuseTime;
    }

    @Override
    public int getExplosionRadius() {
        return explosionRadius;
    }

    @Override
    public String getDropSound() {
        return dropSound;
    }

    @Override
    public String getExplosionSound() {
        return explosionSound;
    }

    @Override
    public String getExplosionParticle() {
        return explosionParticle;
    }

    public void explode(Player player, Location location) throws Exception {
        // Drops are keyed by ItemStack, so identical drops (same type, meta and amount) merge into
        // one entry. For example, three stone blocks each dropping one cobblestone give a single
        // entry with a count of 3.
        Map<ItemStack, Integer> brokenBlocks = new HashMap<>();
        World world = location.getWorld();
        Sphere sphere = new Sphere(location, explosionRadius);

        // Lets the lambda record the first mine name it sees. Only that mine is used later for
        // token rolls, even if the sphere spans several mines.
        AtomicReference<String> mineName = new AtomicReference<>();

        MineManager mineManager = VortexPrisonCoreApi.getMineManager();
        sphere.getBlocks().forEach(loc -> {
            Block block = loc.getBlock();
            Mine mine = mineManager.getMineAt(loc);
            if(mine != null) {
                if(mineName.get() == null) {
                    mineName.set(mine.getName());
                }
                // Air adds no drops and counts toward neither broken blocks nor treasures.
                if(block.getType() != Material.AIR) {
                    block.getDrops().forEach(itemStack -> {
                        brokenBlocks.compute(itemStack, (key, value) -> {
                            if(value != null) {
                                return value + itemStack.getAmount();
                            }
                            return itemStack.getAmount();
                        });
                    });

                    mine.incrementBrokenBlocks();

                    // Passing false skips physics updates, so neighbouring blocks don't react to
                    // each removal.
                    block.setType(Material.AIR, false);
                    // Treasures are run once per cleared block, so a larger radius gives more
                    // rolls.
                    TreasureManager.runTreasures(mine.getId(), player);
                }
            }
        });

        // With UltimateStacker enabled, each tally becomes one stack created with its full amount
        // at the player's location.
        if(Bukkit.getPluginManager().isPluginEnabled("UltimateStacker")) {
            for(Map.Entry<ItemStack, Integer> entry : brokenBlocks.entrySet()) {
                UltimateStackerApi.getStackedItemManager().createStack(entry.getKey(), player.getLocation(), entry.getValue());
            }
        }else {
            for(Map.Entry<ItemStack, Integer> entry : brokenBlocks.entrySet()) {
                int amount = entry.getValue();
                // Splits each tally into drops of at most 64; for example, 150 gives drops of 64,
                // 64 and 22.
                while(amount > 0) {
                    int stackAmount = Math.min(amount, 64);
                    ItemStack itemStack = entry.getKey().clone();
                    itemStack.setAmount(stackAmount);
                    world.dropItemNaturally(player.getLocation(), itemStack);
                    amount -= stackAmount;
                }
            }
        }

        long tokensTotal = 0;
        // This is null if no block lay inside a mine; brokenBlocks is then empty, so the loop
        // below does nothing.
        String finalMine = mineName.get();
        boolean collectionsAdded = false;

        CollectionsManagerImpl collectionsManager = (CollectionsManagerImpl) VortexPrisonCoreApi.getCollectionsManager();

        for(Map.Entry<ItemStack, Integer> entry : brokenBlocks.entrySet()) {
            Material material = entry.getKey().getType();
            try {
                // If the mine has no token entry, the material is skipped entirely, including its
                // collection progress.
                MineEntry mineEntry = VortexPrisonCoreApi.getTokenManager().getMineEntry(finalMine);
                if(mineEntry == null) {
                    continue;
                }

                List<MineEntry.ChanceEntry> entries = mineEntry.getEntries(material.name());
                for(MineEntry.ChanceEntry chanceEntry : entries) {
                    // Each chance entry for the drop's material is rolled once with the whole
                    // tally as the batch size.
                    tokensTotal += chanceEntry.rollBatch(entry.getValue());
                }
            }catch (Exception e) {
                VortexPrisonCore.getInstance().getLogger().warning("Error while adding tokens for material " + material.name() + " in mine " + finalMine);
                e.printStackTrace();
                continue;
            }

            // Collection progress is keyed by the material of the drop, not of the broken block.
            boolean added = collectionsManager.addToPlayerCollection(player, material.name(), entry.getValue());
            if(added) {
                collectionsManager.checkCollectionUnlocked(player, collectionsManager.getPlayerCollection(player, material.name()));
                collectionsAdded = true;
            }
        }

        // Collections are saved at most once per explosion, after every material is processed.
        if(collectionsAdded) {
            DataHelper.saveCollectionsAsync(player.getUniqueId(), collectionsManager.getPlayerCollections(player));
        }

        if(tokensTotal > 0) {
            // Tokens are credited as one sum with a single message.
            VortexPrisonCoreApi.getEconomyManager().getEconomy("token", player).addBalance(BigDecimal.valueOf(tokensTotal), true);
            Lang.send(player, "Tokens.Added", new MiniMessagePlaceholder("tokens", String.valueOf(tokensTotal)));
        }

    }

}
