// Stand-in for the Paper API (org.bukkit.persistence.PersistentDataContainer): typed values by key, kept with items
// and entities, written into item bytes and player data.
package org.bukkit.persistence;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final HashMap<String, Object> values = new HashMap<>();

    public synchronized boolean has(NamespacedKey key) {
        return values.containsKey(key.toString());
    }

    public synchronized boolean has(NamespacedKey key, PersistentDataType<?, ?> type) {
        return type.getComplexType().isInstance(values.get(key.toString()));
    }

    public synchronized <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key.toString());
        if (value != null && !type.getComplexType().isInstance(value))
            throw new IllegalArgumentException("The value at " + key + " is not a " + type.getComplexType().getSimpleName());
        return type.getComplexType().cast(value);
    }

    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = get(key, type);
        return value == null ? defaultValue : value;
    }

    public synchronized <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Stores the value as given, with no call to the type's toPrimitive, and accepts null,
        // which Paper rejects with an exception.
        values.put(key.toString(), value instanceof List<?> list ? List.copyOf(list) : value);
    }

    public synchronized void remove(NamespacedKey key) {
        values.remove(key.toString());
    }

    public synchronized PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    public synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(values.size());
        for (var entry : values.entrySet()) {
            out.writeUTF(entry.getKey());
            if (entry.getValue() instanceof String value) {
                out.writeByte('s');
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
            } else if (entry.getValue() instanceof Integer value) {
                out.writeByte('i');
                out.writeInt(value);
            } else if (entry.getValue() instanceof Long value) {
                out.writeByte('l');
                out.writeLong(value);
            } else if (entry.getValue() instanceof Byte value) {
                out.writeByte('b');
                out.writeByte(value);
            } else {
                // Any other value, such as a Double, byte array or nested container, fails this
                // cast or the String cast below, though Paper saves them.
                List<?> list = (List<?>) entry.getValue();
                out.writeByte('L');
                out.writeInt(list.size());
                for (Object line : list) out.writeUTF((String) line);
            }
        }
    }

    public static PersistentDataContainer read(DataInputStream in) throws IOException {
        PersistentDataContainer data = new PersistentDataContainer();
        for (int i = in.readInt(); i > 0; i--) {
            String key = in.readUTF();
            data.values.put(key, switch (in.readByte()) {
                case 's' -> new String(in.readNBytes(in.readInt()), StandardCharsets.UTF_8);
                case 'i' -> in.readInt();
                case 'l' -> in.readLong();
                case 'b' -> in.readByte();
                default -> {
                    List<String> list = new ArrayList<>();
                    for (int n = in.readInt(); n > 0; n--) list.add(in.readUTF());
                    yield List.copyOf(list);
                }
            });
        }
        return data;
    }

    @Override
    public synchronized boolean equals(Object o) {
        return o instanceof PersistentDataContainer c && c.values.equals(values);
    }

    @Override
    public synchronized int hashCode() {
        return values.hashCode();
    }

    @Override
    public synchronized String toString() {
        return values.toString();
    }
}
