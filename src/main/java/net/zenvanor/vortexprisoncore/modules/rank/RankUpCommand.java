/*
 * Runs the rankup command for a player, moving them to the next rank when they can pay for it. It
 * reads the player's rank, refuses at the top rank, and then checks the money and token balances
 * against the next rank's prices before changing anything. Once both checks pass, it advances the
 * rank, takes both payments and runs the rank's unlock commands, sending message lines to the
 * player and dispatching the rest from the console.
 */
package net.zenvanor.vortexprisoncore.modules.rank;

import java.math.BigDecimal;
import java.util.List;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.economy.Economy;
import net.zenvanor.vortexprisoncore.api.rank.RankEntry;
import net.zenvanor.vortexprisoncore.api.rank.RankManager;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterCommand;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@RegisterCommand(commandName = "rankup")
public class RankUpCommand implements CommandExecutor {

    @Inject
    private VortexPrisonCore plugin;

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Non-players get no response, and the command still reports success.
        if (sender instanceof Player player) {

            RankManager rankManager = VortexPrisonCoreApi.getRankManager();

            //if player is max rank, return
            if (rankManager.isMaxRank(player.getUniqueId())) {
                Lang.send(player, "Rank.Max Rank");
                return true;
            }

            //Get next rank
            char nextRank = (char) (rankManager.getPlayerRank(player.getUniqueId()) + 1);

            //Get economies
            Economy moneyEconomy = VortexPrisonCoreApi.getEconomyManager().getEconomy("money", player);
            Economy tokenEconomy = VortexPrisonCoreApi.getEconomyManager().getEconomy("token", player);

            //Get rank prices
            long moneyPrice = rankManager.getMoneyPrice(nextRank);
            // Both balance checks run before any change, so a player short on tokens keeps both
            // their rank and their money.
            if (!moneyEconomy.hasBalance(BigDecimal.valueOf(moneyPrice))) {
                Lang.send(player, "Money.Not Enough Money");
                return true;
            }

            long tokenPrice = rankManager.getTokenPrice(nextRank);
            if (!tokenEconomy.hasBalance(BigDecimal.valueOf(tokenPrice))) {
                Lang.send(player, "Tokens.Not Enough Tokens");
                return true;
            }

            //Get rank
            RankEntry rankEntry = rankManager.getRank(nextRank);

            //Set player rank
            rankManager.rankUpPlayer(player.getUniqueId());

            //Remove money and tokens
            moneyEconomy.removeBalance(BigDecimal.valueOf(moneyPrice));
            // Payment is taken after the rank is set, using the prices read before the rank
            // changed.
            tokenEconomy.removeBalance(BigDecimal.valueOf(tokenPrice));

            //Run commands
            List<String> commands = rankEntry.getUnlockCommands();
            for (String commandString : commands) {
                // Only lines starting with "[MESSAGE] ", including the space, are sent as chat;
                // the prefix is stripped and the rest is formatted.
                if (commandString.startsWith("[MESSAGE] ")) {
                    AdventureUtils.sendMessage(AdventureUtils.formatComponent(commandString.replace("[MESSAGE] ", "")), player);
                    continue;
                }
                // Every other line runs as the console with each "<player>" replaced by the
                // player's name.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), commandString.replace("<player>", player.getName()));
            }
        }
        return true;
    }

    public void setPlugin(VortexPrisonCore plugin) {
        this.plugin = plugin;
    }
}
