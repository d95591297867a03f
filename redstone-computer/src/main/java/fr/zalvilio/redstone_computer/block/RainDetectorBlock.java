package fr.zalvilio.redstone_computer.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gives a full signal while it rains on the block. Its neighbours read signals every tick, so it
 * needs no block entity or scheduled tick.
 */
public final class RainDetectorBlock extends Block {
	public static final MapCodec<RainDetectorBlock> CODEC = simpleCodec(RainDetectorBlock::new);

	public RainDetectorBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public MapCodec<RainDetectorBlock> codec() {
		return CODEC;
	}

	@Override
	protected boolean isSignalSource(BlockState state) {
		return true;
	}

	@Override
	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		// Weather can only be queried through a full Level; any other BlockGetter reads as dry.
		if (level instanceof Level world && world.isRainingAt(pos.above())) {
			return 15;
		}
		return 0;
	}
}
