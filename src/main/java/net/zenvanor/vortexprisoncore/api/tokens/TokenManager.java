/*
 * Looks up a mine's token drop table by mine name; the result may be null.
 */
package net.zenvanor.vortexprisoncore.api.tokens;

import org.jetbrains.annotations.Nullable;

public interface TokenManager {

    public @Nullable MineEntry getMineEntry(String mine);

}
