/*
 * Looks up messages in the config returned by Config.getLang and replaces static placeholder
 * tokens in their text. It then formats the text with AdventureUtils, passing the same
 * placeholders plus any given ones. The static placeholders come from the Placeholders section.
 * readPlaceholders caches them against the config object they were read from, so a new config
 * object causes a rebuild on the next access.
 */
package net.zenvanor.vortexprisoncore.utils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vinject.config.yaml.YamlConfig;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;

import org.bukkit.command.CommandSender;

/**
 * The messages of lang.yml. A missing key gives the key itself.
 */
public class Lang {

    /**
     * The config is compared by identity: the cache is rebuilt only when Config.getLang returns a
     * different object, not when the contents of the same object change.
     */
    private static YamlConfig readFrom;
    private static List<MiniMessagePlaceholder> read = List.of();

    /**
     * The placeholders of lang.yml's Placeholders section (prefix, colors ...), read again after the lang file reloads.
     */
    public static final List<MiniMessagePlaceholder> staticPlaceholders = new AbstractList<>() {
        // Each get and size call goes back through readPlaceholders, so the list reflects the
        // current config object on every access instead of keeping its own copy.
        @Override
        public MiniMessagePlaceholder get(int index) {
            return readPlaceholders().get(index);
        }

        @Override
        public int size() {
            return readPlaceholders().size();
        }
    };

    private static synchronized List<MiniMessagePlaceholder> readPlaceholders() {
        YamlConfig lang = Config.getLang();
        if (lang != readFrom) {
            List<MiniMessagePlaceholder> placeholders = new ArrayList<>();
            // A missing Placeholders section leaves the list empty; getKeys(false) takes only the
            // section's direct keys, in the order the section returns them.
            ConfigurationSection section = lang.getConfigurationSection("Placeholders");
            if (section != null) {
                for (String key : section.getKeys(false)) {
                    placeholders.add(new MiniMessagePlaceholder(key, section.getString(key)));
                }
            }
            read = placeholders;
            readFrom = lang;
        }
        return read;
    }

    public static void send(CommandSender sender, String key, MiniMessagePlaceholder... placeholders) {
        AdventureUtils.sendMessage(get(key, placeholders), sender);
    }

    public static Component get(String key, MiniMessagePlaceholder... placeholders) {
        return AdventureUtils.formatComponent(getString(key), createPlaceholders(placeholders));
    }

    public static String getString(String key) {
        return replaceStaticPlaceholders(Config.getLang().getString(key, key));
    }

    public static List<String> getList(String key) {
        return replaceStaticPlaceholders(Config.getLang().getStringList(key));
    }

    /**
     * Replacements run in list order on the text as it has been changed so far, so a value that
     * contains a later placeholder's token is replaced as well.
     */
    public static String replaceStaticPlaceholders(String text) {
        for (MiniMessagePlaceholder placeholder : staticPlaceholders) {
            text = text.replace(placeholder.getPlaceholder(), placeholder.getValue());
        }
        return text;
    }

    public static List<String> replaceStaticPlaceholders(List<String> texts) {
        List<String> replaced = new ArrayList<>();
        for (String text : texts) {
            replaced.add(replaceStaticPlaceholders(text));
        }
        return replaced;
    }

    /**
     * @return the static placeholders followed by the given ones
     */
    public static List<MiniMessagePlaceholder> createPlaceholders(MiniMessagePlaceholder... placeholders) {
        // Copying the live staticPlaceholders list takes a snapshot once, so the returned list
        // does not change on a later reload.
        List<MiniMessagePlaceholder> all = new ArrayList<>(staticPlaceholders);
        all.addAll(Arrays.asList(placeholders));
        return all;
    }
}
