// Stand-in for SuperiorSkyblock's plug-in (com.bgsoftware.superiorskyblock.SuperiorSkyblockPlugin): enabled under
// "SuperiorSkyblock"; its stacked blocks live in SuperiorSkyblockAPI.getStackedBlocks().
package com.bgsoftware.superiorskyblock;

import org.bukkit.plugin.java.JavaPlugin;

public class SuperiorSkyblockPlugin extends JavaPlugin {
}
