// Stand-in for UltimateStacker's plug-in (com.songoda.ultimatestacker.UltimateStacker): enabled under
// "UltimateStacker"; its stacks live in UltimateStackerApi's managers.
package com.songoda.ultimatestacker;

import org.bukkit.plugin.java.JavaPlugin;

public class UltimateStacker extends JavaPlugin {
}
