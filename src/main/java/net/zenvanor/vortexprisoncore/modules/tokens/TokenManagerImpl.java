/*
 * Builds one MineEntry for each key under the tokens config's "Mines" section when constructed,
 * and serves them by mine name so block-break handling can find that mine's token chances.
 */
package net.zenvanor.vortexprisoncore.modules.tokens;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexprisoncore.api.tokens.MineEntry;
import net.zenvanor.vortexprisoncore.api.tokens.TokenManager;
import net.zenvanor.vortexprisoncore.config.Config;

@Component(registerSubclasses = TokenManager.class)
public class TokenManagerImpl implements TokenManager {

    /** This is a ConcurrentHashMap of MineEntry objects, keyed by their mine names. */
    public Map<String, MineEntry> mineEntries = new ConcurrentHashMap<>();

    public TokenManagerImpl() {
        // Entries are read only here, so the map holds what the config had when this component was
        // created.
        Config.getTokensConfig().getConfigurationSection("Mines").getKeys(false).forEach(mine -> {
            mineEntries.put(mine, new MineEntry(mine, Config.getTokensConfig().getConfigurationSection("Mines." + mine)));
        });
    }

    @Nullable
    @Override
    public MineEntry getMineEntry(String mine) {
        // Lookup is exact and case-sensitive, so a mine name with no configured entry gives null.
        return mineEntries.get(mine);
    }

}
