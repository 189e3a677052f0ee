package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** /prisonenchant and the custom enchants acting while mining. */
class EnchantTest extends ServerTest {

    @Test
    void prisonEnchantPutsListsAndRemovesEnchants() {
        run("op EnA", "join EnA", "wait 5", "cmd EnA prisonenchant smelt 1", "cmd EnA prisonenchant double_drop 2");
        String show = run("show EnA");
        assertTrue(show.contains("Smelt I") && show.contains("Double Drop II") && show.contains("smelt:1") && show.contains("double_drop:2"), show);
        // Level 0 takes smelt off, leaving only Double Drop in the lore and in the stored
        // enchants.
        show = run("cmd EnA prisonenchant smelt 0", "show EnA");
        assertTrue(show.contains("lore: Double Drop II unbreakable") && show.contains("enchants=double_drop:2}"), show);

        // list: the levels the player has unlocked (coal ore collection level 1 unlocks smelt I)
        for (int i = 0; i < 5; i++) run("setblock 1 64 1 COAL_ORE", "break EnA 1 64 1");
        String list = run("wait 5", "cmd EnA prisonenchant list EnA");
        assertTrue(list.contains("[EnA]  - smelt 1") && !list.contains("explode"), list);
        // removing the last custom enchant keeps the item's other lore
        show = run("cmd EnA throwawaypickaxe give EnA basic", "hold EnA 2", "cmd EnA prisonenchant smelt 1", "cmd EnA prisonenchant smelt 0", "show EnA");
        assertTrue(show.contains("lore: Durability: 500"), show);

        // An unknown enchant, a non-numeric level, holding slot 5, and EnB (not op) naming a
        // target each get their own message.
        assertTrue(run("cmd EnA prisonenchant nope 1").contains("Nem létező enchant!"));
        assertTrue(run("cmd EnA prisonenchant smelt x").contains("A szint csak szám lehet!"));
        assertTrue(run("hold EnA 5", "cmd EnA prisonenchant smelt 1").contains("csákányt"));
        assertTrue(run("join EnB", "cmd EnB prisonenchant smelt 1 EnB").contains("Nincs jogod"));
        run("quit EnA", "quit EnB");
    }

    @Test
    void enchantsActWhileMining() {
        run("op EnC", "join EnC", "wait 10", "cmd EnC prisonenchant smelt 1", "cmd EnC prisonenchant double_drop 1");
        run("setblock 1 64 1 IRON_ORE", "break EnC 1 64 1");
        // Smelt turns the ore into an ingot and double drop doubles it: 2 ingots.
        assertTrue(run("show EnC").contains("1: 2x IRON_INGOT"));

        // experience III: 3 experience of nether quartz ore become 5 (of 7 to the next level)
        run("cmd EnC prisonenchant smelt 0", "cmd EnC prisonenchant double_drop 0", "cmd EnC prisonenchant experience 3");
        // 5 of 7 is 71%.
        assertTrue(run("setblock 1 64 1 NETHER_QUARTZ_ORE", "break EnC 1 64 1", "show EnC").contains("level 0 (71% to the next)"));

        // explode I: the sphere of radius 2 (33 blocks) goes into the inventory; autoblock off leaves the coal alone
        for (int x = 0; x < 5; x++) for (int y = 60; y < 65; y++) for (int z = 0; z < 5; z++) run("setblock " + x + " " + y + " " + z + " STONE");
        // The 20 coal stay loose because AutoBlock is off.
        String show = run("give EnC COAL 20", "cmd EnC prisonenchant experience 0", "cmd EnC prisonenchant explode 1",
                "break EnC 2 62 2", "wait 5", "show EnC");
        assertTrue(show.contains("33x COBBLESTONE") && show.contains("20x COAL") && !show.contains("COAL_BLOCK"), show);
        run("quit EnC", "console mine reset A", "wait 30");

        // smelt gives the experience of what it smelts: 2 of ancient debris (of 7 to the next level)
        run("op EnD", "join EnD", "wait 5", "give EnD DIAMOND_PICKAXE", "hold EnD 1", "cmd EnD prisonenchant smelt 1");
        show = run("setblock 1 70 1 ANCIENT_DEBRIS", "break EnD 1 70 1", "show EnD", "quit EnD");
        // 2 of 7 is 29%.
        assertTrue(show.contains("NETHERITE_SCRAP") && show.contains("level 0 (29% to the next)"), show);
    }

    @Test
    void aCustomEnchantLevelWithoutItsCostIsLeftOutAndTheManagerStarts() throws Exception {
        Path config = Path.of("plugins/VortexPrisonCore/Enchants/config.yml");
        String enchants = Files.readString(config);
        // Drops the token cost from one level; the plug-in must still start and the enchant still
        // go on.
        Files.writeString(config, enchants.replace("Money: 40000, Token: 2000", "Money: 40000"));
        restart();
        // Restored after the restart so later restarts read the full config.
        Files.writeString(config, enchants);
        String show = run("op EnE", "join EnE", "wait 5", "cmd EnE prisonenchant explode 4", "show EnE", "quit EnE");
        assertTrue(show.contains("Explode IV"), show);
    }
}
