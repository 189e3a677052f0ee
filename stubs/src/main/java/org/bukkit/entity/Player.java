// Stand-in for the Paper API (org.bukkit.entity.Player): an online player of the stand-in server. Its messages are
// printed with its name, its experience, potion effects and persistent data are kept, and actions fire their events.
package org.bukkit.entity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import standin.StandInServer;

public class Player extends HumanEntity implements CommandSender {
    private final boolean playedBefore;
    private int level;
    private int exp;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<PotionEffectType, Integer> effectEnds = new LinkedHashMap<>();
    private final List<String> unread = new ArrayList<>();

    public Player(String name, Location location, boolean playedBefore) {
        super(name, StandInServer.uuid(name), location);
        this.playedBefore = playedBefore;
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public void sendMessage(Component message) {
        String text = StandInServer.plain(message);
        synchronized (unread) {
            unread.add(text);
        }
        text.lines().forEach(line -> StandInServer.get().print("[" + getName() + "] " + line));
    }

    /** The messages received since the last call. */
    public List<String> takeMessages() {
        synchronized (unread) {
            List<String> messages = new ArrayList<>(unread);
            unread.clear();
            return messages;
        }
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public boolean performCommand(String command) {
        return getServer().dispatchCommand(this, command);
    }

    /**
     * Both playSound overloads do nothing here, where Paper sends the sound to the player's
     * client.
     */
    public void playSound(Location location, String sound, float volume, float pitch) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public int getLevel() {
        return level;
    }

    /** Progress towards the next level, 0 to 1. */
    public float getExp() {
        return (float) exp / expToLevel();
    }

    private int expToLevel() {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    public void giveExp(int amount) {
        // A negative amount only lowers exp here, possibly below zero, and never drops a level,
        // unlike Paper, which takes levels away.
        exp += amount;
        while (exp >= expToLevel()) {
            exp -= expToLevel();
            level++;
        }
    }

    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone());
        if (!event.callEvent()) return false;
        location = event.getTo().clone();
        return true;
    }

    /** Walks to the location, unless a PlayerMoveEvent listener cancels it. */
    public boolean move(Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
        if (!event.callEvent()) return false;
        location = to.clone();
        return true;
    }

    public CompletableFuture<Boolean> teleportAsync(Location to) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        StandInServer.get().runSync(() -> result.complete(teleport(to)));
        return result;
    }

    public synchronized Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old;
        synchronized (this) {
            old = effects.get(effect.getType());
        }
        EntityPotionEffectEvent event = new EntityPotionEffectEvent(this, old, EntityPotionEffectEvent.Cause.PLUGIN,
                old == null ? EntityPotionEffectEvent.Action.ADDED : EntityPotionEffectEvent.Action.CHANGED);
        if (!event.callEvent()) return false;
        synchronized (this) {
            effects.put(effect.getType(), effect);
            effectEnds.put(effect.getType(), effect.getDuration() < 0 ? -1 : Bukkit.getCurrentTick() + effect.getDuration());
        }
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        removePotionEffect(type, EntityPotionEffectEvent.Cause.PLUGIN);
    }

    /** Removes the effect for the cause, unless a listener cancels the removal. */
    public boolean removePotionEffect(PotionEffectType type, EntityPotionEffectEvent.Cause cause) {
        PotionEffect old;
        synchronized (this) {
            old = effects.get(type);
        }
        if (old == null || !new EntityPotionEffectEvent(this, old, cause, EntityPotionEffectEvent.Action.REMOVED).callEvent()) return false;
        synchronized (this) {
            effects.remove(type);
            effectEnds.remove(type);
        }
        return true;
    }

    /** Ticks left of the effect (-1: forever). */
    public synchronized int getEffectTicksLeft(PotionEffectType type) {
        int end = effectEnds.getOrDefault(type, -1);
        return end < 0 ? -1 : end - Bukkit.getCurrentTick();
    }

    /** One tick: effects that ran out expire. */
    public void tick(int tick) {
        List<PotionEffectType> expired = new ArrayList<>();
        synchronized (this) {
            effectEnds.forEach((type, end) -> {
                if (end >= 0 && end <= tick) expired.add(type);
            });
        }
        expired.forEach(type -> removePotionEffect(type, EntityPotionEffectEvent.Cause.EXPIRATION));
    }

    /** Writes what the server keeps of the player between sessions. */
    public void save(DataOutputStream out) throws IOException {
        ItemStack[] contents = getInventory().getContents();
        out.writeInt(contents.length);
        for (ItemStack item : contents) {
            byte[] bytes = item == null ? new byte[0] : item.serializeAsBytes();
            out.writeInt(bytes.length);
            out.write(bytes);
        }
        out.writeInt(getInventory().getHeldItemSlot());
        out.writeInt(level);
        out.writeInt(exp);
        out.writeDouble(location.getX());
        out.writeDouble(location.getY());
        out.writeDouble(location.getZ());
        data.write(out);
    }

    public void load(DataInputStream in) throws IOException {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            byte[] bytes = in.readNBytes(in.readInt());
            getInventory().setItem(i, bytes.length == 0 ? null : ItemStack.deserializeBytes(bytes));
        }
        getInventory().setHeldItemSlot(in.readInt());
        level = in.readInt();
        exp = in.readInt();
        location = new Location(location.getWorld(), in.readDouble(), in.readDouble(), in.readDouble());
        data = PersistentDataContainer.read(in);
    }
}
