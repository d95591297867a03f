package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Stand-in for Minecraft's container helpers (not the real game). Items save as a list "Items" of
 * slot, item id and count.
 */
public final class ContainerHelper {
	private ContainerHelper() {
	}

	public static ItemStack removeItem(List<ItemStack> stacks, int slot, int amount) {
		return slot >= 0 && slot < stacks.size() && !stacks.get(slot).isEmpty() && amount > 0
				? stacks.get(slot).split(amount)
				: ItemStack.EMPTY;
	}

	public static ItemStack takeItem(List<ItemStack> stacks, int slot) {
		return slot >= 0 && slot < stacks.size() ? stacks.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
	}

	public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
		ValueOutput.ValueOutputList list = output.childrenList("Items");
		for (int slot = 0; slot < items.size(); slot++) {
			ItemStack stack = items.get(slot);
			if (!stack.isEmpty()) {
				ValueOutput entry = list.addChild();
				entry.putInt("Slot", slot);
				entry.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
				// Unlike the game, which also saves each stack's components, this keeps only id
				// and count, so block entity data on a stack is lost on reload.
				entry.putInt("count", stack.getCount());
			}
		}
	}

	/**
	 * Slots missing from the saved list keep what they hold, as in the game.
	 */
	public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
		for (ValueInput entry : input.childrenListOrEmpty("Items")) {
			int slot = entry.getIntOr("Slot", -1);
			Identifier id = Identifier.tryParse(entry.getStringOr("id", ""));
			Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
			if (slot >= 0 && slot < items.size() && item != null) {
				items.set(slot, new ItemStack(item, entry.getIntOr("count", 1)));
			}
		}
	}
}
