package net.minecraft.client.renderer.feature;

/**
 * Stand-in for Minecraft's model feature renderer (not the real game): only the breaking overlay
 * type that renderers are handed, always absent here.
 */
public final class ModelFeatureRenderer {
	private ModelFeatureRenderer() {
	}

	public static final class CrumblingOverlay {
		private CrumblingOverlay() {
		}
	}
}
