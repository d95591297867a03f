package net.minecraft.core;

/**
 * Stand-in for Minecraft's registry lookups (not the real game): saving here needs no registry
 * context, so a provider carries nothing.
 */
public interface HolderLookup {
	interface Provider {
	}
}
