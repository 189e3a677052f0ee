/*
 * Holds one voucher as built by VoucherManagerImpl: its config id, the display item tagged with
 * that id, player and console command lists, and its conditions. The fields are final but the
 * constructor stores the given references, and the getters return them as they are. Callers
 * therefore share the same ItemStack and lists, which is why giveVoucher hands out clones of the
 * item.
 */
package net.zenvanor.vortexprisoncore.modules.voucher;

import java.util.List;

import net.zenvanor.vortexprisoncore.api.voucher.Voucher;
import net.zenvanor.vortexprisoncore.api.voucher.VoucherCondition;

import org.bukkit.inventory.ItemStack;

public class VoucherImpl implements Voucher {

    private final String id;
    private final ItemStack item;
    private final List<String> playerCommands;
    private final List<String> consoleCommands;
    private final List<VoucherCondition> conditions;

    public VoucherImpl(String id, ItemStack item, List<String> playerCommands, List<String> consoleCommands, List<VoucherCondition> conditions) {
        this.id = id;
        this.item = item;
        this.playerCommands = playerCommands;
        this.consoleCommands = consoleCommands;
        this.conditions = conditions;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public ItemStack getItem() {
        return item;
    }

    @Override
    public List<VoucherCondition> getConditions() {
        return conditions;
    }

    @Override
    public List<String> getPlayerCommands() {
        return playerCommands;
    }

    @Override
    public List<String> getConsoleCommands() {
        return consoleCommands;
    }
}
