// Stand-in for the Paper API (org.bukkit.plugin.Plugin): only the members VortexPrisonCore calls.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();

    boolean isEnabled();

    Logger getLogger();
}
