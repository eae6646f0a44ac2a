// Stand-in for the Bukkit API: a configuration loaded from and saved to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {
	public class Options {
		/** With true, copies every value of the defaults that this configuration lacks into it. */
		public void copyDefaults(boolean copy) {
			if (copy && defaults != null) {
				for (String path : defaults.getKeys(true)) {
					Object value = defaults.get(path);
					if (!(value instanceof ConfigurationSection) && find(path) == null) {
						set(path, value);
					}
				}
			}
		}
	}

	public Options options() {
		return new Options();
	}

	/** Reads the file when it exists (else starts empty), with the YAML in defaults, if any, as defaults. */
	public static YamlConfiguration loadConfiguration(File file, InputStream defaults) throws IOException {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				config.read(in);
			}
		}
		if (defaults != null) {
			config.defaults = new YamlConfiguration();
			((YamlConfiguration) config.defaults).read(defaults);
		}
		return config;
	}

	private void read(InputStream in) {
		Map<?, ?> map = new Yaml().load(in);
		if (map != null) {
			fill(this, map);
		}
	}

	private static void fill(ConfigurationSection section, Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			String key = String.valueOf(entry.getKey());
			if (entry.getValue() instanceof Map) {
				ConfigurationSection child = new ConfigurationSection();
				fill(child, (Map<?, ?>) entry.getValue());
				section.set(key, child);
			} else {
				section.set(key, entry.getValue());
			}
		}
	}

	/** Writes this configuration, without the defaults, as block-style YAML. */
	public void save(File file) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try {
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), new Yaml(options).dump(toMap(this)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Map<String, Object> toMap(ConfigurationSection section) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (String key : section.getKeys(false)) {
			Object value = section.get(key);
			map.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
		}
		return map;
	}
}
