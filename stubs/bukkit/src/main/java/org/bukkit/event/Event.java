// Stand-in for the Bukkit API: what the server fires at the registered listeners.
package org.bukkit.event;

public abstract class Event {
}
