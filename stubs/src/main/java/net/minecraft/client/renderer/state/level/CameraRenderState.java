package net.minecraft.client.renderer.state.level;

/**
 * Stand-in for Minecraft's camera render state (not the real game): renderers here do not read it.
 */
public final class CameraRenderState {
}
