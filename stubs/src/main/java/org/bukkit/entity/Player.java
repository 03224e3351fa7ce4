// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender{
	final String name;
	public Location location=new Location(Bukkit.getServer().getWorld("world"),0.5,64,0.5);

	public Player(String name){this.name=name;}
	/**
	 * Bukkit sends the text to the player's client; this stub prefixes the name and prints it.
	 */
	public void sendMessage(String msg){super.sendMessage("["+name+"] "+msg);}
	public boolean hasPermission(String name){
		String d=Bukkit.getServer().permissions.getOrDefault(name,"op");
		return d.equals("true")||d.equals("op")&&Bukkit.getServer().ops.contains(this.name);
	}
	public UUID getUniqueId(){return UUID.nameUUIDFromBytes(name.getBytes());}
	public Location getLocation(){return location;}
	public void teleport(Location l){
		location=l;
		Bukkit.getServer().print(name+" teleported to "+l.getWorld().getName()+" "+l.getX()+" "+l.getY()+" "+l.getZ()+" "+l.getYaw()+" "+l.getPitch());
	}
}
