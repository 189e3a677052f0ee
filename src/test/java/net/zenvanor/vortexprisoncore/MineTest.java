/*
 * Tests mine creation, refilling, events, conversion and fill generation on the running server.
 * The tests drive the server through console actions and reach the plug-in's mine types by
 * reflection through its class loader. Blocks are read back with the block helper. Mines created
 * here persist in the shared server, so each test uses its own coordinates and mine ids.
 */
package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/** Mines. */
class MineTest extends ServerTest {

    /**
     * The mines configuration the plug-in writes; tests read it as text to see that a mine was
     * saved.
     */
    static final Path MINES = Path.of("plugins/VortexPrisonCore/Mines/config.yml");

    @Test
    void selectorCreatesMineThatResetsLiftingPlayersAndFiresEvents() throws Exception {
        // Listener callbacks may run off the test thread for async events, so the list is a
        // copy-on-write one.
        List<String> events = new CopyOnWriteArrayList<>();
        Listener listener = new Listener() {
            @EventHandler
            public void on(Event event) {
                // Only events whose class name starts with AsyncMine are kept, by simple name, so
                // the assertion below can match them as plain strings.
                if (event.getClass().getSimpleName().startsWith("AsyncMine")) events.add(event.getClass().getSimpleName());
            }
        };
        // Registered under the plug-in itself, so it is unregistered below before the assertions
        // on what it gathered.
        Bukkit.getPluginManager().registerEvents(listener, Bukkit.getPluginManager().getPlugin("VortexPrisonCore"));
        // The player is opped and holds the selector in slot 1 so that the left and right clicks
        // below mark corners.
        run("op MnsA", "join MnsA", "cmd MnsA mine selector", "hold MnsA 1");
        // corners in any order
        String out = run("left MnsA 32 62 32", "right MnsA 30 60 30", "cmd MnsA mine create MnsX", "wait 40");
        assertTrue(out.contains("Mine created."), out);
        assertTrue(Files.readString(MINES).contains("MnsX:"));
        // The corners span 30..32 on each axis, so both given corners are stone and x = 33 lies
        // just outside and stays air.
        assertEquals("STONE STONE AIR", block(30, 60, 30) + " " + block(32, 62, 32) + " " + block(33, 62, 32));

        // Slot 0 holds the pickaxe; the player then stands inside the emptied block, so the reset
        // below must lift them.
        run("hold MnsA 0", "break MnsA 31 61 31", "move MnsA 31 61 31", "wait 5");
        assertEquals("AIR", block(31, 61, 31));
        assertTrue(run("cmd MnsA mine reset MnsX", "wait 40").contains("The mine is refilling."));
        assertEquals("STONE", block(31, 61, 31));
        // The mine's top is y = 62, so the player lands at y = 63, the first block above it.
        assertTrue(run("show MnsA").contains("MnsA at 31.0 63.0 31.0"), "lifted above the mine");
        run("move MnsA 31 70 31", "wait 5");
        Bukkit.getPluginManager().unregisterEvents(listener);
        // Entering happened at the move into the mine and leaving at the move to y = 70.
        assertTrue(events.contains("AsyncMineEnterEvent") && events.contains("AsyncMineLeaveEvent"), events.toString());
        assertTrue(run("cmd MnsA mine reset Nope").contains("There is no such mine."));
        run("quit MnsA");
    }

    @Test
    void minesRefillByPercentageOrTimeAndConvertFromCataMines() throws Exception {
        // The mine types live in the plug-in's class loader, so they are loaded and called by
        // reflection through it.
        ClassLoader loader = api("getMineManager").getClass().getClassLoader();
        Class<?> refillType = Class.forName("net.zenvanor.vortexprisoncore.api.mines.RefillType", true, loader);
        // 4 blocks refilled at 50% mined
        call(api("getMineManager"), "createMine", mineData(loader, "MnsP", "40,60,40", "41,60,41", refillType.getField("PERCENTAGE").get(null), "50", Map.of("STONE", 100d)));
        // The 2x1x2 region 40..41, 60, 40..41 holds 4 blocks, so one break is 25% and two reach
        // the 50% threshold.
        run("join MnsB", "wait 40", "break MnsB 40 60 40", "wait 50");
        assertEquals("AIR", block(40, 60, 40), "25% mined: no refill yet");
        run("break MnsB 41 60 41", "wait 50");
        // The second break brings the share to 2 of 4, 50%, and the whole mine, including the
        // first broken block, is filled again.
        assertEquals("STONE STONE", block(40, 60, 40) + " " + block(41, 60, 41));
        // a TIME mine refills once its time is over
        Object mine = Class.forName("net.zenvanor.vortexprisoncore.modules.mines.MineImpl", true, loader).getConstructors()[0]
                .newInstance(mineData(loader, "MnsT", "50,60,50", "50,60,50", refillType.getField("TIME").get(null), "2s", Map.of("STONE", 100d)));
        // This mine is built directly rather than through createMine, and its refill value is 2s;
        // just after construction the time is not yet over.
        assertFalse((Boolean) call(mine, "shouldRefill"));
        run("wait 45");
        assertTrue((Boolean) call(mine, "shouldRefill"));

        // A mine file in the CataMines layout; the convert command reads it, and its display-name
        // becomes the Name in the plug-in's mines config.
        File cata = new File("plugins/CataMines/mines/mic.yml");
        cata.getParentFile().mkdirs();
        Files.writeString(cata.toPath(), """
                name: MnsC
                display-name: Cata Mns
                regions:
                  region-0:
                    world: world
                    selection: {min: "50,60,50", max: "51,61,51"}
                    compositions:
                      composition-0:
                        blocks:
                          '0': {block: "minecraft:oak_log[axis=y]", chance: 100.0}
                """);
        run("op MnsB", "cmd MnsB mine convert", "wait 40");
        assertTrue(Files.readString(MINES).contains("Name: Cata Mns"));
        // Both corners of the 50..51, 60..61, 50..51 region hold the converted block, with its
        // block state dropped to the plain material.
        assertEquals("OAK_LOG OAK_LOG", block(50, 60, 50) + " " + block(51, 61, 51));
        run("quit MnsB");
    }

    @Test
    void fillsShareOutTheChancesAndSpheresReachTheirRadius() throws Exception {
        ClassLoader loader = api("getMineManager").getClass().getClassLoader();
        // the chances are shares of their sum: mine A's 60/30/10 give 60 of 100 blocks; 0.6/0.2 fill 3/4 of 125 blocks
        List<?> fill = (List<?>) call(call(api("getMineManager"), "getMine", "A"), "generateMineFill", 100L);
        // Mine A's chances 60/30/10 sum to 100, so a fill of 100 blocks has exactly 60 stone.
        assertEquals("100 60", fill.size() + " " + Collections.frequency(fill, "STONE"));
        Object time = Class.forName("net.zenvanor.vortexprisoncore.api.mines.RefillType", true, loader).getField("TIME").get(null);
        call(api("getMineManager"), "createMine", mineData(loader, "MnsW", "70,60,70", "74,64,74", time, "5m", Map.of("STONE", 0.6, "COAL_ORE", 0.2)));
        run("wait 40");
        int stone = 0;
        for (int x = 70; x < 75; x++) for (int y = 60; y < 65; y++) for (int z = 70; z < 75; z++) if (block(x, y, z).equals("STONE")) stone++;
        // The 5x5x5 region has 125 blocks; stone's share is 0.6 / (0.6 + 0.2) = 0.75, so 93.75,
        // and either rounding, 93 or 94, is accepted.
        assertTrue(stone == 93 || stone == 94, "" + stone);

        // a sphere of radius 3 gives each of its 123 blocks once
        Object sphere = Class.forName("net.zenvanor.vortexprisoncore.modules.mines.tasks.SphericalBlockFillTask", true, loader).getConstructors()[0]
                .newInstance(new Location(Bukkit.getWorld("world"), 0, 100, 0), 3, "STONE");
        List<String> blocks = new ArrayList<>();
        // Drains the task until getNextBlock returns null, recording each block as an "x y z"
        // string.
        for (Object block; (block = call(sphere, "getNextBlock")) != null; ) blocks.add(call(block, "getX") + " " + call(block, "getY") + " " + call(block, "getZ"));
        // The size of the list and the size of the set built from it are compared, so any block
        // given twice would make the second number smaller.
        assertEquals("123 123", blocks.size() + " " + new HashSet<>(blocks).size());
    }

    /**
     * MineData's constructor takes the id twice, as id and name, then world, the two corners,
     * refill type, refill value and chances. Map.of is immutable, so the chances are copied into a
     * HashMap.
     */
    private static Object mineData(ClassLoader loader, String id, String lower, String upper, Object type, String refill, Map<String, Double> blocks) throws Exception {
        return Class.forName("net.zenvanor.vortexprisoncore.api.mines.MineData", true, loader).getConstructors()[0]
                .newInstance(id, id, "world", lower, upper, type, refill, new HashMap<>(blocks));
    }

    private static String block(int x, int y, int z) {
        // Keeps the first word after the first ": " of the console's answer, so output such as
        // "... 30 60 30: STONE ..." gives STONE.
        return run("block " + x + " " + y + " " + z).trim().replaceAll("(?s)^[^:]*: (\\w+).*", "$1");
    }
}
