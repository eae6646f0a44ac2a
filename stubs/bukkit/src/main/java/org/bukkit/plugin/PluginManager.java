// Stand-in for the Bukkit API: loads plugins, holds their listeners and fires events.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private record Handler(Listener listener, Method method, EventHandler annotation) {
	}

	private final Server server;
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final List<Handler> handlers = new ArrayList<>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	/**
	 * Loads a plugin jar or classes folder: reads its plugin.yml, creates the main class with
	 * plugins/<name>/ as its data folder, registers it and enables it.
	 */
	public JavaPlugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		File dataFolder = new File(new File(server.getWorldContainer(), "plugins"), description.getName());
		plugin.init(server, description, dataFolder);
		plugins.put(description.getName(), plugin);
		plugin.onEnable();
		return plugin;
	}

	/** The loaded plugin whose plugin.yml declares the command, or null. */
	public JavaPlugin getCommandOwner(String label) {
		for (JavaPlugin plugin : plugins.values()) {
			if (plugin.getDescription().getCommands().containsKey(label.toLowerCase())) {
				return plugin;
			}
		}
		return null;
	}

	/** Follows the permission's default in the loaded plugin.yml files; an undeclared one is for ops only. */
	public boolean permits(String permission, boolean op) {
		for (JavaPlugin plugin : plugins.values()) {
			Map<String, Object> settings = plugin.getDescription().getPermissions().get(permission);
			if (settings != null) {
				String value = String.valueOf(settings.get("default"));
				return value.equals("true") || value.equals("op") && op || value.equals("not op") && !op;
			}
		}
		return op;
	}

	/** Remembers each @EventHandler method of the listener, by priority, LOWEST first. */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterCount() == 1) {
				handlers.add(new Handler(listener, method, annotation));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
	}

	/** Runs the handlers that take this event's type, in priority order. */
	public void callEvent(Event event) {
		for (Handler handler : handlers) {
			if (handler.method().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (ReflectiveOperationException e) {
					System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method());
					e.printStackTrace();
				}
			}
		}
	}
}
