/*
 * Stores configuration as nested String-keyed maps and walks them by splitting paths on dots. get
 * descends one map per key and wraps any map it lands on in a new section over that same map, so
 * writes through a child section change the parent. The typed getters convert what get returns and
 * fall back to a default. set creates missing maps along the path, and normalize keeps every
 * stored map String-keyed, which get relies on when it looks keys up as strings.
 */
package net.zenvanor.vinject.config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A map of configuration values read and written by dotted paths ("Boss Bar.Enabled", "Levels.1.Amount").
 * Sections share their maps with the configuration they come from.
 */
public class ConfigurationSection {

    protected final Map<String, Object> values;

    public ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * @return the value at the path (a section for a map), or null
     */
    public Object get(String path) {
        // Example: "Levels.1.Amount" looks up "Levels", then "1", then "Amount"; if any step lands
        // on a list or scalar before the last key, the result is null.
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map))
                return null;
            value = map.get(key);
        }
        return value instanceof Map<?, ?> ? new ConfigurationSection(asMap(value)) : value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        // A section yields the default, while other values are turned into text, so a stored 5
        // reads as "5".
        return value == null || value instanceof ConfigurationSection ? def : String.valueOf(value);
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Anything but a list, including a missing path, gives an empty list; null elements are
        // dropped and the others become text.
        if (get(path) instanceof List<?> values)
            values.stream().filter(value -> value != null).forEach(value -> list.add(String.valueOf(value)));
        return list;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return number(path, def, Number::intValue);
    }

    public long getLong(String path) {
        return getLong(path, 0L);
    }

    public long getLong(String path, long def) {
        return number(path, def, Number::longValue);
    }

    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    public double getDouble(String path, double def) {
        return number(path, def, Number::doubleValue);
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        // A string counts as true only when it reads "true" in any case, so "yes" gives false
        // rather than the default.
        return value instanceof Boolean bool ? bool : value instanceof String string ? Boolean.parseBoolean(string) : def;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /**
     * @param deep whether the keys of sections below are listed too, as dotted paths
     */
    public Set<String> getKeys(boolean deep) {
        return getValues(deep).keySet();
    }

    /**
     * @param deep whether the values of sections below are listed too, under dotted paths
     */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : values.keySet()) {
            Object value = get(key);
            // Values come from get, so sections are listed as ConfigurationSection objects; with
            // deep, a section under "Boss Bar" holding "Enabled" adds both "Boss Bar" and "Boss
            // Bar.Enabled".
            result.put(key, value);
            if (deep && value instanceof ConfigurationSection section)
                section.getValues(true).forEach((path, child) -> result.put(key + "." + path, child));
        }
        return result;
    }

    /**
     * Sets the value at the path, making the sections on the way; null removes it.
     */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = values;
        for (int i = 0; i < keys.length - 1; i++) {
            // A missing key or a non-map value on the way is replaced by an empty map, discarding
            // what was there.
            if (!(map.get(keys[i]) instanceof Map<?, ?>))
                map.put(keys[i], new LinkedHashMap<String, Object>());
            map = asMap(map.get(keys[i]));
        }
        // A section is stored by its own map, so the two stay shared; other values are normalized,
        // which copies maps and lists.
        if (value == null)
            map.remove(keys[keys.length - 1]);
        else
            map.put(keys[keys.length - 1], value instanceof ConfigurationSection section ? section.values : normalize(value));
    }

    public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<String, Object>());
        return getConfigurationSection(path);
    }

    /**
     * Turns maps (also in lists) into maps with String keys, as YAML may give numbers as keys.
     */
    protected static Object normalize(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> result = new LinkedHashMap<>();
            map.forEach((key, child) -> result.put(String.valueOf(key), normalize(child)));
            return result;
        }
        if (value instanceof List<?> list)
            return new ArrayList<>(list.stream().map(ConfigurationSection::normalize).toList());
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    private <T> T number(String path, T def, Function<Number, T> converter) {
        Object value = get(path);
        // Numeric text is accepted: " 12.7 " parses to 12.7 and getInt then gives 12, as intValue
        // drops the fraction; text that is not a number stays a string, so the default is
        // returned.
        if (value instanceof String string) {
            try {
                value = new BigDecimal(string.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return value instanceof Number number ? converter.apply(number) : def;
    }
}
