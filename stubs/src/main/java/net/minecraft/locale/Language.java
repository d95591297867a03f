package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's language table (not the real game): English only, read with Gson from
 * assets/NAMESPACE/lang/en_us.json on the class path, where NAMESPACE is the key's second part
 * (block.redstone_computer.display_matrix reads redstone_computer). An unknown key shows itself.
 */
public final class Language {
	private static final Map<String, Map<String, String>> BY_NAMESPACE = new HashMap<>();

	private Language() {
	}

	public static synchronized String getOrDefault(String key) {
		String[] parts = key.split("\\.");
		String namespace = parts.length > 1 ? parts[1] : "";
		return BY_NAMESPACE.computeIfAbsent(namespace, Language::load).getOrDefault(key, key);
	}

	private static Map<String, String> load(String namespace) {
		String path = "assets/" + namespace + "/lang/en_us.json";
		try (InputStream stream = Language.class.getClassLoader().getResourceAsStream(path)) {
			if (stream == null) {
				return Map.of();
			}
			try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
				return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
}
