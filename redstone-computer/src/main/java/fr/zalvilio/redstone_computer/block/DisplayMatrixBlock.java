/*
 * Holds a display block that always faces one horizontal side and keeps its character in a block
 * entity that ticks on the server only. The facing is chosen at placement so the drawn side points
 * back at the player who placed it. Using the block on the server changes the block entity and
 * reports the new setting as a system message: a sneak-use toggles between BUS and DIRECT mode,
 * and a plain use steps the address.
 */
package fr.zalvilio.redstone_computer.block;

import com.mojang.serialization.MapCodec;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.block.entity.DisplayMatrixBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class DisplayMatrixBlock extends BaseEntityBlock {
	/**
	 * Built from the constructor by simpleCodec and handed out by codec().
	 */
	public static final MapCodec<DisplayMatrixBlock> CODEC = simpleCodec(DisplayMatrixBlock::new);
	/**
	 * The side the character is drawn on. NORTH by default, as in the renderer's own default.
	 */
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

	public DisplayMatrixBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// FACING must have a value in every state because createBlockStateDefinition adds it, so
		// the default fixes it to NORTH.
		registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	public MapCodec<DisplayMatrixBlock> codec() {
		return CODEC;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		// MODEL keeps the block's own model drawn, and the character is added on top by the block
		// entity renderer.
		return RenderShape.MODEL;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new DisplayMatrixBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// The client gets no ticker, so serverTick runs only in the server level.
		if (level.isClientSide()) {
			return null;
		}

		// createTickerHelper gives back the ticker only when type is the display's block entity
		// type, and null for any other type.
		return createTickerHelper(
				type,
				RedstoneComputerMod.DISPLAY_MATRIX_BLOCK_ENTITY,
				DisplayMatrixBlockEntity::serverTick
		);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/**
	 * Faces the placing player, so the character is drawn on the side the player looks at.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// getHorizontalDirection is where the player looks, so its opposite faces the player: a
		// player looking west gives EAST.
		return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (level.isClientSide()) {
			// The client only reports success, and the state change and message happen in the
			// server branch below.
			return InteractionResult.SUCCESS;
		}

		// If the block entity is missing or of another type, nothing changes, but the use still
		// counts as handled.
		if (level.getBlockEntity(pos) instanceof DisplayMatrixBlockEntity display) {
			if (player.isShiftKeyDown()) {
				// toggleBusMode returns the mode after the toggle, which picks the BUS or DIRECT
				// word.
				boolean busMode = display.toggleBusMode();
				player.sendSystemMessage(Component.literal("Display Matrix: " + (busMode ? "BUS" : "DIRECT") + " mode"));
			} else {
				// cycleAddress returns the new address: two plain uses on a fresh display report
				// address 2.
				player.sendSystemMessage(Component.literal("Display Matrix: address " + display.cycleAddress()));
			}
		}
		return InteractionResult.SUCCESS_SERVER;
	}
}
