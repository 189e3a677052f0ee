package net.zenvanor.vortexprisoncore.core;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base class of the plug-in; {@link #getPlugin()} answers the enabled instance.
 */
public abstract class VortexCore extends JavaPlugin {

    private static VortexCore plugin;

    public static VortexCore getPlugin() {
        return plugin;
    }

    @Override
    public void onEnable() {
        plugin = this;
    }
}
