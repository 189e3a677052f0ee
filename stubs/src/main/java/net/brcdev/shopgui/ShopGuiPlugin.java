// Stand-in for ShopGUI+'s plug-in (net.brcdev.shopgui.ShopGuiPlugin): reads the sell price of one item per material
// from plugins/ShopGUIPlus/prices.yml (written with defaults when missing) and registers `/sellhand`, which prices the
// held stack, fires ShopPreTransactionEvent and, unless cancelled, takes the stack and reports the final price.
package net.brcdev.shopgui;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.brcdev.shopgui.event.ShopPreTransactionEvent;
import net.brcdev.shopgui.shop.ShopManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ShopGuiPlugin extends JavaPlugin {

    private static final String DEFAULT_PRICES = """
            # Sell price of one item, per material
            STONE: 1.0
            COBBLESTONE: 0.5
            COAL: 2.0
            COAL_ORE: 2.0
            COAL_BLOCK: 18.0
            RAW_IRON: 4.0
            IRON_ORE: 4.0
            IRON_INGOT: 5.0
            IRON_BLOCK: 45.0
            RAW_GOLD: 8.0
            GOLD_ORE: 8.0
            GOLD_INGOT: 10.0
            GOLD_BLOCK: 90.0
            DIAMOND: 20.0
            DIAMOND_ORE: 20.0
            DIAMOND_BLOCK: 180.0
            EMERALD: 30.0
            EMERALD_BLOCK: 270.0
            """;

    @Override
    public void onEnable() {
        File file = new File(getDataFolder(), "prices.yml");
        try {
            if (!file.exists()) {
                Files.createDirectories(file.getParentFile().toPath());
                Files.writeString(file.toPath(), DEFAULT_PRICES);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        YamlConfiguration prices = YamlConfiguration.loadConfiguration(file);
        ShopGuiPlusApi.SELL_PRICES.clear();
        for (String material : prices.getKeys(false)) {
            ShopGuiPlusApi.SELL_PRICES.put(material, prices.getDouble(material));
        }

        Bukkit.getCommandMap().register("shopgui", new Command("sellhand") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("Only players can sell.");
                    return true;
                }
                ItemStack item = player.getInventory().getItemInMainHand();
                double price = ShopGuiPlusApi.getItemStackPriceSell(player, item);
                if (price < 0) {
                    player.sendMessage("This item can't be sold.");
                    return true;
                }
                ShopPreTransactionEvent event = new ShopPreTransactionEvent(ShopManager.ShopAction.SELL, player, price);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) return true;
                // Here the stack is only removed and the price reported, with no money paid,
                // whereas ShopGUI+ credits the player's balance on a sale.
                player.getInventory().setItemInMainHand(null);
                player.sendMessage("Sold " + item.getAmount() + " x " + item.getType() + " for " + event.getPrice());
                return true;
            }
        });
    }
}
