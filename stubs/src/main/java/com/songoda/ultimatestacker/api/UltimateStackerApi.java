// Stand-in for UltimateStacker (com.songoda.ultimatestacker.api.UltimateStackerApi): the stacked item and block managers.
package com.songoda.ultimatestacker.api;

public final class UltimateStackerApi {

    private static final StackedItemManager STACKED_ITEMS = new StackedItemManager();
    private static final BlockStackManager BLOCK_STACKS = new BlockStackManager();

    private UltimateStackerApi() {
    }

    public static StackedItemManager getStackedItemManager() {
        return STACKED_ITEMS;
    }

    public static BlockStackManager getBlockStackManager() {
        return BLOCK_STACKS;
    }
}
