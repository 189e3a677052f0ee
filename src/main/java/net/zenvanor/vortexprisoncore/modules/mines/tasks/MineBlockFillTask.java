/*
 * Fills a mine's bounds with the mine's weighted block mix through the cuboid task, and keeps the
 * mine for callers.
 */
package net.zenvanor.vortexprisoncore.modules.mines.tasks;

import lombok.Getter;

import net.zenvanor.vortexprisoncore.api.mines.Mine;

public class MineBlockFillTask extends CuboidBlockFillTask {

    @Getter private final Mine mine;

    public MineBlockFillTask(Mine mine) {
        super(mine.getBounds(), mine.getBlocks());
        this.mine = mine;
    }
}
