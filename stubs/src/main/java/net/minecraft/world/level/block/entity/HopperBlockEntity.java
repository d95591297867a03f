package net.minecraft.world.level.block.entity;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's hopper item transfer (not the real game): only the two transfer helpers.
 */
public final class HopperBlockEntity {
	private HopperBlockEntity() {
	}

	public static Container getContainerAt(Level level, BlockPos pos) {
		return level.getBlockEntity(pos) instanceof Container container ? container : null;
	}

	/**
	 * Fills matching or empty slots in slot order; a sided container offers only the slots of the
	 * face the item enters through. Returns what did not fit.
	 */
	public static ItemStack addItem(Container source, Container destination, ItemStack stack, Direction face) {
		int[] slots = destination instanceof WorldlyContainer worldly && face != null
				? worldly.getSlotsForFace(face)
				: IntStream.range(0, destination.getContainerSize()).toArray();
		for (int slot : slots) {
			if (stack.isEmpty()) {
				break;
			}
			tryMoveInItem(destination, stack, slot, face);
		}
		return stack;
	}

	private static void tryMoveInItem(Container destination, ItemStack stack, int slot, Direction face) {
		if (!destination.canPlaceItem(slot, stack)
				|| destination instanceof WorldlyContainer worldly && !worldly.canPlaceItemThroughFace(slot, stack, face)) {
			return;
		}
		ItemStack current = destination.getItem(slot);
		int limit = Math.min(destination.getMaxStackSize(), stack.getMaxStackSize());
		if (current.isEmpty()) {
			destination.setItem(slot, stack.split(Math.min(limit, stack.getCount())));
		} else if (ItemStack.isSameItemSameComponents(current, stack)) {
			int moved = Math.min(limit - current.getCount(), stack.getCount());
			if (moved > 0) {
				current.grow(moved);
				stack.shrink(moved);
			}
		}
	}
}
