// Stand-in for the Paper API (org.bukkit.command.CommandException): a command's executor failed.
package org.bukkit.command;

public class CommandException extends RuntimeException {
    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
