// Stand-in for the Bukkit API.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class CommandSender{
	public void sendMessage(String msg){Bukkit.getServer().print(msg);}
	public boolean hasPermission(String name){return true;}
}
