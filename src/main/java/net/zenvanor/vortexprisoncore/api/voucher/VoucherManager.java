/*
 * Finds vouchers by held item, which may yield null, or by id, lists them all, and gives a player
 * an amount of one.
 */
package net.zenvanor.vortexprisoncore.api.voucher;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface VoucherManager {

    public @Nullable Voucher getVoucher(ItemStack item);

    public void giveVoucher(String voucherId, int amount, Player player);

    public Voucher getVoucher(String voucherId);

    public List<Voucher> getVouchers();
}
