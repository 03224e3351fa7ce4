// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor{
	DARK_AQUA('3'),GOLD('6'),GREEN('a'),RED('c'),WHITE('f'),BOLD('l'),RESET('r');
	final char code;

	ChatColor(char code){this.code=code;}
	public String toString(){return "\u00a7"+code;}
}
