/*
 * Describes one rank: its single-char letter, its money and token costs, and the command strings
 * tied to unlocking it.
 */
package net.zenvanor.vortexprisoncore.api.rank;

import java.util.List;

public class RankEntry {
    /**
     * A rank is one char, matching the char ranks RankManager takes and returns.
     */
    private final char rank;
    private final long moneyCost;
    private final long tokenCost;
    /**
     * Stored as passed, so getUnlockCommands hands back the caller's own list.
     */
    private List<String> unlockCommands;

    public RankEntry(char rank, long moneyCost, long tokenCost, List<String> unlockCommands) {
        this.rank = rank;
        this.moneyCost = moneyCost;
        this.tokenCost = tokenCost;
        this.unlockCommands = unlockCommands;
    }

    public char getRank() {
        return rank;
    }

    public long getMoneyCost() {
        return moneyCost;
    }

    public long getTokenCost() {
        return tokenCost;
    }

    public List<String> getUnlockCommands() {
        return unlockCommands;
    }
}
