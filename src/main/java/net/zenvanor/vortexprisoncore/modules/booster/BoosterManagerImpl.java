/*
 * Loads booster definitions from the config's "Boosters" section, restores saved active boosters
 * from the repository, activates them, and then runs itself off the main thread about once a
 * second as a countdown. addBooster either stacks time onto a matching active booster or
 * activates, saves and stores a new one, while removeBooster deactivates, deletes and forgets it.
 * The countdown and addBooster share the activeBoosters map and are synchronized on this instance.
 * applyEconomyBoosters turns a reward amount into a boosted one. The join and disconnect hooks
 * clear remembered potion effects and then forward the player to every active booster.
 */
package net.zenvanor.vortexprisoncore.modules.booster;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.booster.ActiveBooster;
import net.zenvanor.vortexprisoncore.api.booster.BoosterEntry;
import net.zenvanor.vortexprisoncore.api.booster.BoosterManager;
import net.zenvanor.vortexprisoncore.api.booster.BoosterType;
import net.zenvanor.vortexprisoncore.api.hooks.DisconnectHook;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.modules.booster.types.EconomyBooster;
import net.zenvanor.vortexprisoncore.modules.booster.types.EffectBooster;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterDisconnectHook;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterJoinHook;
import net.zenvanor.vortexprisoncore.repository.BoosterRepository;
import net.zenvanor.vortexprisoncore.repository.data.BoosterData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;

@RegisterJoinHook
@RegisterDisconnectHook
@Component(registerSubclasses = BoosterManager.class)
public class BoosterManagerImpl extends BukkitRunnable implements BoosterManager, JoinHook, DisconnectHook {

    private final BoosterRepository boosterRepository;

    /**
     * Keyed by the BoosterData id; a ConcurrentHashMap lets the async countdown iterate while
     * other threads put or remove entries.
     */
    private final Map<Long, ActiveBooster> activeBoosters;

    /**
     * Keyed by entry id and filled only in the constructor, so it holds just config entries with a
     * usable type.
     */
    private final Map<String, BoosterEntry> boosters;


    /**
     * Counts countdown runs from 1 to 10 and is reset at 10, so it only gates the periodic save.
     */
    private int tick = 0;

    /**
     * Static, so a second construction in the same class loader throws instead of starting a
     * second timer.
     */
    private static boolean initialized = false;
    public BoosterManagerImpl(VortexPrisonCore plugin, BoosterRepository boosterRepository) {

        if(initialized) throw new IllegalStateException("BoosterManagerImpl already initialized");
        initialized = true;

        this.boosterRepository = boosterRepository;
        this.activeBoosters = new ConcurrentHashMap<>();
        this.boosters = new ConcurrentHashMap<>();

        ConfigurationSection boostersSection = Config.getBoostersConfig().getConfigurationSection("Boosters");
        for (String boosterId : boostersSection.getKeys(false)) {
            ConfigurationSection boosterSection = boostersSection.getConfigurationSection(boosterId);
            BoosterType type;
            try {
                // A missing Type key yields "UNKNOWN"; a name that is not a constant makes valueOf
                // throw, and both cases skip the entry with a warning.
                type = BoosterType.valueOf(boosterSection.getString("Type", "UNKNOWN"));
            } catch (Exception e) {
                plugin.getLogger().warning("Booster type not found for: " + boosterId);
                continue;
            }

            if(type == BoosterType.UNKNOWN) {
                plugin.getLogger().warning("Booster type not found for: " + boosterId);
                continue;
            }

            BoosterEntry entry = Config.getBoosterEntry(boosterId);
            boosters.put(entry.getId(), entry);
        }

        //Load all active boosters from database
        Iterable<BoosterData> boosterDataList = boosterRepository.findAll();
        for (BoosterData boosterData : boosterDataList) {
            BoosterType type = boosterData.getType();
            // Database rows whose booster id is no longer in the config are skipped but left in
            // the repository.
            BoosterEntry entry = boosters.get(boosterData.getBoosterId());
            if (entry == null) {
                plugin.getLogger().warning("Booster entry not found for: " + boosterData.getBoosterId() + " but it was in the database");
                continue;
            }
            ActiveBooster activeBooster;
            // Only ECONOMY and EFFECT rows are restored; any other type is silently dropped from
            // memory.
            switch (type) {
                case ECONOMY:
                    activeBooster = new EconomyBooster(boosterData, entry, boosterData.getPlayer());
                    activeBoosters.put(boosterData.getId(), activeBooster);
                    break;
                case EFFECT:
                    activeBooster = new EffectBooster(boosterData, entry, boosterData.getPlayer());
                    activeBoosters.put(boosterData.getId(), activeBooster);
                    break;
            }
        }

        //Activate all active boosters
        for (ActiveBooster activeBooster : activeBoosters.values()) {
            // Only the no-argument activate runs here; players online later reach each booster
            // through onJoin.
            activeBooster.activate();
        }

        //Start running scheduler
        runTaskTimerAsynchronously(plugin, 20L, 20L);
    }

    /**
     * Two boosters count as the same only when id, type, global flag and player string all match,
     * so a global and a personal booster never stack together.
     */
    public boolean isSameBooster(ActiveBooster activeBooster, ActiveBooster other) {
        return activeBooster.getId().equals(other.getId())
                && activeBooster.getType() == other.getType()
                && activeBooster.isGlobal() == other.isGlobal()
                && activeBooster.getPlayer().equals(other.getPlayer());
    }

    @Override
    public Set<ActiveBooster> getPlayerBooster(UUID playerUUID) {
        // Matches the stored player string against the UUID's string form, so global boosters are
        // included only if their player string happens to equal it.
        return activeBoosters.values().stream()
                .filter(activeBooster -> activeBooster.getPlayer().equals(playerUUID.toString()))
                .collect(Collectors.toSet());
    }

    @Override
    public Set<ActiveBooster> getActiveBoosters() {
        // Returns an immutable snapshot, so callers iterating it are unaffected by later adds or
        // removals.
        return Set.copyOf(activeBoosters.values());
    }

    @Override
    public Set<BoosterEntry> getBoosters() {
        return Set.copyOf(boosters.values());
    }

    @Override
    public synchronized boolean addBooster(ActiveBooster activeBooster) {
        // Both casts require ActiveBoosterImpl; any other implementation fails with
        // ClassCastException.
        ActiveBoosterImpl toAdd = (ActiveBoosterImpl) activeBooster;

        ActiveBoosterImpl other = (ActiveBoosterImpl) activeBoosters.values().stream()
                .filter(b -> isSameBooster(activeBooster, b)).findFirst().orElse(null);
        if(other != null) {
            // A duplicate is refused, returning false and storing nothing, unless the setting for
            // its scope (personal or global) allows multiples.
            if(!Config.getBoostersConfig().getBoolean("Settings.Allow Multiple Personal Boosters") && !toAdd.isGlobal()) return false;
            if(!Config.getBoostersConfig().getBoolean("Settings.Allow Multiple Global Boosters") && toAdd.isGlobal()) return false;

            //stack
            other.setTimeLeftSeconds(other.getTimeLeftSeconds() + activeBooster.getTimeLeftSeconds());
            other.getBoosterData().setTotalTime(other.getBoosterData().getTotalTime() + activeBooster.getTimeLeftSeconds());
            boosterRepository.save(other.getBoosterData());
            return true;
        }

        // The general activate runs first, then the per-player activate for every online player
        // when global, or only the owner if online.
        toAdd.activate();

        if(toAdd.isGlobal()) {
            Bukkit.getOnlinePlayers().forEach(toAdd::activate);
        } else {
            UUID playerUUID = UUID.fromString(toAdd.getPlayer());
            Player player = Bukkit.getPlayer(playerUUID);
            if(player != null)
                toAdd.activate(player);
        }

        // The map key is read from the BoosterData after it has been saved.
        boosterRepository.save(toAdd.getBoosterData());
        activeBoosters.put(toAdd.getBoosterData().getId(), activeBooster);

        return true;
    }

    @Override
    public void removeBooster(ActiveBooster activeBooster) {
        if(activeBooster instanceof ActiveBoosterImpl boosterImpl) {
            boosterImpl.deactivate();
            // Deactivates before deleting and removing; run calls this while iterating the map,
            // which the concurrent map tolerates.
            boosterRepository.deleteById(boosterImpl.getBoosterData().getId());
            activeBoosters.remove(boosterImpl.getBoosterData().getId());
        }
    }

    @Override
    public BigDecimal applyEconomyBoosters(Player player, BigDecimal amount) {
        // Negative amounts are returned untouched; zero passes through and stays zero.
        if (amount.compareTo(BigDecimal.ZERO) < 0) return amount;

        //Get all active economy boosters
        Set<ActiveBooster> activeBoosters = getActiveBoosters().stream()
                .filter(activeBooster -> activeBooster.getType() == BoosterType.ECONOMY)
                .collect(Collectors.toSet());

        if (activeBoosters.isEmpty()) return amount;

        if(Config.getBoostersConfig().getBoolean("Settings.Add Global And Personal Boosters")) {
            // Sum the bonuses of the boosters that apply to this player and apply them once
            Set<ActiveBooster> applicable = activeBoosters.stream()
                    .filter(activeBooster -> ((ActiveBoosterImpl) activeBooster).hasPermission(player)
                            && (activeBooster.getPlayer().equals(player.getUniqueId().toString()) || activeBooster.isGlobal()))
                    .collect(Collectors.toSet());
            if (!applicable.isEmpty()) {
                // Bonuses add up: multipliers 1.5 and 2.0 give 0.5 + 1.0 + 1 = 2.5, so 100 becomes
                // 250.
                double multiplier = applicable.stream().mapToDouble(ActiveBooster::getMultiplier).map(operand -> operand - 1).sum() + 1;
                amount = amount.multiply(BigDecimal.valueOf(multiplier));
            }
        } else {
            //Multiply by the highest multiplier
            Optional<ActiveBooster> booster = activeBoosters.stream()
                    .filter(activeBooster -> ((ActiveBoosterImpl) activeBooster).hasPermission(player)
                            && (activeBooster.getPlayer().equals(player.getUniqueId().toString()) || activeBooster.isGlobal()))
                    .max(Comparator.comparingDouble(ActiveBooster::getMultiplier));
            // No usable booster leaves the amount unchanged.
            if (booster.isEmpty()) return amount;
            ActiveBoosterImpl boosterImpl = (ActiveBoosterImpl) booster.get();
            if (boosterImpl.hasPermission(player)) {
                //Check if global or player booster
                if (booster.get().getPlayer().equals(player.getUniqueId().toString()) || booster.get().isGlobal()) {
                    amount = amount.multiply(BigDecimal.valueOf(booster.get().getMultiplier()));
                }
            }
        }

        return amount;
    }

    @Override
    public void onJoin(Player player) {
        //Clean previous effect boosters
        cleanEffects(player);
        getActiveBoosters().forEach(activeBooster -> {
            if(activeBooster instanceof ActiveBoosterImpl boosterImpl) {
                boosterImpl.onJoin(player);
            }
        });
    }

    /**
     * Removes every active potion effect whose type key matches a remembered entry, then empties
     * the stored list. Each stored entry must contain a ':' with the effect key after it, or
     * split(":")[1] throws. For example, an entry whose part after the colon is "speed" removes an
     * active effect whose type key is "speed". The list is reset only when one was stored.
     */
    private void cleanEffects(Player player) {
        List<String> effects = player.getPersistentDataContainer().get(VortexPrisonCore.EFFECT_BOOSTER_KEY,
                PersistentDataType.LIST.strings());
        if(effects != null) {
            for (String effect : effects) {
                String bukkitEffect = effect.split(":")[1];
                Collection<PotionEffect> effectCollection = player.getActivePotionEffects();
                List<PotionEffect> toRemove = new ArrayList<>();
                for (PotionEffect potionEffect : effectCollection) {
                    // Compares only the key part of the effect's namespaced key, without its
                    // namespace.
                    if (potionEffect.getType().getKey().getKey().equals(bukkitEffect)) {
                        toRemove.add(potionEffect);
                    }
                }
                // Effects are gathered first and removed after the scan of the active collection.
                for (PotionEffect potionEffect : toRemove) {
                    player.removePotionEffect(potionEffect.getType());
                }
            }
            player.getPersistentDataContainer()
                    .set(VortexPrisonCore.EFFECT_BOOSTER_KEY, PersistentDataType.LIST.strings(), new ArrayList<>());
        }
    }

    @Override
    public void onDisconnect(Player player) {
        // Same cleanup as on join, run before each booster handles the disconnect.
        cleanEffects(player);

        getActiveBoosters().forEach(activeBooster -> {
            if(activeBooster instanceof ActiveBoosterImpl boosterImpl) {
                boosterImpl.onDisconnect(player);
            }
        });
    }

    @Override
    public synchronized void run() {
        this.tick++;
        for(ActiveBooster activeBooster : activeBoosters.values()) {
            // A booster with 1 s left drops to 0 and is removed this run without a final tick.
            activeBooster.setTimeLeftSeconds(activeBooster.getTimeLeftSeconds() - 1);
            if(activeBooster.getTimeLeftSeconds() <= 0) {
                removeBooster(activeBooster);
                continue;
            }
            if(activeBooster instanceof ActiveBoosterImpl boosterImpl) {
                boosterImpl.tick();
                // Persists remaining time only on every tenth run, about every ten seconds.
                if(tick % 10 == 0) {
                    boosterRepository.save(boosterImpl.getBoosterData());
                }
            }
        }
        if(tick % 10 == 0) {
            // Resetting at 10 keeps the counter small and the modulo test repeating.
            tick = 0;
        }
    }
}
