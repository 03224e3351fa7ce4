// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable{
	/**
	 * Scheduling again replaces the due tick; Bukkit throws IllegalStateException.
	 */
	public void runTaskLater(JavaPlugin plugin,long delay){Bukkit.getServer().tasks.put(this,Bukkit.getServer().tick+delay);}
}
