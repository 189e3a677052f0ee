// Stand-in for the Paper server console: starts the stand-in server with the stand-in plug-ins and VortexPrisonCore
// (from plugin.yml), then runs one action a line from standard input, or from Java through execute(line).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Console {
    private static final Map<String, String> STAND_INS = Map.of(
            "PlaceholderAPI", "me.clip.placeholderapi.PlaceholderAPIPlugin",
            "ShopGUIPlus", "net.brcdev.shopgui.ShopGuiPlugin",
            "SuperiorSkyblock", "com.bgsoftware.superiorskyblock.SuperiorSkyblockPlugin",
            "UltimateStacker", "com.songoda.ultimatestacker.UltimateStacker");
    private static final String HELP = """
            Actions (one a line; <x> <y> <z> are block coordinates; slots count from 0):
              join <player>                       the player joins
              quit <player>                       the player quits
              op <player>                         makes the player an operator
              perm <player> <permission> [false]  gives (or takes) a permission
              give <player> <material> [amount]   puts items into the player's inventory
              hold <player> <slot>                holds hotbar slot 0-8
              cmd <player> <command...>           the player runs a command (the / is optional)
              tab <player> <command...>           shows the tab completions for the partly typed command
              console <command...>                the console runs a command
              setblock <x> <y> <z> <material>     sets a block
              break <player> <x> <y> <z>          the player breaks the block
              place <player> <x> <y> <z>          the player places the held item as that block
              left <player> <x> <y> <z>           the player left-clicks the block
              right <player> <x> <y> <z>          the player right-clicks the block
              use <player>                        the player right-clicks the held item in the air
              move <player> <x> <y> <z>           the player walks there
              pickup <player> [material [amount]] picks up the dropped items within 2 blocks, or the given item
              click <player> <slot> [left|right|shift]  clicks a raw slot of the open inventory: its own slots
                                                  first, then the player's slots 9-35, then the hotbar 0-8
                                                  (with a 27-slot inventory open: 27-53, then 54-62)
              close <player>                      closes the open inventory
              uneffect <player> <effect>          removes a potion effect by command (not by a plug-in)
              wait <ticks>                        waits for the server to run that many ticks
              show <player>                       messages since the last show, inventory, open inventory,
                                                  boss bars, effects, level and position
              block <x> <y> <z>                   shows the block and what lies on it
              plugin <name>                       enables a stand-in plug-in (PlaceholderAPI, ShopGUIPlus,
                                                  SuperiorSkyblock, UltimateStacker)
              stop                                stops the server
            Every message a player or the console gets is printed as [name] text.""";

    private final StandInServer server;
    private boolean stopped;

    private Console(StandInServer server) {
        this.server = server;
    }

    /** Starts the server in dir (meant to be the working directory) with the default and the named stand-in plug-ins and VortexPrisonCore. */
    public static Console start(File dir, String... plugins) throws Exception {
        StandInServer server = StandInServer.start(dir);
        if (!dir.getCanonicalFile().equals(new File("").getCanonicalFile()))
            server.log(Level.WARNING, "The server directory " + dir + " is not the working directory; the plug-in reads plugins/... from the working directory", null);
        Console console = new Console(server);
        List<String> names = new ArrayList<>(List.of("PlaceholderAPI", "ShopGUIPlus"));
        names.addAll(List.of(plugins));
        server.sync(() -> {
            names.forEach(console::enableStandIn);
            try {
                server.loadPlugin();
            } catch (Exception e) {
                server.log(Level.SEVERE, "Could not load the plug-in of plugin.yml", e);
            }
            return null;
        });
        return console;
    }

    public static void main(String[] args) throws Exception {
        String dir = ".";
        List<String> plugins = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--plugins") && i + 1 < args.length) plugins.addAll(List.of(args[++i].split(",")));
            else dir = args[i];
        }
        Console console = start(new File(dir), plugins.toArray(new String[0]));
        console.server.print("Ready. Type help for the actions.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!console.stopped && (line = in.readLine()) != null) {
            if (!line.isBlank()) console.execute(line);
        }
        console.stop();
        System.exit(0);
    }

    public void stop() throws Exception {
        if (stopped) return;
        stopped = true;
        server.stop();
    }

    /** Runs one action and returns everything printed meanwhile (the action's output, messages, logs). */
    public String execute(String line) {
        server.beginCapture();
        server.print("> " + line.strip());
        try {
            run(line.strip().split("\\s+"), line.stripLeading());
        } catch (Exception e) {
            server.print("Error: " + (e.getMessage() == null ? e : e.getMessage()));
            if (!(e instanceof IllegalArgumentException)) server.log(Level.SEVERE, "The action failed", e);
        }
        return server.endCapture();
    }

    private void run(String[] a, String line) throws Exception {
        if (stopped) throw new IllegalArgumentException("The server is stopped");
        switch (a[0].toLowerCase()) {
            case "help" -> server.print(HELP);
            case "join" -> server.sync(() -> {
                if (find(arg(a, 1)) != null) throw new IllegalArgumentException(a[1] + " is already online");
                return server.join(a[1]);
            });
            case "quit" -> onMain(() -> server.quit(player(a)));
            case "op" -> {
                server.op(StandInServer.uuid(arg(a, 1)));
                server.print(a[1] + " is now an operator");
            }
            case "perm" -> {
                boolean value = a.length < 4 || Boolean.parseBoolean(a[3]);
                server.setPermission(StandInServer.uuid(arg(a, 1)), arg(a, 2), value);
                server.print(a[1] + (value ? " has " : " lacks ") + a[2]);
            }
            case "give" -> onMain(() -> {
                ItemStack item = new ItemStack(material(arg(a, 2)), a.length > 3 ? Integer.parseInt(a[3]) : 1);
                player(a).getInventory().addItem(item).values().forEach(left -> server.print("No room for " + describe(left)));
            });
            case "hold" -> onMain(() -> player(a).getInventory().setHeldItemSlot(Integer.parseInt(arg(a, 2))));
            case "cmd" -> onMain(() -> player(a).performCommand(rest(line, 2)));
            case "tab" -> onMain(() -> server.print(String.join(" ", tabComplete(player(a), rest(line, 2)))));
            case "console" -> onMain(() -> server.dispatchCommand(server.getConsoleSender(), rest(line, 1)));
            case "setblock" -> onMain(() -> block(a, 1).setType(material(arg(a, 4))));
            case "break" -> onMain(() -> breakBlock(player(a), block(a, 2)));
            case "place" -> onMain(() -> place(player(a), block(a, 2)));
            case "left", "right" -> onMain(() -> {
                Player player = player(a);
                Action action = a[0].equalsIgnoreCase("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
                new PlayerInteractEvent(player, action, held(player), block(a, 2)).callEvent();
            });
            case "use" -> onMain(() -> {
                Player player = player(a);
                new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held(player), null).callEvent();
            });
            case "move" -> onMain(() -> {
                Player player = player(a);
                if (!player.move(block(a, 2).getLocation())) server.print("The move was cancelled");
            });
            case "pickup" -> onMain(() -> pickup(player(a), a));
            case "click" -> onMain(() -> click(player(a), Integer.parseInt(arg(a, 2)), a.length > 3 ? a[3] : "left"));
            case "close" -> onMain(() -> player(a).closeInventory());
            case "uneffect" -> onMain(() -> {
                PotionEffectType type = PotionEffectType.getByName(arg(a, 2));
                if (type == null) throw new IllegalArgumentException("No effect " + a[2]);
                Player player = player(a);
                if (player.getActivePotionEffects().stream().noneMatch(effect -> effect.getType() == type)) throw new IllegalArgumentException(a[1] + " has no " + type);
                server.print(player.removePotionEffect(type, EntityPotionEffectEvent.Cause.COMMAND) ? "Removed " + type : "The removal of " + type + " was cancelled");
            });
            case "wait" -> server.waitTicks(Integer.parseInt(arg(a, 1)));
            case "show" -> onMain(() -> show(player(a)));
            case "block" -> onMain(() -> showBlock(block(a, 1)));
            case "plugin" -> onMain(() -> enableStandIn(arg(a, 1)));
            case "stop" -> stop();
            default -> throw new IllegalArgumentException("Unknown action " + a[0] + "; type help");
        }
    }

    private interface MainThreadAction {
        void run() throws Exception;
    }

    private void onMain(MainThreadAction action) throws Exception {
        server.sync(() -> {
            action.run();
            return null;
        });
    }

    private List<String> tabComplete(Player player, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        Command command = server.getCommandMap().getCommand(parts[0]);
        if (command == null || parts.length == 1) throw new IllegalArgumentException("No command to complete");
        return command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new IllegalArgumentException("Missing argument " + i + " of " + a[0] + "; type help");
        return a[i];
    }

    private static String rest(String line, int words) {
        String[] parts = line.split("\\s+", words + 1);
        if (parts.length <= words) throw new IllegalArgumentException("Missing command");
        return parts[words].startsWith("/") ? parts[words].substring(1) : parts[words];
    }

    private Player find(String name) {
        return server.getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private Player player(String[] a) {
        Player player = find(arg(a, 1));
        if (player == null) throw new IllegalArgumentException(a[1] + " is not online");
        return player;
    }

    private static Material material(String name) {
        Material material = Material.getMaterial(name.toUpperCase());
        if (material == null) throw new IllegalArgumentException("No material " + name);
        return material;
    }

    private Block block(String[] a, int i) {
        return server.getWorld().getBlockAt(Integer.parseInt(arg(a, i)), Integer.parseInt(arg(a, i + 1)), Integer.parseInt(arg(a, i + 2)));
    }

    private static ItemStack held(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        return item.getType() == Material.AIR ? null : item;
    }

    private void enableStandIn(String name) {
        String main = STAND_INS.get(name);
        if (main == null) throw new IllegalArgumentException("No stand-in plug-in " + name);
        if (server.getPluginManager().getPlugin(name) != null) throw new IllegalArgumentException(name + " is already enabled");
        try {
            server.enablePlugin(name, (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            server.log(Level.INFO, "The stand-in plug-in " + name + " is not available; skipped", null);
        } catch (ReflectiveOperationException e) {
            server.log(Level.SEVERE, "Could not create the stand-in plug-in " + name, e);
        }
    }

    /** As a survival player breaks a block: the event, then the drops fall (if kept) and the experience is given. */
    private void breakBlock(Player player, Block block) {
        Material type = block.getType();
        if (type == Material.AIR) throw new IllegalArgumentException("There is no block there");
        ItemStack tool = player.getInventory().getItemInMainHand();
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        if (Block.canDrop(type, tool)) event.setExpToDrop(type.dropExp());
        if (!event.callEvent()) {
            server.print("The break was cancelled");
            return;
        }
        List<ItemStack> drops = event.isDropItems() ? block.getDrops(tool) : List.of();
        block.setType(Material.AIR);
        // The drops fall straight into the world here, with no BlockDropItemEvent. Paper fires
        // that event after a player's break so plug-ins can change or remove the drops.
        drops.forEach(drop -> block.getWorld().dropItemNaturally(block.getLocation(), drop));
        if (event.getExpToDrop() > 0) player.giveExp(event.getExpToDrop());
    }

    /** Places one of the held items as the block (unless the event is cancelled). */
    private void place(Player player, Block block) {
        ItemStack item = player.getInventory().getItemInMainHand();
        if (!item.getType().isBlock() || item.getType() == Material.AIR) throw new IllegalArgumentException("The held item is not a block");
        if (block.getType() != Material.AIR) throw new IllegalArgumentException("The block is not empty");
        block.setType(item.getType());
        if (!new BlockPlaceEvent(block, item, player).callEvent()) {
            block.setType(Material.AIR);
            server.print("The placing was cancelled");
            return;
        }
        item.setAmount(item.getAmount() - 1);
    }

    private void pickup(Player player, String[] a) {
        World world = player.getWorld();
        List<Item> items;
        if (a.length > 2) {
            items = List.of(world.dropItemNaturally(player.getLocation(), new ItemStack(material(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1)));
        } else {
            items = world.getEntities().stream().filter(e -> e instanceof Item && e.getLocation().distanceSquared(player.getLocation()) <= 4 + 1)
                    .map(e -> (Item) e).toList();
        }
        if (items.isEmpty()) server.print("Nothing to pick up");
        for (Item item : items) {
            if (!item.canPlayerPickup()) continue;
            if (!new EntityPickupItemEvent(player, item).callEvent()) {
                server.print("Picking up " + describe(item.getItemStack()) + " was cancelled");
                continue;
            }
            if (!world.getEntities().contains(item)) continue;
            Map<Integer, ItemStack> left = player.getInventory().addItem(item.getItemStack().clone());
            if (left.isEmpty()) item.remove();
            else item.setItemStack(left.get(0));
            server.print(player.getName() + " picked up " + describe(item.getItemStack()) + (left.isEmpty() ? "" : " partly"));
        }
    }

    /** Clicks a slot; unless cancelled, the clicked stack moves to the other inventory of the view. */
    private void click(Player player, int rawSlot, String how) {
        InventoryView view = player.getOpenInventory();
        if (view.getTopInventory() == player.getInventory()) throw new IllegalArgumentException(player.getName() + " has no inventory open");
        ClickType type = switch (how.toLowerCase()) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> ClickType.LEFT;
        };
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        if (!event.callEvent()) return;
        ItemStack item = event.getCurrentItem();
        if (item == null || player.getOpenInventory().getTopInventory() != view.getTopInventory()) return;
        Inventory clicked = event.getClickedInventory();
        // Any click type moves the stack to the other inventory here. On Paper only a shift-click
        // does that; a left or right click takes the stack onto the cursor.
        Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
        clicked.setItem(event.getSlot(), null);
        other.addItem(item.clone()).values().forEach(left -> clicked.setItem(event.getSlot(), left));
    }

    private void show(Player player) {
        Location at = player.getLocation();
        server.print(player.getName() + " at " + at.getX() + " " + at.getY() + " " + at.getZ() + ", level " + player.getLevel()
                + String.format(" (%.0f%% to the next)", player.getExp() * 100) + ", holding slot " + player.getInventory().getHeldItemSlot());
        server.print("Messages:");
        player.takeMessages().forEach(message -> server.print("  " + message));
        server.print("Inventory:");
        showItems(player.getInventory());
        InventoryView view = player.getOpenInventory();
        if (view.getTopInventory() != player.getInventory()) {
            server.print("Open inventory \"" + StandInServer.plain(view.getTopInventory().title()) + "\" (" + view.getTopInventory().getSize() + " slots):");
            showItems(view.getTopInventory());
        }
        server.print("Boss bars:");
        for (BossBar bar : server.getBossBars(player)) server.print(String.format("  %s (%.0f%%)", StandInServer.plain(LegacyComponentSerializer.legacySection().deserialize(bar.getTitle())), bar.getProgress() * 100));
        server.print("Effects:");
        for (PotionEffect effect : player.getActivePotionEffects()) {
            int left = player.getEffectTicksLeft(effect.getType());
            server.print("  " + effect.getType() + " " + (effect.getAmplifier() + 1) + (left < 0 ? ", forever" : ", " + left + " ticks left"));
        }
    }

    private void showItems(Inventory inventory) {
        ItemStack[] contents = inventory.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null) server.print("  " + i + ": " + describe(contents[i]));
        }
    }

    private void showBlock(Block block) {
        Location at = block.getLocation();
        server.print(at.getWorld().getName() + " " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ() + ": " + block.getType());
        for (Entity entity : block.getWorld().getEntities()) {
            if (!block.equals(entity.getLocation().getBlock())) continue;
            String name = entity.isCustomNameVisible() && entity.customName() != null ? " \"" + StandInServer.plain(entity.customName()) + "\"" : "";
            server.print("  " + (entity instanceof Item item ? "item " + describe(item.getItemStack()) : entity.getClass().getSimpleName()) + name);
        }
    }

    /** "2x DIAMOND_PICKAXE "name" lore: ... | ... enchants: {...} unbreakable damage 3 data: {...}". */
    static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getAmount() + "x " + item.getType());
        if (!item.hasItemMeta()) return text.toString();
        ItemMetaImpl meta = (ItemMetaImpl) item.getItemMeta();
        if (meta.hasDisplayName()) text.append(" \"").append(StandInServer.plain(meta.displayName())).append('"');
        if (meta.hasLore()) text.append(" lore: ").append(meta.lore().stream().map(StandInServer::plain).collect(Collectors.joining(" | ")));
        if (!meta.getEnchants().isEmpty()) text.append(" enchants: ").append(meta.getEnchants());
        if (meta.isUnbreakable()) text.append(" unbreakable");
        if (meta.getDamage() > 0) text.append(" damage ").append(meta.getDamage());
        if (!meta.getPersistentDataContainer().toString().equals("{}")) text.append(" data: ").append(meta.getPersistentDataContainer());
        return text.toString();
    }
}
