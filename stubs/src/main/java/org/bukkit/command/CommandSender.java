// Stand-in for the Paper API (org.bukkit.command.CommandSender): an adventure Audience that has permissions.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Server;

public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String permission);

    Server getServer();

    /** A legacy (§-coded) text message. */
    default void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }
}
