// Stand-in for the Bukkit API: what a loaded plugin is to the server.
package org.bukkit.plugin;

public interface Plugin {
}
