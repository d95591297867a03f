package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's main entrypoint (not the real loader).
 */
@FunctionalInterface
public interface ModInitializer {
	void onInitialize();
}
