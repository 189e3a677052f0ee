// Stand-in for the Paper API (org.bukkit.command.ConsoleCommandSender): the server console, which may do anything.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import standin.StandInServer;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        // Grants every permission; Bukkit's console lacks permissions whose default is false.
        return true;
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public void sendMessage(Component message) {
        StandInServer.plain(message).lines().forEach(line -> StandInServer.get().print("[CONSOLE] " + line));
    }
}
