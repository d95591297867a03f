package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * Stand-in for Minecraft's render submission (not the real game): nothing is drawn; each text
 * submission is recorded with its colour and a copy of the pose matrix.
 */
public final class SubmitNodeCollector {
	private final List<SubmittedText> texts = new ArrayList<>();

	public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow, Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
		texts.add(new SubmittedText(text.text(), color, new Matrix4f(poseStack.last().pose())));
	}

	public List<SubmittedText> texts() {
		return texts;
	}

	public record SubmittedText(String text, int color, Matrix4f pose) {
	}
}
