package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's server level (not the real game): block states and block entities by
 * position, and their tickers in placement order. Nothing propagates: each block reads its
 * neighbours' signals when asked, so neighbour updates do nothing. Dropped items are kept in a
 * list.
 */
public class Level implements BlockGetter {
	private static final HolderLookup.Provider REGISTRY_ACCESS = new HolderLookup.Provider() {
	};

	private final MinecraftServer server;
	private final Map<BlockPos, BlockState> states = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
	private final List<ItemStack> droppedItems = new ArrayList<>();
	private float rainLevel;

	public Level(MinecraftServer server) {
		this.server = server;
	}

	/**
	 * Only the server's level exists in the stand-in.
	 */
	public boolean isClientSide() {
		return false;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public HolderLookup.Provider registryAccess() {
		return REGISTRY_ACCESS;
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	/**
	 * A state of the same block keeps the block entity and hands it the new state; another block
	 * replaces it.
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		boolean sameBlock = getBlockState(pos).is(state.getBlock());
		states.put(pos, state);
		BlockEntity existing = blockEntities.get(pos);
		if (sameBlock && existing != null) {
			existing.setBlockState(state);
			return true;
		}
		blockEntities.remove(pos);
		tickers.remove(pos);
		if (state.getBlock() instanceof EntityBlock entityBlock) {
			BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
			if (blockEntity != null) {
				blockEntity.setLevel(this);
				blockEntities.put(pos, blockEntity);
				BlockEntityTicker<BlockEntity> ticker = ticker(entityBlock, state, blockEntity.getType());
				if (ticker != null) {
					tickers.put(pos, ticker);
				}
			}
		}
		return true;
	}

	public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
		return setBlock(pos, state, Block.UPDATE_ALL);
	}

	public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
		return setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
	}

	/**
	 * Ticks every ticker once, in placement order.
	 */
	public void tickBlockEntities() {
		for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> entry : List.copyOf(tickers.entrySet())) {
			BlockEntity blockEntity = blockEntities.get(entry.getKey());
			if (blockEntity != null && tickers.get(entry.getKey()) == entry.getValue()) {
				entry.getValue().tick(this, entry.getKey(), getBlockState(entry.getKey()), blockEntity);
			}
		}
	}

	/**
	 * The signal that the block at pos gives toward direction's origin.
	 */
	public int getSignal(BlockPos pos, Direction direction) {
		return getBlockState(pos).getSignal(this, pos, direction);
	}

	public void updateNeighborsAt(BlockPos pos, Block block) {
	}

	public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
	}

	public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
	}

	public void setRainLevel(float rainLevel) {
		this.rainLevel = rainLevel;
	}

	public boolean isRaining() {
		return rainLevel > 0.2F;
	}

	public boolean isRainingAt(BlockPos pos) {
		return isRaining();
	}

	public void addDroppedItem(ItemStack stack) {
		droppedItems.add(stack);
	}

	public List<ItemStack> droppedItems() {
		return droppedItems;
	}

	@SuppressWarnings("unchecked")
	private <T extends BlockEntity> BlockEntityTicker<BlockEntity> ticker(EntityBlock block, BlockState state, BlockEntityType<T> type) {
		return (BlockEntityTicker<BlockEntity>) block.getTicker(this, state, type);
	}
}
