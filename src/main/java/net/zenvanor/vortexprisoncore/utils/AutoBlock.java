/*
 * Immutable holder pairing a source material with a target material and an int amount; the
 * constructor sets all three once and the getters only read them.
 */
package net.zenvanor.vortexprisoncore.utils;

import org.bukkit.Material;

public class AutoBlock {

    private final Material from;
    private final Material to;
    private final int amount;

    public AutoBlock(Material from, Material to, int amount) {
        this.from = from;
        this.to = to;
        this.amount = amount;
    }

    public Material getFrom() {
        return from;
    }

    public Material getTo() {
        return to;
    }

    public int getAmount() {
        return amount;
    }
}
