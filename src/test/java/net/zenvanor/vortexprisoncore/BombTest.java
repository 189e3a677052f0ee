package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** Bombs. */
class BombTest extends ServerTest {

    @Test
    void bombPrimesACountdownThenBreaksTheMineBlocksAround() throws Exception {
        run("op BoA", "join BoA", "wait 10");
        assertTrue(run("cmd BoA bombs give BoA big").contains("does not exist"));
        assertTrue(run("cmd BoA bombs give BoA small 0").contains("The amount can't be less than zero."));
        assertTrue(run("cmd BoA bombs give BoA small 2", "show BoA").contains("1: 2x TNT \"Small Bomb\""));

        // a mine of coal ore; the bomb in its middle breaks the 32 blocks of the sphere around it
        fill("COAL_ORE");
        Object mine = call(api("getMineManager"), "getMine", "A");
        // Read before the bomb goes off, so the later check counts only what it broke.
        long broken = (Long) call(mine, "getBrokenBlocks");
        // The 5×5×5 fill spans x 0-4, y 60-64 and z 0-4, so 2 62 2 is its centre; the air lets the
        // bomb go there.
        String out = run("hold BoA 1", "setblock 2 62 2 AIR", "place BoA 2 62 2", "wait 10", "block 2 62 2");
        assertTrue(out.contains("[BoA] [Prison] Bomb placed!") && out.contains("TNTPrimed \"2.5\""), out);
        // A second bomb is refused while the first is still primed.
        out = run("place BoA 10 70 10");
        assertTrue(out.contains("Wait until your last bomb has exploded.") && out.contains("cancelled"), out);

        out = run("wait 55");
        assertTrue(out.matches("(?s).*\\[BoA] \\[Prison] You got \\d+ tokens\\..*"), out);
        // 32 coal: collection COAL_ORE jumps two levels, each with its message and rewards, in order
        assertTrue(out.contains("Gave 10 Tokens to BoA.\n[BoA] [Prison] Coal collection reached level 1!")
                && out.contains("Gave 25 Tokens to BoA.\n[BoA] [Prison] Coal collection reached level 2!"), out);
        assertTrue(run("block 0 100 0").contains("item 32x COAL"));
        assertEquals(broken + 32, (Long) call(mine, "getBrokenBlocks"));
        run("wait 5");
        assertTrue(query("SELECT enchants_unlocked FROM vpc_player_pickaxes WHERE uuid = '"
                + Bukkit.getPlayer("BoA").getUniqueId() + "'").toString().contains("fortune:2"));

        // /bombs reload reads Bombs/config.yml again; a bomb whose tier is gone is refused and blocks no later bomb
        Path config = Path.of("plugins/VortexPrisonCore/Bombs/config.yml");
        String original = Files.readString(config);
        // Appends everything after the first line with small: renamed big:, adding a tier named
        // big.
        Files.writeString(config, original + original.substring(original.indexOf('\n')).replace("small:", "big:"));
        assertTrue(run("cmd BoA bombs reload").contains("[BoA] [Prison] Bombs reloaded!"));
        assertTrue(run("cmd BoA bombs give BoA big").contains("Gave BoA 1 big bombs."));
        Files.writeString(config, original);
        // Slot 2 holds the big bomb given above; with big gone from the config it is refused.
        assertTrue(run("cmd BoA bombs reload", "hold BoA 2", "place BoA 10 70 10").contains("cancelled"));

        // the next bomb may go once the last has exploded; 32 cobblestone (1-2 tokens each) give 32 to 64
        fill("STONE");
        // The refused big bomb left no pending lock behind, so the small one goes.
        assertTrue(run("hold BoA 1", "setblock 2 62 2 AIR", "place BoA 2 62 2").contains("Bomb placed!"));
        out = run("wait 65");
        assertTrue(out.matches("(?s).*You got (3[2-9]|[45]\\d|6[0-4]) tokens\\..*"), out);
        // Mine A is reset so later tests start from a full mine.
        run("quit BoA", "console mine reset A", "wait 30");
    }

    /**
     * Sets the 125 blocks of the 5×5×5 region at x and z 0-4, y 60-64.
     */
    private static void fill(String material) {
        for (int x = 0; x < 5; x++) for (int y = 60; y < 65; y++) for (int z = 0; z < 5; z++) run("setblock " + x + " " + y + " " + z + " " + material);
    }
}
