package fr.zalvilio.redstone_computer.block;

import com.mojang.serialization.MapCodec;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.block.entity.RedstoneComputerBlockEntity;
import fr.zalvilio.redstone_computer.network.OpenRedstoneComputerPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Serves both the computer and the controller; the block entity tells them apart by the block of
 * its state.
 */
public final class RedstoneComputerBlock extends BaseEntityBlock {
	public static final MapCodec<RedstoneComputerBlock> CODEC = simpleCodec(RedstoneComputerBlock::new);

	public RedstoneComputerBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public MapCodec<RedstoneComputerBlock> codec() {
		return CODEC;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new RedstoneComputerBlockEntity(pos, state);
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Programs run only on the server; the client gets no ticker.
		if (level.isClientSide()) {
			return null;
		}

		return createTickerHelper(
				type,
				RedstoneComputerMod.REDSTONE_COMPUTER_BLOCK_ENTITY,
				RedstoneComputerBlockEntity::serverTick
		);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}

		// The editor opens on the client from this snapshot; the player's save comes back as a
		// SaveRedstoneComputerPayload.
		if (level.getBlockEntity(pos) instanceof RedstoneComputerBlockEntity computer && player instanceof ServerPlayer serverPlayer) {
			ServerPlayNetworking.send(serverPlayer, new OpenRedstoneComputerPayload(
					pos,
					computer.programText(),
					computer.status(),
					computer.inputSnapshot(),
					computer.outputSnapshot(),
					computer.comparatorSignal(),
					computer.inputItemCount(),
					computer.outputItemCount(),
					computer.isPowered(),
					state.is(RedstoneComputerMod.REDSTONE_CONTROLLER_BLOCK)
			));
		}
		return InteractionResult.SUCCESS_SERVER;
	}

	/**
	 * No loot table is shipped for either block, so this stack, which keeps the program, RAM and
	 * items, is the only drop, and the items are not spilled.
	 */
	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof RedstoneComputerBlockEntity computer) {
			ItemStack stack = new ItemStack(this);
			computer.saveToItem(stack, level.registryAccess());
			popResource(level, pos, stack);
		}
		return super.playerWillDestroy(level, pos, state, player);
	}

	@Override
	protected boolean isSignalSource(BlockState state) {
		return true;
	}

	@Override
	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		// The neighbour asks along direction, so the face toward it is the opposite one.
		if (level.getBlockEntity(pos) instanceof RedstoneComputerBlockEntity computer) {
			return computer.outputSignal(direction.getOpposite());
		}
		return 0;
	}

	@Override
	protected boolean hasAnalogOutputSignal(BlockState state) {
		return true;
	}

	@Override
	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
		if (level.getBlockEntity(pos) instanceof RedstoneComputerBlockEntity computer) {
			return computer.comparatorSignal();
		}
		return 0;
	}
}
