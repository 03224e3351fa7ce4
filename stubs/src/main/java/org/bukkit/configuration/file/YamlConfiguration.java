// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, swallows read errors without logging them.
 */
public class YamlConfiguration extends FileConfiguration{
	public static YamlConfiguration loadConfiguration(File file){
		YamlConfiguration c=new YamlConfiguration();
		try(Reader r=new FileReader(file)){
			Map<String,Object> m=new Yaml().load(r);
			if(m!=null)c.root=m;
		}catch(IOException e){}
		return c;
	}
}
