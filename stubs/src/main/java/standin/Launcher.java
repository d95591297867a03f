package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Stand-in for Fabric Loader's start (not the real loader). It reads every fabric.mod.json on the
 * class path, then, as Fabric does, calls onInitialize on each "main" entrypoint and afterwards
 * onInitializeClient on each "client" entrypoint. The vanilla blocks and items register first, as
 * the game registers its own content before it loads mods. The game starts once per process.
 */
public final class Launcher {
	private static boolean started;

	private Launcher() {
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		// Loading these classes registers the vanilla content.
		Objects.requireNonNull(Blocks.AIR);
		Objects.requireNonNull(Items.STONE);
		List<JsonObject> mods = readModFiles();
		for (JsonObject mod : mods) {
			for (Object entrypoint : entrypoints(mod, "main")) {
				((ModInitializer) entrypoint).onInitialize();
			}
		}
		for (JsonObject mod : mods) {
			for (Object entrypoint : entrypoints(mod, "client")) {
				((ClientModInitializer) entrypoint).onInitializeClient();
			}
		}
	}

	private static List<JsonObject> readModFiles() {
		List<JsonObject> mods = new ArrayList<>();
		try {
			for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					mods.add(JsonParser.parseReader(reader).getAsJsonObject());
				}
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		return mods;
	}

	/**
	 * An entrypoint is a class name, or an object with the class name under "value".
	 */
	private static List<Object> entrypoints(JsonObject mod, String kind) {
		List<Object> instances = new ArrayList<>();
		JsonObject all = mod.getAsJsonObject("entrypoints");
		if (all == null || !all.has(kind)) {
			return instances;
		}
		for (JsonElement entry : all.getAsJsonArray(kind)) {
			String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
			try {
				instances.add(Class.forName(className).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException exception) {
				throw new IllegalStateException("Cannot create entrypoint " + className, exception);
			}
		}
		return instances;
	}
}
