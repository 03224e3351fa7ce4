// Stand-in for the Bukkit API of a Minecraft server: a console server that loads the plug-ins in plugins/.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server{
	public final Map<String,Command> commands=new HashMap<>();
	public final Map<String,String> permissions=new HashMap<>();
	public final Set<String> ops=new HashSet<>();
	public final Map<Runnable,Long> tasks=new LinkedHashMap<>();
	public long tick;
	final Map<String,Player> players=new HashMap<>();
	final List<JavaPlugin> plugins=new ArrayList<>();
	final List<Listener> listeners=new ArrayList<>();
	final CommandSender console=new CommandSender();
	final PrintStream out;

	public Server(PrintStream out){this.out=out;Bukkit.server=this;}
	public void print(String msg){out.println(msg.replaceAll("\u00a7.",""));}
	public World getWorld(String name){return "world".equals(name)?new World(name):null;}
	/**
	 * Returns the server itself; Bukkit returns a separate PluginManager.
	 */
	public Server getPluginManager(){return this;}
	/**
	 * The plugin argument is ignored, while Bukkit records it as the owner of the listener.
	 */
	public void registerEvents(Listener listener,JavaPlugin plugin){listeners.add(listener);}

	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws ReflectiveOperationException{
		Map<String,Object> yml=new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		((Map<String,Map<String,Object>>)yml.get("commands")).forEach((k,v)->commands.put(k,new Command(v.get("usage").toString())));
		((Map<String,Map<String,Object>>)yml.get("permissions")).forEach((k,v)->permissions.put(k,v.get("default").toString()));
		JavaPlugin p=(JavaPlugin)loader.loadClass(yml.get("main").toString()).getDeclaredConstructor().newInstance();
		p.name=yml.get("name").toString();
		plugins.add(p);
		p.onEnable();
	}

	/**
	 * Only calls onDisable; Bukkit also unregisters a disabled plugin's listeners and cancels its
	 * tasks, which stay in place here.
	 */
	public void stop(){
		plugins.forEach(JavaPlugin::onDisable);
		plugins.clear();
	}

	public void tick(){
		tick++;
		for(Runnable r:new ArrayList<>(tasks.keySet()))if(tasks.get(r)<=tick){tasks.remove(r);r.run();}
	}

	void fire(Object event){
		for(Listener l:listeners)for(Method m:l.getClass().getMethods())if(m.isAnnotationPresent(EventHandler.class)&&m.getParameterTypes()[0].isInstance(event)){
			try{m.invoke(l,event);}catch(ReflectiveOperationException e){throw new RuntimeException(e);}
		}
	}

	public void line(String line){
		String[] w=line.trim().split("\\s+");
		switch(w[0]){
			case "join"->{
				Player p=new Player(w[1]);
				players.put(w[1],p);
				fire(new PlayerJoinEvent(p));
			}
			case "op"->ops.add(w[1]);
			case "move"->{
				Player p=players.get(w[1]);
				Location from=p.getLocation();
				boolean turn=w.length>6;
				Location to=new Location(from.getWorld(),Double.parseDouble(w[2]),Double.parseDouble(w[3]),Double.parseDouble(w[4]),turn?Float.parseFloat(w[5]):from.getYaw(),turn?Float.parseFloat(w[6]):from.getPitch());
				fire(new PlayerMoveEvent(p,from,to));
				p.location=to;
			}
			default->{
				int i=w[0].startsWith("/")?0:1;
				CommandSender s=i==0?console:players.get(w[0]);
				String label=w[i].substring(1);
				Command c=commands.get(label);
				if(c==null)s.sendMessage("Unknown command");else c.execute(s,label,Arrays.copyOfRange(w,i+1,w.length));
			}
		}
	}

	static void safely(Runnable r){
		try{r.run();}catch(RuntimeException e){e.printStackTrace();}
	}

	public static void main(String[] args) throws Exception{
		Server s=new Server(System.out);
		File[] jars=new File("plugins").listFiles((d,n)->n.endsWith(".jar"));
		for(File f:jars==null?new File[0]:jars)s.load(new URLClassLoader(new URL[]{f.toURI().toURL()}));
		ScheduledExecutorService ex=Executors.newSingleThreadScheduledExecutor();
		ex.scheduleAtFixedRate(()->safely(s::tick),50,50,TimeUnit.MILLISECONDS);
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		for(String l;(l=in.readLine())!=null&&!l.trim().equals("stop");){
			String typed=l;
			if(!typed.isBlank())ex.execute(()->safely(()->s.line(typed)));
		}
		ex.execute(()->{s.stop();System.exit(0);});
	}
}
