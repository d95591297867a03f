package net.fabricmc.fabric.api.object.builder.v1.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Fabric API's block entity type builder (not the real API). The stand-in's types keep
 * neither the factory nor the blocks: nothing in it asks a type for them.
 */
public final class FabricBlockEntityTypeBuilder<T extends BlockEntity> {
	private FabricBlockEntityTypeBuilder() {
	}

	public static <T extends BlockEntity> FabricBlockEntityTypeBuilder<T> create(Factory<? extends T> factory, Block... blocks) {
		return new FabricBlockEntityTypeBuilder<>();
	}

	public BlockEntityType<T> build() {
		return new BlockEntityType<>();
	}

	@FunctionalInterface
	public interface Factory<T extends BlockEntity> {
		T create(BlockPos pos, BlockState state);
	}
}
