package net.minecraft.nbt;

/**
 * Stand-in for Minecraft's NBT tag (not the real game): a compound or a list of compounds.
 */
public interface Tag {
}
