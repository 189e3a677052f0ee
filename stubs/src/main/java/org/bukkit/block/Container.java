// Stand-in for the Paper API (org.bukkit.block.Container): the state of a block that holds items.
package org.bukkit.block;

/**
 * Unlike Paper's Container, this neither extends BlockState nor declares getInventory.
 */
public interface Container {
}
