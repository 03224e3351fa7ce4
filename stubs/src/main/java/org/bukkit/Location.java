// Stand-in for the Bukkit API.
package org.bukkit;

/**
 * Immutable, unlike Bukkit's mutable Location; block getters floor coordinates.
 */
public record Location(World world,double x,double y,double z,float yaw,float pitch){
	public Location(World world,double x,double y,double z){this(world,x,y,z,0,0);}
	public World getWorld(){return world;}
	public double getX(){return x;}
	public double getY(){return y;}
	public double getZ(){return z;}
	public float getYaw(){return yaw;}
	public float getPitch(){return pitch;}
	public int getBlockX(){return (int)Math.floor(x);}
	public int getBlockY(){return (int)Math.floor(y);}
	public int getBlockZ(){return (int)Math.floor(z);}
}
