// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;

public abstract class JavaPlugin{
	public String name;

	public void onEnable(){}
	public void onDisable(){}
	public Command getCommand(String name){return getServer().commands.get(name);}
	public Server getServer(){return Bukkit.getServer();}
	/**
	 * Returns the plugin itself rather than Bukkit's PluginDescriptionFile.
	 */
	public JavaPlugin getDescription(){return this;}
	public String getName(){return name;}
}
