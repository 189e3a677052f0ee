/*
 * Converts inventory contents to Base64 text and back, writing through a DataOutputStream into
 * memory and reading back through a DataInputStream in the same order.
 */
package net.zenvanor.vortexprisoncore.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Stores inventory contents as Base64 text: the size, then each slot's item bytes (length 0 for an empty slot)
 */
public final class InventoryUtils {

    private InventoryUtils() {
    }

    public static String toBase64(Inventory inventory) {
        return toBase64(inventory.getContents());
    }

    /**
     * A new ItemStack array holds only nulls, so every slot is written with length 0; a size of 9
     * gives 4 + 9 × 4 = 40 bytes before Base64 encoding.
     */
    public static String emptyInventoryToBase64(int size) {
        return toBase64(new ItemStack[size]);
    }

    private static String toBase64(ItemStack[] contents) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(contents.length);
            for (ItemStack item : contents) {
                // Air counts as empty, so no bytes are serialized for it and fromBase64 leaves
                // that slot unset.
                byte[] data = item == null || item.getType().isAir() ? new byte[0] : item.serializeAsBytes();
                out.writeInt(data.length);
                out.write(data);
            }
        } catch (IOException e) {
            // Only a ByteArrayOutputStream in memory is written to, so the checked exception is
            // rethrown unchecked and the method declares no throws.
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Inventory fromBase64(String data) throws IOException {
        // Malformed Base64 makes decode throw IllegalArgumentException rather than IOException,
        // and data that ends early makes readInt throw EOFException.
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            Inventory inventory = Bukkit.createInventory(null, in.readInt());
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                byte[] item = in.readNBytes(in.readInt());
                if (item.length > 0) inventory.setItem(slot, ItemStack.deserializeBytes(item));
            }
            return inventory;
        }
    }
}
