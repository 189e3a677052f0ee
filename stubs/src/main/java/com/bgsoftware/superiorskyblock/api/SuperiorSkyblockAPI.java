// Stand-in for SuperiorSkyblock (com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI): the stacked blocks manager.
package com.bgsoftware.superiorskyblock.api;

public final class SuperiorSkyblockAPI {

    private static final StackedBlocksManager STACKED_BLOCKS = new StackedBlocksManager();

    private SuperiorSkyblockAPI() {
    }

    public static StackedBlocksManager getStackedBlocks() {
        return STACKED_BLOCKS;
    }
}
