/*
 * Finds mines by id or by location and creates them from MineData; getMine and getMineAt may
 * return null, while getMines is declared non-null.
 */
package net.zenvanor.vortexprisoncore.api.mines;

import java.util.Map;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MineManager {

    @Nullable
    Mine getMine(String id);

    boolean isMineExists(String id);

    @Nullable
    Mine getMineAt(Location location);

    Mine createMine(MineData mineData);

    @NotNull Map<String, Mine> getMines();
}
