/*
 * A mutable pair of corner locations for a pending mine region; both stay null until set.
 */
package net.zenvanor.vortexprisoncore.modules.mines.selection;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.bukkit.Location;

@Data
@EqualsAndHashCode
public class MineSelection {

    private Location firstPosition = null;
    private Location secondPosition = null;

}
