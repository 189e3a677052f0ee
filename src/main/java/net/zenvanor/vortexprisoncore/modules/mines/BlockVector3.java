/*
 * Immutable triple of integer block coordinates x, y and z, with Lombok getters.
 */
package net.zenvanor.vortexprisoncore.modules.mines;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class BlockVector3 {

    private final int x;
    private final int y;
    private final int z;
}
