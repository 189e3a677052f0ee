// Stand-in for the Paper API (org.bukkit.Material): the materials VortexPrisonCore and its configs name, plus the
// usual prison blocks, ores, their drops, ingots, storage blocks and tools.
package org.bukkit;

public enum Material {
    // spec: A air, B block, I item, T tool (stack 1), P stack 16; digit = pickaxe tier the block needs (a tool's own
    // tier for pickaxes); ":X" = the block drops X instead of itself; "+n" = experience the block drops
    AIR("A"),
    STONE("B1:COBBLESTONE"), COBBLESTONE("B1"), DEEPSLATE("B1:COBBLED_DEEPSLATE"), COBBLED_DEEPSLATE("B1"),
    GRANITE("B1"), DIORITE("B1"), ANDESITE("B1"), SMOOTH_STONE("B1"), STONE_BRICKS("B1"), SANDSTONE("B1"),
    NETHERRACK("B1"), END_STONE("B1"), OBSIDIAN("B4"), DIRT("B"), GRASS_BLOCK("B:DIRT"), SAND("B"), GRAVEL("B"),
    OAK_LOG("B"), OAK_PLANKS("B"), GLASS("B"), TNT("B"), CHEST("B"), BARREL("B"), ENDER_CHEST("B1:OBSIDIAN"), ANVIL("B1"),
    COAL_ORE("B1:COAL+1"), DEEPSLATE_COAL_ORE("B1:COAL+1"), IRON_ORE("B2:RAW_IRON"), DEEPSLATE_IRON_ORE("B2:RAW_IRON"),
    COPPER_ORE("B2:RAW_COPPER"), DEEPSLATE_COPPER_ORE("B2:RAW_COPPER"), GOLD_ORE("B3:RAW_GOLD"),
    DEEPSLATE_GOLD_ORE("B3:RAW_GOLD"), REDSTONE_ORE("B3:REDSTONE+3"), DEEPSLATE_REDSTONE_ORE("B3:REDSTONE+3"),
    LAPIS_ORE("B2:LAPIS_LAZULI+3"), DEEPSLATE_LAPIS_ORE("B2:LAPIS_LAZULI+3"), DIAMOND_ORE("B3:DIAMOND+5"),
    DEEPSLATE_DIAMOND_ORE("B3:DIAMOND+5"), EMERALD_ORE("B3:EMERALD+5"), DEEPSLATE_EMERALD_ORE("B3:EMERALD+5"),
    NETHER_GOLD_ORE("B1:GOLD_NUGGET+1"), NETHER_QUARTZ_ORE("B1:QUARTZ+3"), ANCIENT_DEBRIS("B4"),
    COAL_BLOCK("B1"), IRON_BLOCK("B2"), COPPER_BLOCK("B2"), GOLD_BLOCK("B3"), REDSTONE_BLOCK("B1"), LAPIS_BLOCK("B2"),
    DIAMOND_BLOCK("B3"), EMERALD_BLOCK("B3"), QUARTZ_BLOCK("B1"), NETHERITE_BLOCK("B4"), RAW_IRON_BLOCK("B2"),
    RAW_COPPER_BLOCK("B2"), RAW_GOLD_BLOCK("B3"),
    GLASS_PANE("B"), WHITE_STAINED_GLASS_PANE("B"), LIGHT_GRAY_STAINED_GLASS_PANE("B"), GRAY_STAINED_GLASS_PANE("B"),
    BLACK_STAINED_GLASS_PANE("B"), RED_STAINED_GLASS_PANE("B"), ORANGE_STAINED_GLASS_PANE("B"),
    YELLOW_STAINED_GLASS_PANE("B"), LIME_STAINED_GLASS_PANE("B"), GREEN_STAINED_GLASS_PANE("B"),
    CYAN_STAINED_GLASS_PANE("B"), LIGHT_BLUE_STAINED_GLASS_PANE("B"), BLUE_STAINED_GLASS_PANE("B"),
    PURPLE_STAINED_GLASS_PANE("B"), MAGENTA_STAINED_GLASS_PANE("B"), PINK_STAINED_GLASS_PANE("B"),
    BROWN_STAINED_GLASS_PANE("B"),
    COAL("I"), RAW_IRON("I"), RAW_COPPER("I"), RAW_GOLD("I"), REDSTONE("I"), LAPIS_LAZULI("I"), DIAMOND("I"),
    EMERALD("I"), QUARTZ("I"), GOLD_NUGGET("I"), IRON_NUGGET("I"), IRON_INGOT("I"), COPPER_INGOT("I"), GOLD_INGOT("I"),
    NETHERITE_SCRAP("I"), NETHERITE_INGOT("I"), ARROW("I"), PAPER("I"), BOOK("I"), STICK("I"), NETHER_STAR("I"),
    EXPERIENCE_BOTTLE("I"), ENDER_PEARL("P"), ENCHANTED_BOOK("T"), NAME_TAG("I"), SUNFLOWER("B"), BEACON("B"),
    WOODEN_PICKAXE("T1"), STONE_PICKAXE("T2"), IRON_PICKAXE("T3"), GOLDEN_PICKAXE("T1"), DIAMOND_PICKAXE("T4"),
    NETHERITE_PICKAXE("T4"), WOODEN_AXE("T"), STONE_AXE("T"), IRON_AXE("T"), GOLDEN_AXE("T"), DIAMOND_AXE("T"),
    NETHERITE_AXE("T"), DIAMOND_SHOVEL("T"), DIAMOND_SWORD("T");

    private final String spec;

    Material(String spec) {
        this.spec = spec;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isBlock() {
        return spec.charAt(0) == 'B' || this == AIR;
    }

    public int getMaxStackSize() {
        return switch (spec.charAt(0)) {
            case 'T' -> 1;
            case 'P' -> 16;
            default -> 64;
        };
    }

    public short getMaxDurability() {
        if (spec.charAt(0) != 'T') return 0;
        return switch (name().substring(0, name().indexOf('_'))) {
            case "WOODEN" -> 59;
            case "STONE" -> 131;
            case "IRON" -> 250;
            case "GOLDEN" -> 32;
            case "DIAMOND" -> 1561;
            case "NETHERITE" -> 2031;
            default -> 0;
        };
    }

    /** Pickaxe tier this block needs to drop anything (0: none), or a pickaxe's own tier. */
    public int pickaxeTier() {
        return spec.length() > 1 && Character.isDigit(spec.charAt(1)) ? spec.charAt(1) - '0' : 0;
    }

    /** What the block drops when broken with a fitting tool. */
    public Material drop() {
        int i = spec.indexOf(':');
        return i < 0 ? this : valueOf(spec.substring(i + 1).split("\\+")[0]);
    }

    public int dropExp() {
        int i = spec.indexOf('+');
        return i < 0 ? 0 : Integer.parseInt(spec.substring(i + 1));
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
