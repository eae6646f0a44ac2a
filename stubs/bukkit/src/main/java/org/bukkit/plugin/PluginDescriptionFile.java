// Stand-in for the Bukkit API: a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream in) {
		yaml = new Yaml().load(in);
	}

	public String getName() {
		return String.valueOf(yaml.get("name"));
	}

	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	/** Each command's name with its settings (description, usage). */
	public Map<String, Map<String, Object>> getCommands() {
		return section("commands");
	}

	/** Each permission's name with its settings (default). */
	public Map<String, Map<String, Object>> getPermissions() {
		return section("permissions");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Map<String, Object>> section(String key) {
		Object section = yaml.get(key);
		return section == null ? Map.of() : (Map<String, Map<String, Object>>) section;
	}
}
