// Stand-in for the Paper API (org.bukkit.block.BlockState): the state of a block (VortexPrisonCore only tests its kind).
package org.bukkit.block;

public class BlockState {
}
