/*
 * Keeps boosted potion effects on players by cancelling attempts to remove them. For each
 * potion-effect event on a player, it gathers the active boosters that are global or owned by that
 * player. It then keeps only the effect boosters whose effect type matches the event's old effect.
 * The event is cancelled only when the action is a removal, the cause is anything but PLUGIN, and
 * the player still has that effect type, so removals with the plugin cause go through.
 */
package net.zenvanor.vortexprisoncore.modules.booster.listener;

import java.util.Set;
import java.util.stream.Collectors;

import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.booster.ActiveBooster;
import net.zenvanor.vortexprisoncore.api.booster.BoosterType;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterListener;
import net.zenvanor.vortexprisoncore.modules.booster.types.EffectBooster;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.potion.PotionEffect;

@RegisterListener
public class EffectListener implements Listener {

    @EventHandler
    public void onEffectEvent(EntityPotionEffectEvent event) {
        // Events on non-player entities are ignored.
        if (!(event.getEntity() instanceof Player player))
            return;

        //Check if player has this booster
        Set<ActiveBooster> boosters = VortexPrisonCoreApi.getBoosterManager().getActiveBoosters().stream()
                .filter(activeBooster -> activeBooster.isGlobal() || activeBooster.getPlayer().equals(player.getUniqueId().toString()))
                .collect(Collectors.toSet());
        if (boosters.isEmpty())
            return;

        // The old effect is null when the player had no earlier effect of this type, as on a first
        // application, so there is nothing to keep.
        PotionEffect effect = event.getOldEffect();
        if (effect == null)
            return;

        Set<EffectBooster> booster = boosters.stream()
                .filter(activeBooster -> activeBooster.getType() == BoosterType.EFFECT)
                .map(activeBooster -> (EffectBooster) activeBooster)
                .filter(activeBooster -> effect.getType().equals(activeBooster.getEffect()))
                .collect(Collectors.toSet());

        if (booster.isEmpty())
            return;

        // Checks the player's current effects by type only, so any amplifier or duration of that
        // type counts as present.
        boolean contains = player.getActivePotionEffects().stream().anyMatch(potionEffect -> potionEffect.getType().equals(effect.getType()));
        //If player already has the effect and something other than a plugin removes it, cancel the removal
        if (event.getAction() == EntityPotionEffectEvent.Action.REMOVED && !event.getCause().equals(EntityPotionEffectEvent.Cause.PLUGIN) && contains) {
            event.setCancelled(true);
        }
    }

}
