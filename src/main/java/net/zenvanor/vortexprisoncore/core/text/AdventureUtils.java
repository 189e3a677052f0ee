/*
 * Converts text into Adventure components in one path: plain placeholder replacement, then legacy
 * color codes rewritten as MiniMessage tags, then MiniMessage parsing. The list overloads apply
 * the same conversion to each line. The item helpers put the results on item names and lore, with
 * italics turned off unless the text sets them. sendMessage delivers a component to the given
 * senders, or to the console when none is given.
 */
package net.zenvanor.vortexprisoncore.core.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Renders MiniMessage texts (which may also hold legacy '§'/'&' codes) and puts them on messages and items.
 */
public class AdventureUtils {

    /**
     * Matches '§' or '&' followed by one code character, ignoring case, and captures the code.
     */
    private static final Pattern LEGACY = Pattern.compile("[§&]([0-9a-fk-or])", Pattern.CASE_INSENSITIVE);
    /**
     * The position of a code here selects the tag at the same position in LEGACY_TAGS; both hold
     * 22 entries.
     */
    private static final String LEGACY_CODES = "0123456789abcdefklmnor";
    private static final String[] LEGACY_TAGS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red",
            "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
            "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"};

    public static Component formatComponent(String text, MiniMessagePlaceholder... placeholders) {
        return formatComponent(text, Arrays.asList(placeholders));
    }

    public static Component formatComponent(String text, List<MiniMessagePlaceholder> placeholders) {
        for (MiniMessagePlaceholder placeholder : placeholders) {
            // Placeholders are replaced as plain text in list order before parsing, so a value is
            // parsed as MiniMessage as well and its legacy codes are converted too.
            text = text.replace(placeholder.getPlaceholder(), placeholder.getValue());
        }
        return MiniMessage.miniMessage().deserialize(replaceLegacy(text));
    }

    public static List<Component> formatComponent(List<String> texts, MiniMessagePlaceholder... placeholders) {
        return formatComponent(texts, Arrays.asList(placeholders));
    }

    public static List<Component> formatComponent(List<String> texts, List<MiniMessagePlaceholder> placeholders) {
        List<Component> components = new ArrayList<>();
        for (String text : texts) {
            components.add(formatComponent(text, placeholders));
        }
        return components;
    }

    /**
     * Turns legacy '§'/'&' codes into the MiniMessage tags of the same colors and decorations.
     */
    public static String replaceLegacy(String text) {
        // E.g. "&C" lowercases to "c", index 12, tag "red", giving "<red>"; "§l" gives "<bold>".
        return LEGACY.matcher(text).replaceAll(match -> "<" + LEGACY_TAGS[LEGACY_CODES.indexOf(match.group(1).toLowerCase())] + ">");
    }

    public static String toLegacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    /**
     * Sends the message to the receivers, or to the console when none is given.
     */
    public static void sendMessage(Component message, CommandSender... receivers) {
        if (receivers.length == 0) {
            // With no receivers the console gets the message; otherwise the loop sends it to each
            // receiver.
            Bukkit.getConsoleSender().sendMessage(message);
        }
        for (CommandSender receiver : receivers) {
            receiver.sendMessage(message);
        }
    }

    public static void formatItemName(ItemStack item, String name) {
        formatItemName(item, formatComponent(name));
    }

    public static void formatItemName(ItemStack item, Component name) {
        ItemMeta meta = item.getItemMeta();
        meta.displayName(noItalic(name));
        // getItemMeta returns a copy, so the meta must be set back for the name to show.
        item.setItemMeta(meta);
    }

    public static void formatItemLore(ItemStack item, String... lore) {
        formatItemLore(item, Arrays.asList(lore));
    }

    public static void formatItemLore(ItemStack item, List<String> lore, MiniMessagePlaceholder... placeholders) {
        formatItemLore(item, formatComponent(lore, placeholders));
    }

    public static void formatItemLore(ItemStack item, List<Component> lore) {
        ItemMeta meta = item.getItemMeta();
        meta.lore(lore.stream().map(AdventureUtils::noItalic).toList());
        // The edited meta copy is written back so the lore takes effect.
        item.setItemMeta(meta);
    }

    public static void appendItemLore(ItemStack item, List<Component> lore) {
        // The existing lore, or an empty list when the item has none, is copied so new lines can
        // be added.
        List<Component> lines = new ArrayList<>(Objects.requireNonNullElse(item.getItemMeta().lore(), List.of()));
        lines.addAll(lore);
        // Going through formatItemLore reapplies noItalic, which changes only lines that leave
        // italic unset.
        formatItemLore(item, lines);
    }

    private static Component noItalic(Component component) {
        // Sets italic to false only when the component leaves it unset, so an explicit <italic>
        // tag still shows; Minecraft otherwise shows custom names and lore in italics.
        return component.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
