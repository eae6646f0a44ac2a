/*
 * Runs the /sgpoints command for a Bukkit plugin that keeps per-player point balances and bounties
 * in the plugin's own config file. On enable it makes sure a config file exists and registers a
 * PvPointsListener, which is handed this plugin instance. onCommand reads the prefix and colour
 * settings from the config on every call, then branches on the first argument. The branches read
 * or write "players.<name>.points", "players.<name>.total-gained-points" and
 * "bounties.<name>.player/amount", and every write is followed by saveConfig so the file on disk
 * matches memory. isInteger checks each numeric argument before Integer.parseInt runs on it, so
 * parsing never throws.
 */
package me.nick.points;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class PvPoints extends JavaPlugin{
	protected Logger log;
	Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("SGPoints");
	public void onEnable(){
		this.log = getLogger();
		// This second assignment replaces the logger set on the line above, so log ends up holding
		// the server-wide "Minecraft" logger.
		this.log = Logger.getLogger("Minecraft");
		
		// copyDefaults(true) makes keys from the bundled default config show up in the in-memory
		// config even when the file on disk lacks them. saveDefaultConfig then writes the bundled
		// file only if none exists yet, so existing player and bounty data is kept.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		PluginManager pm = getServer().getPluginManager();
		// The listener gets this instance so that it works on the same config object that the
		// commands read and save.
		pm.registerEvents(new PvPointsListener(this), this);
	}
	
	
	/**
	 * The formatting values are read fresh on each call, so edits applied through "rl" take effect
	 * at once. Every handled branch returns true. The method returns false only when the alias is
	 * not "sgpoints" or when bountylist is denied, and in those cases Bukkit shows the command's
	 * usage text.
	 */
	public boolean onCommand(CommandSender cs, Command cmd, String alias, String[] args){
		boolean prefixEnabled = getConfig().getBoolean("prefix-enabled");
		String prefix = getConfig().getString("prefix");
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		String msgColor = getConfig().getString("msgColor");
		String valueColor = getConfig().getString("valueColor");
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);
		valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);
		
		// This compares the typed alias, not cmd.getName(). Any other alias of the same command
		// therefore falls through to the final return false.
		if (alias.equalsIgnoreCase("sgpoints")){
			if(args.length == 0){
				cs.sendMessage(prefix + msgColor + " Version " + valueColor + this.getDescription().getVersion() + msgColor + " by ExampleDev");
				return true;
			}
			// setpoints needs the permission and exactly three arguments: the subcommand, a player
			// and a number. The player name is matched first against online players and then
			// against config keys.
			if(args[0].equalsIgnoreCase("setpoints")){
				if(cs.hasPermission("sgpoints.setpoints")){
					if(args.length == 3){
						Player target = this.getServer().getPlayer(args[1]);
						String senderName = (cs instanceof Player) ? ((Player) cs).getDisplayName() : cs.getName();
						// instanceof is also false for null, so an unknown or offline name goes to
						// the else branch. That branch works on the config key exactly as typed.
						if (target instanceof Player){
							// This command only changes existing entries and never creates one. An
							// online player without a "players.<name>" section is rejected.
							if (this.getConfig().contains("players." + target.getName())){
								if(this.isInteger(args[2])){
									int number = Integer.parseInt(args[2]);
									// Only the current balance is overwritten, and
									// total-gained-points is left as it was. For example, setting
									// 50 on a player with 10 points and a total of 80 leaves them
									// with 50 points and a total still of 80.
									this.getConfig().set("players." + target.getName() + ".points", number);
									this.saveConfig();
									if(prefixEnabled){
										cs.sendMessage(prefix + msgColor + " Successfully set " + valueColor + target.getDisplayName() + msgColor + "'s points to " + valueColor + args[2] + msgColor + ".");
										// Only the online branch notifies the target. The offline
										// branch below only confirms to the sender.
										target.sendMessage(prefix + valueColor + " " + senderName + msgColor + " has set your points to " + valueColor +  args[2] + msgColor + ".");
									} else {
										cs.sendMessage(msgColor + " Successfully set " + valueColor + target.getDisplayName() + msgColor + "'s points to " + valueColor + args[2] + msgColor + ".");
										target.sendMessage(valueColor + senderName + msgColor + " has set your points to " + valueColor + args[2] + msgColor + ".");
									}
									return true;
								} else {
									if(prefixEnabled){
										cs.sendMessage(prefix + valueColor + " " + args[2] + msgColor + " is not a number!");
									} else {
										cs.sendMessage(valueColor + " " + args[2] + msgColor + " is not a number!");
									}
									return true;
								}
							} else {
								if(prefixEnabled){
									cs.sendMessage(prefix + valueColor + " " + target.getDisplayName() + msgColor + " does not exist in the config! (Ask him/her to relog!)");
								} else {
									cs.sendMessage(valueColor + target.getDisplayName() + msgColor + " does not exist in the config! (Ask him/her to relog!)");
								}
								return true;
							}
						} else {
							// The offline path uses args[1] as the key, so the typed name must
							// match the stored key's exact case.
							if(this.getConfig().contains("players." + args[1])){
								if(this.isInteger(args[2])){
									int number = Integer.parseInt(args[2]);
									this.getConfig().set("players." + args[1] + ".points", number);
									this.saveConfig();
									if(prefixEnabled == true){
										cs.sendMessage(prefix + msgColor + " Successfully set " + valueColor + args[1] + msgColor + "'s points to " + valueColor + args[2] + msgColor + ".");
									} else {
										cs.sendMessage(msgColor + " Successfully set " + valueColor + args[1] + msgColor + "'s points to " + valueColor + args[2] + msgColor + ".");
									}
									return true;
								} else {
									if(prefixEnabled){
										cs.sendMessage(prefix + valueColor + " " + args[2] + msgColor + " is not a number!");
									} else {
										cs.sendMessage(valueColor + " " + args[2] + msgColor + " is not a number!");
									}
									return true;
								}
							} else {
								if(prefixEnabled == true){
									cs.sendMessage(prefix + " " + valueColor + args[1] + msgColor + " is not a player!");
									 
								} else {
									cs.sendMessage(valueColor + args[1] + msgColor + " is not a player!");
								}
								return true;
							}
						}
					} else {
						if(prefixEnabled){
							cs.sendMessage(prefix + valueColor + " /sgpoints setpoints <player> <number>");
						} else {
							cs.sendMessage(valueColor + " /sgpoints setpoints <player> <number>");
						}
						return true;
					}
				} else {
					if(prefixEnabled){
						cs.sendMessage(prefix + msgColor + " You do not have permission to do that");
					} else {
						cs.sendMessage(msgColor + "You do not have permission to do that");
					}
				}
				// The no-permission case ends here with true, so the sender sees the permission
				// message instead of the usage text.
				return true;
			}
			// With one argument the sender's own points are shown, and with two a named player's
			// points. Any other count prints the usage line.
			if(args[0].equalsIgnoreCase("points")){
				if(args.length == 1){
					if(cs.hasPermission("sgpoints.view.self")){
						// getInt returns 0 for a missing path, so a sender without an entry, the
						// console for example, sees 0 points instead of an error.
						int points = this.getConfig().getInt("players." + cs.getName() + ".points");
						int totalPoints = this.getConfig().getInt("players." + cs.getName() + ".total-gained-points");
						if(prefixEnabled == true){
							cs.sendMessage(prefix + msgColor + " You currently have " + valueColor + Integer.toString(points) + msgColor + " points!");
							cs.sendMessage(prefix + msgColor + " You have gained a total of " + valueColor + Integer.toString(totalPoints) + msgColor + " points!");
						} else {
							cs.sendMessage(msgColor + " You currently have " + valueColor + Integer.toString(points) + msgColor + " points!");
							cs.sendMessage(msgColor + " You have gained a total of " + valueColor + Integer.toString(totalPoints) + msgColor + " points!");
						}
						return true;
					} else {
						if(prefixEnabled){
							cs.sendMessage(prefix + msgColor + " You do not have permission to do that");
						} else {
							cs.sendMessage(msgColor + "You do not have permission to do that");
						}
						return true;
					}
				} else if(args.length == 2){
					if(cs.hasPermission("sgpoints.view.others")){
						// An online match shows points under the player's real name. Otherwise the
						// typed name is looked up in the config.
						Player target = this.getServer().getPlayer(args[1]);
						if(target instanceof Player){
							int points = this.getConfig().getInt("players." + target.getName() + ".points");
							int totalPoints = this.getConfig().getInt("players." + target.getName() + ".total-gained-points");
							if(prefixEnabled == true){
								cs.sendMessage(prefix + " " + valueColor + target.getDisplayName() + msgColor + " currently has " + valueColor + Integer.toString(points) + msgColor + " points!");
								cs.sendMessage(prefix + " " + valueColor + target.getDisplayName() + msgColor + " has gained a total of " + valueColor + Integer.toString(totalPoints) + msgColor + " points!");
							} else {
								cs.sendMessage(valueColor + target.getDisplayName() + msgColor + " currently has " + valueColor + Integer.toString(points) + msgColor + " points!");
								cs.sendMessage(valueColor + target.getDisplayName() + msgColor + " has gained a total of " + valueColor + Integer.toString(totalPoints) + msgColor + " points!");
							}
							return true;
						} else {
							// Unlike the self view, an offline name must exist in the config, or
							// it is reported as not a player.
							if(this.getConfig().contains("players." + args[1])){
								int points = this.getConfig().getInt("players." + args[1] + ".points");
								int totalPoints = this.getConfig().getInt("players." + args[1] + ".total-gained-points");
								if(prefixEnabled){
									cs.sendMessage(prefix + " " + valueColor + args[1] + msgColor + " currently has " + valueColor + Integer.toString(points) + msgColor + " points!");
									cs.sendMessage(prefix + " " + valueColor + args[1] + msgColor + " has gained a total of " + valueColor + Integer.toString(totalPoints) + msgColor + " points!");
								} else {
									cs.sendMessage(valueColor + args[1] + msgColor + " currently has " + valueColor + Integer.toString(points) + msgColor + " points!");
									cs.sendMessage(valueColor + args[1] + msgColor + " has gained a total of " + valueColor + Integer.toString(totalPoints) + msgColor + " points!");
								}
								return true;
							} else {
								if (prefixEnabled){
									cs.sendMessage(prefix + " " + valueColor + args[1] + msgColor + " is not a player!");
								} else {
									cs.sendMessage(valueColor + args[1] + msgColor + " is not a player!");
								}
								return true;
							}
						}
					} else {
						if(prefixEnabled){
							cs.sendMessage(prefix + msgColor + " You do not have permission to do that");
						} else {
							cs.sendMessage(msgColor + "You do not have permission to do that");
						}
						return true;
					}
				} else {
					if(prefixEnabled){
						cs.sendMessage(prefix + valueColor + " /sgpoints points (player)");
					} else {
						cs.sendMessage(valueColor + "/sgpoints points (player)");
					}
					return true;
				}
			} else if (args[0].equalsIgnoreCase("bounty")){
				if(cs.hasPermission("sgpoints.bounty")){
					if(this.getConfig().contains("players." + cs.getName())){
						int points = this.getConfig().getInt("players." + cs.getName() + ".points");
						Player player = (Player) cs;
						if(points >= 1){
							if(args.length == 3){
								if(this.isInteger(args[2])){
									int number = Integer.parseInt(args[2]);
									if(number < 1){
										if(prefixEnabled){
											cs.sendMessage(prefix + valueColor + " " + args[2] + msgColor + " is not a valid bounty amount!");
										} else {
											cs.sendMessage(valueColor + " " + args[2] + msgColor + " is not a valid bounty amount!");
										}
										return true;
									}
									// This reads the same balance as points above. pointsNeeded is
									// only shown in the shortfall message: with 30 points and a
									// bounty of 50, it is 50 - 30 = 20.
									int pPoints = this.getConfig().getInt("players." + cs.getName() + ".points");
									int pointsNeeded = number - pPoints;
									// The sender may spend their whole balance, so a 30-point
									// player can place a bounty of 30 and is left with 0.
									if(number <= pPoints){
										Player target = this.getServer().getPlayer(args[1]);
										
										if(target instanceof Player){
											// Each target can hold only one bounty. A second
											// attempt is rejected before any points are taken.
											if(this.getConfig().contains("bounties." + target.getName())){
												cs.sendMessage("Already has bounty");
												return true;
											} else {
												// The deduction and the bounty record are both set
												// in memory first, and the single saveConfig after
												// them writes both changes together.
												this.getConfig().set("players." + cs.getName() + ".points", this.getConfig().getInt("players." + cs.getName() + ".points") - number);
												//Takes away points and adds it to bounty
												this.getConfig().set("bounties." + target.getName() + ".player", cs.getName());
												this.getConfig().set("bounties." + target.getName() + ".amount", number);
												this.saveConfig();
												
												if (prefixEnabled){
													cs.sendMessage(prefix + msgColor + " You have successfully added a bounty of " + valueColor + args[2] + msgColor + " to " + valueColor + target.getDisplayName() + msgColor + ".");
													Bukkit.broadcastMessage(prefix + valueColor + " " + player.getDisplayName() + msgColor + " has added a bounty of " + valueColor + args[2] + msgColor + " to " + valueColor + target.getDisplayName() + msgColor + ".");
												} else {
													cs.sendMessage(msgColor + "You have successfully added a bounty of " + valueColor + args[2] + msgColor + " to " + valueColor + target.getDisplayName() + msgColor + ".");
													Bukkit.broadcastMessage(valueColor + player.getDisplayName() + msgColor + " has added a bounty of " + valueColor + args[2] + msgColor + " to " + valueColor + target.getDisplayName() + msgColor + ".");
												}
												return true;
											}
										} else {
											// An offline target must have a player entry. The
											// bounty is stored under the name as typed, not a
											// resolved name.
											if(this.getConfig().contains("players." + args[1])){
												if(this.getConfig().contains("bounties." + args[1])){
													cs.sendMessage("Already has a bounty");
													return true;
												} else {
													this.getConfig().set("players." + cs.getName() + ".points", this.getConfig().getInt("players." + cs.getName() + ".points") - number);
													//Takes away points and adds it to bounty
													this.getConfig().set("bounties." + args[1] + ".player", cs.getName());
													this.getConfig().set("bounties." + args[1] + ".amount", number);
													this.saveConfig();
													
													if (prefixEnabled){
														cs.sendMessage(prefix + msgColor + " You have successfully added a bounty of " + valueColor + args[2] + msgColor + " to " + valueColor + args[1] + msgColor + ".");
														Bukkit.broadcastMessage(prefix + valueColor + " " + player.getDisplayName() + msgColor + " has added a bounty of " + valueColor + args[2] + msgColor + " to " + valueColor + args[1] + msgColor + ".");
													} else {
														cs.sendMessage(msgColor + "You have successfully added a bounty of " + valueColor + args[2] + msgColor + " to " + valueColor + args[1] + msgColor + ".");
														Bukkit.broadcastMessage(valueColor + player.getDisplayName() + msgColor + " has added a bounty of " + valueColor + args[2] + msgColor + " to " + valueColor + args[1] + msgColor + ".");
													}
													return true;
												}
											} else {
												if(prefixEnabled){
													cs.sendMessage(prefix + valueColor + " " + args[1] + msgColor + " does not exist!");
												} else {
													cs.sendMessage(valueColor + args[1] + msgColor + " does not exist!");
												}
												return true;
											}
										}
									} else {
										// This branch is reached when number > pPoints, so
										// pointsNeeded here is always at least 1.
										if(prefixEnabled){
											cs.sendMessage(prefix + msgColor + " You need " + valueColor + String.valueOf(pointsNeeded) + msgColor + " more points in order to set a bounty of " + valueColor + args[2] + msgColor + " points!");
										} else {
											cs.sendMessage(msgColor + "You need " + valueColor + String.valueOf(pointsNeeded) + msgColor + " more points in order to set a bounty of " + valueColor + args[2] + msgColor + " points!");
										}
										return true;
									}

								} else {
									if(prefixEnabled){
										cs.sendMessage(prefix + valueColor + " " + args[2] + msgColor + " is not a number!");
									} else {
										cs.sendMessage(valueColor + " " + args[2] + msgColor + " is not a number!");
									}
									return true;
								}
							} else {
								if(prefixEnabled){
									cs.sendMessage(prefix + valueColor + " /sgpoints bounty <player> <points>");
								} else {
									cs.sendMessage(valueColor + "/sgpoints bounty <player> <points>");
								}
							}
							// This also covers a wrong argument count after the usage line is
							// printed.
							return true;
						} else {
							if(prefixEnabled){
								cs.sendMessage(prefix + msgColor + " You do not have enough points to set a bounty!");
							} else {
								cs.sendMessage(msgColor + "You do not have enough points to set a bounty!");
							}
							return true;
						}
					} else {
						if (prefixEnabled){
							cs.sendMessage(prefix + msgColor + " You weren't found in the config! (Relog to fix the issue)");
						} else {
							cs.sendMessage(msgColor + "You weren't found in the config! (Relog to fix the issue)");
						}
						return true;
					}
				} else {
					if(prefixEnabled){
						cs.sendMessage(prefix + msgColor + " You do not have permission to do that");
					} else {
						cs.sendMessage(msgColor + "You do not have permission to do that");
					}
				}
				return true;
			} else if (args[0].equalsIgnoreCase("bountylist") || args[0].equalsIgnoreCase("bounties")){
				if(cs.hasPermission("sgpoints.bountylist")){
					if(prefixEnabled){
						cs.sendMessage(msgColor + "================ " + prefix + valueColor + " Bounty List " + msgColor + "================");
					} else {
						cs.sendMessage(msgColor + "================" + valueColor + " BOUNTY LIST " + msgColor + "================");
					}
				} else {
					// Unlike the other subcommands, a missing permission here returns false, so
					// Bukkit shows usage text instead of a permission message.
					return false;
				}
				// There is no bounties section until the first bounty is placed, and it is left
				// empty once the last bounty is claimed.
				if(this.getConfig().getConfigurationSection("bounties") == null || this.getConfig().getConfigurationSection("bounties").getKeys(false).isEmpty()){
					cs.sendMessage(valueColor + "There are currently no bounties.");
					return true;
				}
				// getKeys(false) gives only the direct children of "bounties", one per target, and
				// each one prints a line. A missing amount prints as 0, and a missing placer
				// prints as "null" through string concatenation.
				for(String key : this.getConfig().getConfigurationSection("bounties").getKeys(false)){
					int bountyAmount = this.getConfig().getInt("bounties." + key + ".amount");
					String bountyPlayer = this.getConfig().getString("bounties." + key + ".player");

					cs.sendMessage(msgColor + "Bounty On: " + valueColor + key + msgColor + " Bountied by: " + valueColor + bountyPlayer + msgColor + " Amount: " + valueColor + String.valueOf(bountyAmount));
				}
				return true;
			} else if(args[0].equalsIgnoreCase("rl")){
				if(cs.hasPermission("sgpoints.reload")){
					if(prefixEnabled){
						cs.sendMessage(prefix + msgColor + " Reloading config...");
					} else {
						cs.sendMessage(msgColor + "Reloading config...");
					}
					reloadConfig();
					// prefixEnabled, prefix and the colours were read before the reload. This
					// confirmation therefore still uses the old formatting, and the new values
					// apply from the next command.
					if(prefixEnabled){
						cs.sendMessage(prefix + msgColor + " Config reloaded.");
					} else {
						cs.sendMessage(msgColor + "Config reloaded.");
					}
					return true;
				} else {
					if(prefixEnabled){
						cs.sendMessage(prefix + msgColor + " You do not have permission to do that");
					} else {
						cs.sendMessage(msgColor + " You do not have permission to do that");
					}
				}
				return true;
			} else if(args[0].equalsIgnoreCase("help")){
				cs.sendMessage(prefix + msgColor + " Version " + valueColor + this.getDescription().getVersion() + msgColor + " by ExampleDev");
				if(cs.hasPermission("sgpoints.setpoints")){
					cs.sendMessage(msgColor + "/sgpoints setpoints <player> <number>" + valueColor + " -- " + msgColor + "Changes points of selected player");
				}
				
				if(cs.hasPermission("sgpoints.view.self")){
					cs.sendMessage(msgColor + "/sgpoints points" + valueColor + " -- " + msgColor + "Shows you how many points you have");
				}
				
				if(cs.hasPermission("sgpoints.view.others")){
					cs.sendMessage(msgColor + "/sgpoints points <player>" + valueColor + " -- " + msgColor + "Shows you how many points a player has");
				}
				
				if(cs.hasPermission("sgpoints.bounty")){
					cs.sendMessage(msgColor + "/sgpoints bounty <player> <number>" + valueColor + " -- " + msgColor + "Places a bounty on a player");
				}
				
				if(cs.hasPermission("sgpoints.bountylist")){
					cs.sendMessage(msgColor + "/sgpoints bountylist" + valueColor + "/" + msgColor + "bounties" + valueColor + " -- " + msgColor + "Shows you the list of people who have a bounty on them");
				}
				
				if(cs.hasPermission("sgpoints.reload")){
					cs.sendMessage(msgColor + "/sgpoints rl" + valueColor + " -- " + msgColor + "Reloads the SGPoints config");
				}
				return true;
			}
			else {
				// Any unknown subcommand only gets this hint, which always includes the prefix.
				cs.sendMessage(prefix + " " + valueColor + "/sgpoints help");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The check passes for whatever Integer.parseInt accepts: an optional sign and decimal digits
	 * within int range. "12" and "-5" pass, while "1.5" and "3000000000" fail, because an overflow
	 * also throws NumberFormatException. Negative numbers pass, so setpoints accepts them, while
	 * bounty turns down anything below 1 with its own check.
	 */
	public static boolean isInteger(String s) {
	      try { 
	         Integer.parseInt(s); 
	      } catch(NumberFormatException e) { 
	         return false; 
	      }
	      // only got here if we didn't return false
	      return true;
	    }
	
	/**
	 * Returns msg with the translated prefix and a space in front when prefix-enabled is true, and
	 * msg unchanged otherwise. For example, with the prefix "[P]" the message "hi" becomes "[P]
	 * hi". The config is read on each call, so the result follows the last reload.
	 */
	public String isPrefixEnabled(String msg){
		boolean prefixEnabled = this.getConfig().getBoolean("prefix-enabled");
		String prefix = this.getConfig().getString("prefix");
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		
		if(prefixEnabled){
			return prefix + " " + msg;
		} else {
			return msg;
		}
	}
	
	
}
