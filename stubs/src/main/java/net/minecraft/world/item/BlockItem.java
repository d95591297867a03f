package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Stand-in for Minecraft's block item (not the real game). A stack keeps the block entity data set
 * on it, tagged with the type's id.
 */
public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Properties properties) {
		super(properties);
		this.block = block;
		BY_BLOCK.put(block, this);
	}

	public Block getBlock() {
		return block;
	}

	public static void setBlockEntityData(ItemStack stack, BlockEntityType<?> type, TagValueOutput output) {
		CompoundTag data = output.buildResult();
		data.putString("id", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).toString());
		stack.blockEntityData = data;
	}

	public static CompoundTag getBlockEntityData(ItemStack stack) {
		return stack.blockEntityData;
	}
}
