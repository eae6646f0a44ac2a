// Stand-in for the Bukkit API: the order handlers run in, LOWEST first.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, NORMAL, HIGHEST
}
