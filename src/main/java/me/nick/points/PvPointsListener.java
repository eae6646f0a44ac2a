/*
 * Keeps a points ledger for each player in the plugin config under "players.<name>". On join it
 * seeds new names with default points and warns about any bounty. On a kill by a player it moves a
 * share of the victim's points to the killer, pays out and removes any bounty on the victim, and
 * sends the configured messages. On chat it puts the sender's points in front of the chat format.
 * All state lives in plugin.getConfig(), and each group of writes ends with saveConfig.
 */
package me.nick.points;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class PvPointsListener implements Listener{
	
	/**
	 * The single plugin reference every handler uses for config reads, writes and saves.
	 */
	private PvPoints plugin;
	
	public PvPointsListener(PvPoints plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler (priority = EventPriority.HIGHEST)
	public void onJoin(PlayerJoinEvent event){

        String prefix = plugin.getConfig().getString("prefix");
        String msgColor = plugin.getConfig().getString("msgColor");
        String valueColor = plugin.getConfig().getString("valueColor");
        
        // The '&' colour codes in the configured strings become real colour codes before they are
        // joined into messages.
        prefix = ChatColor.translateAlternateColorCodes('&', prefix);
        msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);
        valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);
        boolean prefixEnabled = plugin.getConfig().getBoolean("prefix-enabled");
        
		Player player = event.getPlayer();

		// Only a name with no "players.<name>" section is seeded, so returning players keep their
		// balance. Because the key is the name, a different name starts over at the default.
		if(!(plugin.getConfig().contains("players."+player.getName()))) {
				int defPoints = plugin.getConfig().getInt("default-points");
				
				plugin.getConfig().set("players."+player.getName()+".points", defPoints);
				// The gained total starts at 0 whatever the default balance is, so it counts only
				// points won from kills and bounties.
				plugin.getConfig().set("players."+player.getName()+".total-gained-points", 0);
				
				plugin.saveConfig();
		}
		// The join warning reads the bounties section, as onDeath does.
		if(plugin.getConfig().contains("bounties."+player.getName())) {
			// A bounty entry holds the name shown as the one who set it and the amount that is
			// paid when the holder is killed.
			String bountyPlayer = plugin.getConfig().getString("bounties."+player.getName()+".player");
			int bountyPoints = plugin.getConfig().getInt("bounties."+player.getName()+".amount");
			// Exactly one of these two mutually exclusive branches runs. The prefixed form adds a
			// space after the prefix.
			if(prefixEnabled) {			
				player.sendMessage(prefix + msgColor + " You currently have a bounty on your head by " + valueColor + bountyPlayer + msgColor + " for " + valueColor + String.valueOf(bountyPoints) + msgColor + " points. Watch your back!");
			}
			if(!(prefixEnabled)) {
				player.sendMessage(msgColor + "You currently have a bounty on your head by " + valueColor + bountyPlayer + msgColor + " for " + valueColor + String.valueOf(bountyPoints) + msgColor + " points. Watch your back!");
			}
		}
	}
	
	@EventHandler (priority = EventPriority.HIGHEST)
	public void onDeath(PlayerDeathEvent event){
		
		boolean prefixEnabled = plugin.getConfig().getBoolean("prefix-enabled");
		
		String prefix = plugin.getConfig().getString("prefix");
		String msgColor = plugin.getConfig().getString("msgColor");
		String valueColor = plugin.getConfig().getString("valueColor");
		
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);
		valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);
		
		Player player = event.getEntity();
		// getKiller gives null when no player caused the death, and instanceof is false for null,
		// so other deaths change no points and send no messages.
		Player killer = event.getEntity().getKiller();
		if(killer instanceof Player) {
			int deathPerc = plugin.getConfig().getInt("death-loss-percentage");
			int playerPoints = plugin.getConfig().getInt("players."+player.getName() + ".points");
			// For example, a victim with 255 points and a 10% loss rate gives 2550/100 = 25, so 25
			// points move from victim to killer.
			int perc = getPercentage(playerPoints, deathPerc);
			plugin.getConfig().set("players."+killer.getName()+".points", plugin.getConfig().getInt("players."+killer.getName()+".points")+perc);
			// The victim loses exactly what the killer gains, so the kill transfer keeps the
			// combined total unchanged.
			plugin.getConfig().set("players."+player.getName()+".points", plugin.getConfig().getInt("players."+player.getName()+".points") - (perc));
			plugin.getConfig().set("players."+killer.getName()+".total-gained-points", plugin.getConfig().getInt("players."+killer.getName()+".total-gained-points")+perc);
			plugin.saveConfig();
			
			// Bounties are checked only after the percentage transfer has been saved, so both
			// payouts reach the killer.
			if(plugin.getConfig().contains("bounties."+player.getName())) {
				int bountyPoints = plugin.getConfig().getInt("bounties."+player.getName()+".amount");
				String bountyPlayer = plugin.getConfig().getString("bounties."+player.getName()+".player");
				
				if(prefixEnabled) {
					killer.sendMessage(prefix + msgColor + " You have successfully killed " + valueColor + player.getDisplayName() + msgColor + " for " + valueColor + bountyPlayer + msgColor + " and claimed your reward of " + valueColor + bountyPoints  + msgColor + " points.");
					player.sendMessage(prefix + valueColor + killer.getDisplayName() + msgColor + " has successfully killed you for " + valueColor + bountyPlayer + msgColor + " and claimed his reward of " + valueColor + bountyPoints + msgColor + " points.");
				}
				if(!(prefixEnabled)) {
					killer.sendMessage(msgColor + "You have successfully killed " + valueColor + player.getDisplayName() + msgColor + " for " + valueColor + bountyPlayer + msgColor + " and claimed your reward of " + valueColor + bountyPoints  + msgColor + " points.");
					player.sendMessage(valueColor + killer.getDisplayName() + msgColor + " has successfully killed you for " + valueColor + bountyPlayer + msgColor + " and claimed his reward of " + valueColor + bountyPoints + msgColor + " points.");
				}
	
				// The bounty amount is added to the killer without taking it from the victim.
				// Removing the entry on the next line means the bounty pays only once.
				plugin.getConfig().set("players."+killer.getName()+".points", plugin.getConfig().getInt("players."+killer.getName()+".points") + bountyPoints);
				plugin.getConfig().getConfigurationSection("bounties").set(player.getName(), null);
				plugin.getConfig().set("players."+killer.getName()+".total-gained-points", plugin.getConfig().getInt("players."+killer.getName()+".total-gained-points")+bountyPoints);
				plugin.saveConfig();
			}
			
			// The vanilla death message is cleared only for kills by a player, because this check
			// sits inside the killer branch.
			if (!plugin.getConfig().getBoolean("death-message.vanilla-death-messages-enabled")) {
				event.setDeathMessage(null);
			}
			
			if(plugin.getConfig().getBoolean("death-message.enabled")) {
				String killerMsg = plugin.getConfig().getString("death-message.killer-message");
				String victimMsg = plugin.getConfig().getString("death-message.victim-message");
				
				// Colours are translated before the names are filled in, so '&' sequences inside
				// display names stay as typed.
				killerMsg = ChatColor.translateAlternateColorCodes('&', killerMsg);
				victimMsg = ChatColor.translateAlternateColorCodes('&', victimMsg);
				killerMsg = killerMsg.replace("%VICTIM%", player.getDisplayName());
				killerMsg = killerMsg.replace("%KILLER%", killer.getDisplayName());
				// %POINTS% is the kill transfer only and leaves out any bounty amount.
				killerMsg = killerMsg.replace("%POINTS%", Integer.toString(perc));
				victimMsg = victimMsg.replace("%VICTIM%", player.getDisplayName());
				victimMsg = victimMsg.replace("%KILLER%", killer.getDisplayName());
				victimMsg = victimMsg.replace("%POINTS%", Integer.toString(perc));
				
				if (prefixEnabled) {
					killer.sendMessage(prefix + " " + killerMsg);
					player.sendMessage(prefix + " " + victimMsg);
				}
				if(!prefixEnabled) {
					killer.sendMessage(killerMsg);
					player.sendMessage(victimMsg);
				}
			}
			
			// The broadcast has its own switch and is sent whether or not the private kill
			// messages are enabled.
			if (plugin.getConfig().getBoolean("death-message.global-message.enabled")) {
				String globalMsg = plugin.getConfig().getString("death-message.global-message.message");
				
				globalMsg = ChatColor.translateAlternateColorCodes('&', globalMsg);
				globalMsg = globalMsg.replace("%VICTIM%", player.getDisplayName());
				globalMsg = globalMsg.replace("%KILLER%", killer.getDisplayName());
				globalMsg = globalMsg.replace("%POINTS%", Integer.toString(perc));
				
				if (prefixEnabled) {
					Bukkit.broadcastMessage(prefix + " " + globalMsg);
				}
				if (!prefixEnabled) {
					Bukkit.broadcastMessage(globalMsg);
				}
			}
			
		}
		
	}

	@EventHandler (priority = EventPriority.NORMAL)
	public void onChat(AsyncPlayerChatEvent event){
		
		String name = event.getPlayer().getName();
		String format = event.getFormat();
		
		
		String configFormat = plugin.getConfig().getString("format");
		configFormat = ChatColor.translateAlternateColorCodes('&', configFormat);
		// A player with no ledger section sees the error text in place of a number until a rejoin
		// seeds the section.
		if (plugin.getConfig().contains("players." + name)) {
			int points = plugin.getConfig().getInt("players." + name + ".points");
			configFormat = configFormat.replace("%POINTS%", String.valueOf(points));
			// RESET stops the colours from the configured prefix running into the server's own
			// format that follows.
			configFormat += ChatColor.RESET;
			format = configFormat + format;
			event.setFormat(format);
		}
		else {
			configFormat = configFormat.replace("%POINTS%", "Error! Relog to fix!");
			configFormat += ChatColor.RESET;
			format = configFormat + format;
			event.setFormat(format);
		}
	}
	
	/**
	 * Multiplying in long keeps large balances from overflowing int before the division, and the
	 * division rounds toward zero. For example, 7 points at 15% gives 105/100 = 1.
	 */
	public int getPercentage(int number, int percentage) {
		// multiply first so integer division doesn't drop the fraction of 100
		return (int) ((long) number * percentage / 100);
		
	}

}
