package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Fabric API's block entity renderer registry (not the real API). submit plays the
 * game's render dispatcher for one block entity: it builds a renderer from the registered
 * factory, extracts the state and submits it.
 */
public final class BlockEntityRendererRegistry {
	private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new HashMap<>();

	private BlockEntityRendererRegistry() {
	}

	public static <E extends BlockEntity, S extends BlockEntityRenderState> void register(BlockEntityType<? extends E> type, BlockEntityRendererProvider<E, S> provider) {
		PROVIDERS.put(type, provider);
	}

	@SuppressWarnings("unchecked")
	public static <E extends BlockEntity, S extends BlockEntityRenderState> void submit(E blockEntity, SubmitNodeCollector collector) {
		BlockEntityRendererProvider<E, S> provider = (BlockEntityRendererProvider<E, S>) PROVIDERS.get(blockEntity.getType());
		BlockEntityRenderer<E, S> renderer = provider.create(new BlockEntityRendererProvider.Context(Minecraft.getInstance().font));
		S state = renderer.createRenderState();
		renderer.extractRenderState(blockEntity, state, 0.0F, Vec3.atCenterOf(blockEntity.getBlockPos()), null);
		renderer.submit(state, new PoseStack(), collector, new CameraRenderState());
	}
}
