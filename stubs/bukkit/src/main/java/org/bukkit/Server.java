// Stand-in for a Minecraft server: online players, the console, commands, chat and deaths,
// and the plugins loaded into its folder.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File folder;
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final CommandSender console = new CommandSender("CONSOLE") {
		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	/** A server whose plugins live in folder/plugins. */
	public Server(File folder) {
		this.folder = folder;
		Bukkit.setServer(this);
	}

	public File getWorldContainer() {
		return folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public Player getPlayerExact(String name) {
		return players.get(name.toLowerCase());
	}

	/** The online player whose name starts with name, ignoring case, the shortest such name first (so an exact match wins). */
	public Player getPlayer(String name) {
		Player found = null;
		for (Player player : players.values()) {
			if (player.getName().toLowerCase().startsWith(name.toLowerCase()) && (found == null || player.getName().length() < found.getName().length())) {
				found = player;
			}
		}
		return found;
	}

	public void broadcastMessage(String message) {
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	/** Runs "label args" for the sender; a false answer sends the command's usage. */
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		String label = words[0];
		JavaPlugin plugin = pluginManager.getCommandOwner(label);
		if (plugin == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			if (!plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, 1, words.length))) {
				Object usage = plugin.getDescription().getCommands().get(label.toLowerCase()).get("usage");
				if (usage != null) {
					sender.sendMessage(usage.toString().replace("<command>", label));
				}
			}
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace();
		}
	}

	public Player join(String name) {
		Player player = new Player(this, name);
		players.put(name.toLowerCase(), player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(Player player) {
		players.remove(player.getName().toLowerCase());
	}

	/** A line typed by the player: a command when it starts with '/', else chat sent to everyone. */
	public void chat(Player player, String text) {
		if (text.startsWith("/")) {
			dispatchCommand(player, text.substring(1));
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
		pluginManager.callEvent(event);
		String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
		broadcastMessage(line);
	}

	/** The victim dies, killed by killer when it is not null; the death message is broadcast unless a handler cleared it. */
	public void kill(Player victim, Player killer) {
		victim.setKiller(killer);
		String message = killer == null ? victim.getName() + " died" : victim.getName() + " was slain by " + killer.getName();
		PlayerDeathEvent event = new PlayerDeathEvent(victim, message);
		pluginManager.callEvent(event);
		if (event.getDeathMessage() != null) {
			broadcastMessage(event.getDeathMessage());
		}
	}
}
