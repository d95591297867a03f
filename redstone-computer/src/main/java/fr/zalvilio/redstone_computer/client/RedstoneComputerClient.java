/*
 * Client-side setup that registers the display matrix block entity renderer and a receiver that
 * opens a fresh program editor screen for each incoming open-computer payload.
 */
package fr.zalvilio.redstone_computer.client;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.client.gui.RedstoneComputerScreen;
import fr.zalvilio.redstone_computer.client.render.DisplayMatrixRenderer;
import fr.zalvilio.redstone_computer.network.OpenRedstoneComputerPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;

public final class RedstoneComputerClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		BlockEntityRendererRegistry.register(RedstoneComputerMod.DISPLAY_MATRIX_BLOCK_ENTITY, DisplayMatrixRenderer::new);

		ClientPlayNetworking.registerGlobalReceiver(
				OpenRedstoneComputerPayload.TYPE,
				(payload, context) -> {
					// The screen is created and set inside a task handed to the client's execute
					// queue, not directly in the receiver callback.
					context.client().execute(() -> context.client().setScreen(new RedstoneComputerScreen(payload)));
				});
	}
}
