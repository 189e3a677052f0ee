/*
 * Accessors for a voucher's id, item stack, conditions and two command lists, one for player and
 * one for console.
 */
package net.zenvanor.vortexprisoncore.api.voucher;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public interface Voucher {

    public String getId();

    public ItemStack getItem();

    public List<VoucherCondition> getConditions();

    public List<String> getPlayerCommands();

    public List<String> getConsoleCommands();
}
