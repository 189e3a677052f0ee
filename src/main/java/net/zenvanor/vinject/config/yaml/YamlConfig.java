/*
 * Reads a YAML file into a ConfigurationSection and writes it back. load parses with SnakeYAML and
 * normalizes the root mapping so every key is a string; save dumps the same values map, so changes
 * made through the section or any child section are what get written.
 */
package net.zenvanor.vinject.config.yaml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import net.zenvanor.vinject.config.ConfigurationSection;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file as a {@link ConfigurationSection}; keys are read as strings.
 */
public class YamlConfig extends ConfigurationSection {

    private final File file;

    private YamlConfig(File file, Map<String, Object> values) {
        super(values);
        this.file = file;
    }

    /**
     * Reads the file; a missing or empty file gives an empty configuration.
     */
    @SuppressWarnings("unchecked")
    public static YamlConfig load(File file) {
        Object loaded = null;
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                loaded = new Yaml().load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // A root that is not a mapping, such as a list, a scalar or the null from an empty
        // document, also gives an empty map.
        return new YamlConfig(file, loaded instanceof Map<?, ?> map
                ? (Map<String, Object>) normalize(map) : new LinkedHashMap<>());
    }

    /**
     * Writes the configuration back to its file.
     */
    public void save() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        // Parent directories are created first so a configuration loaded from a missing path can
        // be saved; an existing file is overwritten.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(values, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
