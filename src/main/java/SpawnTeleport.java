/*
 * Lets players teleport to a stored spawn point with /spawn, subject to a permission, a per-player
 * cooldown and an optional countdown during which moving cancels the teleport, and lets admins set
 * the point and tune these values. Settings live in a YAML file that each admin subcommand
 * rewrites and then re-reads through readConfig, so the static fields follow the file after each
 * successful save. A countdown request adds the player to waiting and schedules a delayed task;
 * onPlayerMove drops the player from waiting on a block change, and the task teleports only if the
 * player is still waiting and it is still their latest task. Joining players can also be sent to
 * spawn.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SpawnTeleport extends JavaPlugin implements CommandExecutor, Listener{
	/**
	 * Epoch milliseconds of each player's last completed teleport; written only when a teleport
	 * happens, so a cancelled countdown starts no cooldown.
	 */
	public static HashMap<UUID,Long> last_use = new HashMap<UUID,Long>();
	public static List<UUID> waiting = new ArrayList<UUID>();
	/**
	 * Latest scheduled countdown task per player; entries are overwritten rather than removed and
	 * only let an older task see it has been superseded.
	 */
	public static HashMap<UUID,BukkitRunnable> wait_task = new HashMap<UUID,BukkitRunnable>();
	/**
	 * Stays null until readConfig finds a stored x coordinate; readConfig never resets it to null.
	 */
	public static Location spawn;
	public static boolean spawn_join;
	public static int spawn_cooldown;
	public static int spawn_wait;

	public void onEnable(){
		// The config is read before the command and listener are registered, so the static
		// settings are filled in before any player can reach them.
		prepareConfig();
		this.getCommand("spawn").setExecutor(this);
		this.getServer().getPluginManager().registerEvents(this, this);
		consoleLog(ChatColor.GREEN+"Plugin enabled");
	}

	public void onDisable(){
		// Cooldowns exist only in memory, so they reset when the plugin is disabled.
		last_use.clear();
		consoleLog(ChatColor.RED+"Plugin disabled");
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(args.length==0){
			if(!(sender instanceof Player)){
				sender.sendMessage(ChatColor.RED+"Console cannot use this command");
				return true;
			}
			UUID uuid = ((Player)sender).getUniqueId();
			if(last_use.containsKey(uuid)){
				// Elapsed whole seconds, truncated: with a last use 4500 ms ago, since is 4, and a
				// cooldown of 10 reports "Wait 6s".
				long since = (System.currentTimeMillis()-last_use.get(uuid))/1000;
				if(since<spawn_cooldown){
					sender.sendMessage(ChatColor.RED+"Wait "+ChatColor.BOLD+(spawn_cooldown-since)+"s "+ChatColor.RESET+ChatColor.RED+"before using this command again");
					return true;
				}
			}
			// Permission is checked only after the cooldown test, so the cooldown message can come
			// first.
			if(!sender.hasPermission("spawn.teleport")){
				sender.sendMessage(ChatColor.RED+"No permission");
				return true;
			}else if(spawn!=null){
				if(spawn_wait>0){
					if(waiting.contains(uuid)){
						sender.sendMessage(ChatColor.RED+"You are already waiting");
						return true;
					}
					waiting.add(uuid);
					sender.sendMessage(ChatColor.GOLD+"Teleportation will start in "+ChatColor.BOLD+spawn_wait+"s"+ChatColor.RESET+ChatColor.GOLD+", don't move");
					// The instance initializer records this task as the player's latest before it
					// is scheduled; the delay is 20 ticks per second, so a 5 s wait runs the task
					// after 100 ticks.
					new BukkitRunnable(){
						{
							wait_task.put(uuid, this);
						}
						public void run(){
							// A move in the meantime removes the player from waiting, and a later
							// /spawn replaces this task as the player's latest, either of which
							// turns this delayed task into a no-op.
							if(waiting.contains(uuid) && wait_task.get(uuid)==this){
								waiting.remove(uuid);
								((Player)sender).teleport(spawn);
								last_use.put(uuid, System.currentTimeMillis());
								sender.sendMessage(ChatColor.GREEN+"Teleported to spawn");
							}
						}
					}.runTaskLater(SpawnTeleport.this, 20L*spawn_wait);
				}else{
					((Player)sender).teleport(spawn);
					// Immediate path when the wait is 0; the cooldown starts from this teleport.
					last_use.put(uuid, System.currentTimeMillis());
					sender.sendMessage(ChatColor.GREEN+"Teleported to spawn");
				}
			}else{
				sender.sendMessage(ChatColor.RED+"Spawn is not set");
			}
			return true;
		}else if(!sender.hasPermission("spawn.admin")){
			sender.sendMessage(ChatColor.RED+"No permission");
			return true;
		}else{
			if(args[0].equalsIgnoreCase("set")){
				if(!(sender instanceof Player)){
					sender.sendMessage(ChatColor.RED+"Console cannot use these commands");
					return true;
				}
				// The player's full position, facing included, becomes the spawn; each component
				// is saved separately and the file re-read, so the static spawn is rebuilt from
				// the stored values.
				spawn = ((Player)sender).getLocation();
				FileConfiguration cfg = getConfigFileConfiguration();
				cfg.set("spawn.x", spawn.getX());
				cfg.set("spawn.y", spawn.getY());
				cfg.set("spawn.z", spawn.getZ());
				cfg.set("spawn.yaw", spawn.getYaw());
				cfg.set("spawn.pitch", spawn.getPitch());
				cfg.set("spawn.world", spawn.getWorld().getName());
				try{
					cfg.save(getConfigFile());
					readConfig();
					sender.sendMessage(ChatColor.GREEN+"Spawn location set");
				}catch(IOException e){
					consoleLog(ChatColor.RED+"Config failed");
					e.printStackTrace();
				}
				return true;
			}else if(args[0].equalsIgnoreCase("join")){
				// Each call flips the setting rather than setting it to a given value.
				spawn_join = !spawn_join;
				FileConfiguration cfg = getConfigFileConfiguration();
				cfg.set("spawn.join", spawn_join);
				try{
					cfg.save(getConfigFile());
					readConfig();
					if(spawn_join){
						sender.sendMessage(ChatColor.GREEN+"Joining players "+ChatColor.BOLD+"will"+ChatColor.RESET+ChatColor.GREEN+" now be teleported to spawn");
					}else{
						sender.sendMessage(ChatColor.GREEN+"Joining players "+ChatColor.RED+ChatColor.BOLD+"will not"+ChatColor.RESET+ChatColor.GREEN+" be teleported to spawn");
					}
				}catch(IOException e){
					consoleLog(ChatColor.RED+"Config failed");
					e.printStackTrace();
				}
				return true;
			}else if(args[0].equalsIgnoreCase("cooldown")){
				if(args.length==1){
					sender.sendMessage(ChatColor.GOLD+"The spawn teleport cooldown is currently set to "+ChatColor.BOLD+spawn_cooldown+"s");
					sender.sendMessage(ChatColor.RED+"To change it, use /spawn cooldown <time>");
				}else if(args[1].matches("[0-9]+")){
					spawn_cooldown = Integer.parseInt(args[1]);
					FileConfiguration cfg = getConfigFileConfiguration();
					cfg.set("spawn.cooldown", spawn_cooldown);
					try{
						cfg.save(getConfigFile());
						readConfig();
						sender.sendMessage(ChatColor.GREEN+"Cooldown time set");
					}catch(IOException e){
						consoleLog(ChatColor.RED+"Config failed");
						e.printStackTrace();
					}
				}else{
					sender.sendMessage(ChatColor.RED+"The cooldown length has to be an integer");
				}
				return true;
			}else if(args[0].equalsIgnoreCase("wait")){
				if(args.length==1){
					sender.sendMessage(ChatColor.GOLD+"The teleportation waiting time is currently set to "+ChatColor.BOLD+spawn_wait+"s");
					sender.sendMessage(ChatColor.RED+"To change it, use /spawn wait <time>");
				}else if(args[1].matches("[0-9]+")){
					// A wait of 0 makes /spawn teleport at once through the immediate branch.
					spawn_wait = Integer.parseInt(args[1]);
					FileConfiguration cfg = getConfigFileConfiguration();
					cfg.set("spawn.wait", spawn_wait);
					try{
						cfg.save(getConfigFile());
						readConfig();
						sender.sendMessage(ChatColor.GREEN+"Waiting time set");
					}catch(IOException e){
						consoleLog(ChatColor.RED+"Config failed");
						e.printStackTrace();
					}
				}else{
					sender.sendMessage(ChatColor.RED+"The waiting time has to be an integer");
				}
				return true;
			}
		}
		return false;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		// Join teleports skip the cooldown and the countdown and record nothing in last_use.
		if(spawn_join && spawn!=null){
			Player p = e.getPlayer();
			p.teleport(spawn);
		}
	}

	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e){
		if(waiting.contains(e.getPlayer().getUniqueId())){
			// Positions are cut down to block coordinates with yaw and pitch dropped, so turning
			// or moving from x 10.2 to 10.8 keeps block 10 and does not cancel, while reaching
			// 11.1 does.
			Location from = new Location(e.getFrom().getWorld(),e.getFrom().getBlockX(),e.getFrom().getBlockY(),e.getFrom().getBlockZ());
			Location to = new Location(e.getTo().getWorld(),e.getTo().getBlockX(),e.getTo().getBlockY(),e.getTo().getBlockZ());
			if(!(from.equals(to))){
				// Removing the player is what cancels: the pending task still runs but finds the
				// player absent from waiting.
				waiting.remove(e.getPlayer().getUniqueId());
				e.getPlayer().sendMessage(ChatColor.RED+"Teleportation cancelled");
			}
		}
	}

	public void prepareConfig(){
		FileConfiguration cfg = getConfigFileConfiguration();
		// With copyDefaults on, saving writes any missing keys into the file while keeping values
		// already present.
		cfg.options().copyDefaults(true);
		// Empty strings mark the spawn as unset; readConfig tests spawn.x against "" to decide
		// whether to build a Location.
		cfg.addDefault("spawn.x", "");
		cfg.addDefault("spawn.y", "");
		cfg.addDefault("spawn.z", "");
		cfg.addDefault("spawn.yaw", "");
		cfg.addDefault("spawn.pitch", "");
		cfg.addDefault("spawn.world", "");
		cfg.addDefault("spawn.join", false);
		cfg.addDefault("spawn.cooldown", 0);
		cfg.addDefault("spawn.wait", 0);
		try{
			cfg.save(getConfigFile());
		}catch(IOException e){
			consoleLog(ChatColor.RED+"Config failed");
			e.printStackTrace();
		}
		readConfig();
		consoleLog(ChatColor.GREEN+"Config ready");
	}

	public File getConfigFile(){
		// Resolved against the server's working directory, inside a folder named after the plugin.
		return new File("plugins/"+this.getDescription().getName(), "config.yml");
	}

	public FileConfiguration getConfigFileConfiguration(){
		// Loads the file anew on every call with nothing cached, so each caller sees the file's
		// current contents.
		return YamlConfiguration.loadConfiguration(getConfigFile());
	}

	public void readConfig(){
		FileConfiguration cfg = getConfigFileConfiguration();
		double spawn_x = cfg.getDouble("spawn.x");
		double spawn_y = cfg.getDouble("spawn.y");
		double spawn_z = cfg.getDouble("spawn.z");
		float spawn_yaw = (float)cfg.getDouble("spawn.yaw");
		float spawn_pitch = (float)cfg.getDouble("spawn.pitch");
		World spawn_world = Bukkit.getServer().getWorld(cfg.getString("spawn.world"));
		// When the coordinates are still empty, spawn keeps whatever value it already had.
		if(!(cfg.getString("spawn.x").equals(""))){
			spawn = new Location(spawn_world,spawn_x,spawn_y,spawn_z,spawn_yaw,spawn_pitch);
		}
		spawn_join = cfg.getBoolean("spawn.join");
		spawn_cooldown = cfg.getInt("spawn.cooldown");
		spawn_wait = cfg.getInt("spawn.wait");
	}

	public void consoleLog(String msg){
		// Prefixes every console message with the plugin tag and resets colour before the caller's
		// own text.
		Bukkit.getConsoleSender().sendMessage(ChatColor.WHITE+"["+ChatColor.DARK_AQUA+"SpawnTeleport"+ChatColor.WHITE+"] "+ChatColor.RESET+msg);
	}
}
