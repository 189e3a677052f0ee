/*
 * Reads, sets and lowers a throwaway pickaxe's durability against its maximum, plus an update
 * call.
 */
package net.zenvanor.vortexprisoncore.api.pickaxe.throwaway;

public interface ThrowawayPickaxe {

    int getDurability();
    int getMaxDurability();

    void setDurability(int durability);
    void removeDurability(int durability);

    void update();
}
