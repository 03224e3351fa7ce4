// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration{
	Map<String,Object> root=new LinkedHashMap<>(),defaults=new LinkedHashMap<>();
	boolean copyDefaults;

	public FileConfiguration options(){return this;}
	public void copyDefaults(boolean copy){copyDefaults=copy;}
	public void addDefault(String path,Object value){defaults.put(path,value);}

	@SuppressWarnings("unchecked")
	public void set(String path,Object value){
		Map<String,Object> m=root;
		String[] keys=path.split("\\.");
		for(int i=0;i<keys.length-1;i++)m=(Map<String,Object>)m.computeIfAbsent(keys[i],k->new LinkedHashMap<>());
		// A null value is stored, whereas Bukkit's set removes the key.
		m.put(keys[keys.length-1],value);
	}

	/**
	 * Looks only at set or loaded values; Bukkit's get falls back to values given by addDefault,
	 * which this stub never does.
	 */
	Object get(String path){
		Object o=root;
		for(String k:path.split("\\."))o=o instanceof Map<?,?> m?m.get(k):null;
		return o;
	}

	public String getString(String path){Object o=get(path);return o==null?null:o.toString();}
	public double getDouble(String path){return get(path) instanceof Number n?n.doubleValue():0;}
	public int getInt(String path){return get(path) instanceof Number n?n.intValue():0;}
	public boolean getBoolean(String path){return get(path) instanceof Boolean b&&b;}

	public void save(File file) throws IOException{
		if(copyDefaults)defaults.forEach((k,v)->{if(get(k)==null)set(k,v);});
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions o=new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer w=new FileWriter(file)){new Yaml(o).dump(root,w);}
	}
}
