package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's client entrypoint (not the real loader).
 */
@FunctionalInterface
public interface ClientModInitializer {
	void onInitializeClient();
}
