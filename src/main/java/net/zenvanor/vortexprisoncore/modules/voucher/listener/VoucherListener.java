/*
 * Redeems voucher items when a player interacts while holding one. The held item is looked up as a
 * voucher and the event is cancelled. The voucher's conditions are then checked in list order. If
 * all of them pass, one item is removed and the console command list runs, followed by the player
 * command list. The first condition that fails runs its own command list instead, and nothing else
 * happens.
 */
package net.zenvanor.vortexprisoncore.modules.voucher.listener;

import java.util.List;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexprisoncore.api.voucher.Voucher;
import net.zenvanor.vortexprisoncore.api.voucher.VoucherCondition;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterListener;
import net.zenvanor.vortexprisoncore.modules.voucher.ConditionParser;
import net.zenvanor.vortexprisoncore.modules.voucher.VoucherManagerImpl;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

@RegisterListener
public class VoucherListener implements Listener {

    /**
     * Set by the injector or by setVoucherManager, and onPlayerInteract needs it to be set before
     * the first event arrives.
     */
    @Inject
    private VoucherManagerImpl voucherManager;

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        ItemStack item = event.getItem();
        if (item == null || item.getType().isAir()) return;

        // A null result means the item is not a voucher, so the event is left as it was.
        Voucher voucher = voucherManager.getVoucher(item);
        if (voucher != null) {
            // Cancelling stops the held item's normal use, such as being placed, from also taking
            // place.
            event.setCancelled(true);
            Player player = event.getPlayer();
            String playerName = player.getName();

            //Check if conditions match; on the first failed one run its commands and stop
            List<VoucherCondition> conditions = voucher.getConditions();
            if (!conditions.isEmpty()) {
                for (VoucherCondition condition : conditions) {
                    // A failing condition ends the redemption here, so its commands run, the
                    // voucher stays in the inventory and no reward command runs.
                    if (!ConditionParser.evaluateCondition(condition.getCondition(), player)) {
                        List<String> commands = condition.getCommands();
                        for (String command : commands) {
                            if (command.startsWith("[MESSAGE_KEY:")) {
                                // The key is the entry with the prefix and every closing bracket
                                // removed, so "[MESSAGE_KEY:no-rank]" sends the key "no-rank".
                                String key = command.replace("[MESSAGE_KEY:", "").replace("]", "");
                                Lang.send(player, key);
                            } else if (command.startsWith("[MESSAGE]")) {
                                String message = command.replace("[MESSAGE]", "");
                                AdventureUtils.sendMessage(AdventureUtils.formatComponent(message), player);
                            } else {
                                // Any other entry runs as the console, with each "<player>"
                                // replaced by the clicking player's name.
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("<player>", playerName));
                            }
                        }
                        return;
                    }
                }
            }

            //Remove a single voucher item from the player's inventory
            ItemStack clone = item.clone();
            // An amount of 1 makes the removal take a single item, so a stack of 5 vouchers is
            // left at 4, and this happens before any reward runs.
            clone.setAmount(1);
            player.getInventory().removeItemAnySlot(clone);

            //Console commands
            List<String> consoleCommands = voucher.getConsoleCommands();
            if (consoleCommands != null && !consoleCommands.isEmpty()) {
                for (String consoleCommand : voucher.getConsoleCommands()) {
                    // Empty entries are skipped, and "[MESSAGE]" is the only prefix recognized
                    // here, so other lines run as the console with "<player>" substituted.
                    if (consoleCommand.isEmpty()) continue;
                    if (consoleCommand.startsWith("[MESSAGE]")) {
                        String message = consoleCommand.replace("[MESSAGE]", "");
                        AdventureUtils.sendMessage(AdventureUtils.formatComponent(message), player);
                    } else {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), consoleCommand.replace("<player>", playerName));
                    }
                }
            }

            //Player commands
            List<String> playerCommands = voucher.getPlayerCommands();
            if (playerCommands != null && !playerCommands.isEmpty()) {
                for (String playerCommand : voucher.getPlayerCommands()) {
                    if (playerCommand.isEmpty()) continue;
                    if (playerCommand.startsWith("[MESSAGE]")) {
                        String message = playerCommand.replace("[MESSAGE]", "");
                        AdventureUtils.sendMessage(AdventureUtils.formatComponent(message), player);
                    } else {
                        // These run as the player, under that player's own permissions, and
                        // "<player>" is not substituted.
                        player.performCommand(playerCommand);
                    }
                }
            }

        }
    }


    /**
     * Lets a caller supply the manager directly instead of through injection.
     */
    public void setVoucherManager(VoucherManagerImpl voucherManager) {
        this.voucherManager = voucherManager;
    }
}
