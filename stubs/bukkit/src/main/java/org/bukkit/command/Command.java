// Stand-in for the Bukkit API: the command a line was sent to; the plugin reads nothing from it.
package org.bukkit.command;

public class Command {
}
