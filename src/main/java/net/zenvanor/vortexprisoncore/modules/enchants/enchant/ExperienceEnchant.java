/*
 * Raises the experience granted through an AddExperienceEvent by 25 percent per enchant level,
 * each time apply allows it for the player.
 */
package net.zenvanor.vortexprisoncore.modules.enchants.enchant;

import net.zenvanor.vortexprisoncore.api.events.AddExperienceEvent;
import net.zenvanor.vortexprisoncore.modules.enchants.EnchantManagerImpl;
import net.zenvanor.vortexprisoncore.modules.enchants.EnchantWrapper;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class ExperienceEnchant extends EnchantWrapper {

    public ExperienceEnchant(int level) {
        super(EnchantManagerImpl.getEnchantEntry("experience"), level, AddExperienceEvent.class);
    }

    @Override
    public void run(Event event, Player player, ItemStack item) {

        if (event instanceof AddExperienceEvent addExperienceEvent) {
            if (apply(player)) {
                // The multiplier is 1 + level × 0.25, and the cast truncates the result. At level
                // 2, 10 XP becomes 15, and 7 XP at level 1 becomes 8.75, which truncates to 8.
                addExperienceEvent.setAmount((int) (addExperienceEvent.getAmount() * (1 + (getLevel() * 0.25))));
            }
        }
    }
}
