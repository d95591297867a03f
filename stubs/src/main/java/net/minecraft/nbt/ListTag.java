package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Stand-in for Minecraft's NBT list (not the real game).
 */
public final class ListTag extends ArrayList<Tag> implements Tag {
}
