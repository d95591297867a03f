/*
 * Defines a block that holds a bus connector block entity and ticks it only on the server. A use
 * without an item, handled on the server, sends the player one chat line taken from the connector.
 * Shift-use cycles its mode. A plain use in display-scan mode runs the next-display debug write.
 * Any other plain use reports its status.
 */
package fr.zalvilio.redstone_computer.block;

import com.mojang.serialization.MapCodec;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.block.entity.BusConnectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class BusConnectorBlock extends BaseEntityBlock {
	public static final MapCodec<BusConnectorBlock> CODEC = simpleCodec(BusConnectorBlock::new);

	public BusConnectorBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public MapCodec<BusConnectorBlock> codec() {
		return CODEC;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new BusConnectorBlockEntity(pos, state);
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Ticks only on the server; the client gets no ticker.
		if (level.isClientSide()) {
			return null;
		}

		// createTickerHelper returns a ticker only when the requested type is the registered bus
		// connector type, and null for any other type.
		return createTickerHelper(
				type,
				RedstoneComputerMod.BUS_CONNECTOR_BLOCK_ENTITY,
				BusConnectorBlockEntity::serverTick
		);
	}


	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (level.isClientSide()) {
			// The client only reports success and does no work, so the server alone sends the
			// message and the player gets it once.
			return InteractionResult.SUCCESS;
		}

		if (level.getBlockEntity(pos) instanceof BusConnectorBlockEntity connector) {
			// Shift is checked before display-scan mode, so a shift-use cycles the mode even while
			// scan mode is active.
			if (player.isShiftKeyDown()) {
				player.sendSystemMessage(Component.literal(connector.cycleMode()));
			} else if (connector.isDisplayScanMode()) {
				player.sendSystemMessage(Component.literal(connector.debugWriteNextDisplay()));
			} else {
				player.sendSystemMessage(Component.literal(connector.status()));
			}
		} else {
			// Reached when no bus connector block entity is at the position.
			player.sendSystemMessage(Component.literal("Bus Connector: standby"));
		}
		return InteractionResult.SUCCESS_SERVER;
	}
}
