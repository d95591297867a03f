/*
 * Redstone block that switches between two modes with each click, using the INPUT_MODE state
 * property. In input mode it samples redstone arriving on its east, south, top and bottom, packs
 * those four bits into one 0 to 15 level, and emits that level only toward its west neighbour and
 * to comparators. In output mode, both the per-face levels and the comparator value come from
 * IoExtenderBlockEntity. That entity ticks only on the server, and every mode toggle calls its
 * resetProtocol.
 */
package fr.zalvilio.redstone_computer.block;

import com.mojang.serialization.MapCodec;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.block.entity.IoExtenderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

public final class IoExtenderBlock extends BaseEntityBlock {
	public static final MapCodec<IoExtenderBlock> CODEC = simpleCodec(IoExtenderBlock::new);
	/**
	 * false means output mode, the state a freshly placed block starts in.
	 */
	public static final BooleanProperty INPUT_MODE = BooleanProperty.create("input_mode");

	public IoExtenderBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(this.stateDefinition.any().setValue(INPUT_MODE, false));
	}

	@Override
	public MapCodec<IoExtenderBlock> codec() {
		return CODEC;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new IoExtenderBlockEntity(pos, state);
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// No ticker is returned on the client, so IoExtenderBlockEntity.serverTick runs only on
		// the logical server.
		if (level.isClientSide()) {
			return null;
		}

		return createTickerHelper(
				type,
				RedstoneComputerMod.IO_EXTENDER_BLOCK_ENTITY,
				IoExtenderBlockEntity::serverTick
		);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(INPUT_MODE);
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		// Placement triggers no updates.
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, Orientation orientation, boolean movedByPiston) {
		// Neighbour changes are ignored.
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}

		// cycle flips the boolean. setBlockAndUpdate then notifies neighbours, so they re-read
		// getSignal under the new mode.
		BlockState next = state.cycle(INPUT_MODE);
		level.setBlockAndUpdate(pos, next);

		// The reset runs after the new state is written, so the entity starts its protocol in the
		// new mode.
		if (level.getBlockEntity(pos) instanceof IoExtenderBlockEntity extender) {
			extender.resetProtocol();
		}

		return InteractionResult.SUCCESS_SERVER;
	}

	@Override
	protected boolean isSignalSource(BlockState state) {
		return true;
	}

	@Override
	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		// For example, dust to the west queries with direction EAST, whose opposite is WEST, so
		// that dust receives the packed input.
		Direction face = direction.getOpposite(); // face of this block toward the powered neighbour
		if (state.getValue(INPUT_MODE)) {
			// Input: mirror exposed redstone inputs onto WEST face only.
			// Bit0=EAST, Bit1=SOUTH, Bit2=TOP, Bit3=BOTTOM.
			return face == Direction.WEST ? packedInputValue(level, pos) : 0;
		}

		// Output: per-face signal from the block entity.
		if (level.getBlockEntity(pos) instanceof IoExtenderBlockEntity extender) {
			return extender.outputSignal(face);
		}
		return 0;
	}

	/**
	 * Returning 0 here means the block gives only weak power. A block it touches is not strongly
	 * powered, so nothing behind that block is driven through it.
	 */
	@Override
	protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		return 0;
	}

	@Override
	protected boolean hasAnalogOutputSignal(BlockState state) {
		return true;
	}

	/**
	 * Comparators read the packed input level in input mode and the entity's output mask in output
	 * mode, whatever side they face.
	 */
	@Override
	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
		if (state.getValue(INPUT_MODE)) {
			return packedInputValue(level, pos);
		}
		if (level.getBlockEntity(pos) instanceof IoExtenderBlockEntity extender) {
			return extender.packedOutputMask();
		}
		return 0;
	}

	/**
	 * Any level above 0 on a side sets its bit, whatever its strength. For example, east and top
	 * powered gives 0b0101 = 5, and all four sides powered give 15, the redstone maximum.
	 */
	private static int packedInputValue(BlockGetter level, BlockPos pos) {
		int value = 0;
		if (signalFrom(level, pos, Direction.EAST) > 0) {
			value |= 0b0001;
		}
		if (signalFrom(level, pos, Direction.SOUTH) > 0) {
			value |= 0b0010;
		}
		if (signalFrom(level, pos, Direction.UP) > 0) {
			value |= 0b0100;
		}
		if (signalFrom(level, pos, Direction.DOWN) > 0) {
			value |= 0b1000;
		}
		return value;
	}

	/**
	 * Asks the neighbour on that side for the signal it sends toward this block. Readers that are
	 * not a full Level yield 0, so packedInputValue is 0 there.
	 */
	private static int signalFrom(BlockGetter level, BlockPos pos, Direction face) {
		if (level instanceof Level world) {
			return redstoneValue(world.getSignal(pos.relative(face), face));
		}
		return 0;
	}

	/**
	 * Clamps to the redstone range 0 to 15, e.g. -2 becomes 0 and 20 becomes 15.
	 */
	private static int redstoneValue(int value) {
		return Math.max(0, Math.min(15, value));
	}
}
