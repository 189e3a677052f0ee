/*
 * Keeps each player's in-progress region selection in a static map keyed by UUID, shared by the
 * listener and the create subcommand. Entries stay until removeSelection is called.
 */
package net.zenvanor.vortexprisoncore.modules.mines.selection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class MineSelectionHandler {

    private static final Map<UUID, MineSelection> selections = new HashMap<>();

    public static MineSelection getSelection(UUID uuid) {
        return selections.get(uuid);
    }

    public static void setSelection(UUID uuid, MineSelection selection) {
        selections.put(uuid, selection);
    }

    public static void removeSelection(@NotNull UUID uniqueId) {
        selections.remove(uniqueId);
    }
}
