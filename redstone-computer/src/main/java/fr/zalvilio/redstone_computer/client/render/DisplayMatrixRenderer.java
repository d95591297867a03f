/*
 * Draws a block entity's display text as a flat label on one side of its block. extractRenderState
 * copies the block entity's text, color and facing into a State, and submit reads only that State.
 * submit moves the pose to the block center, turns it toward the facing, pushes it just past the
 * face, scales it down and centers the string there. The pose is pushed before and popped after
 * all of this, so the transform does not carry over to later submissions.
 */
package fr.zalvilio.redstone_computer.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.zalvilio.redstone_computer.block.DisplayMatrixBlock;
import fr.zalvilio.redstone_computer.block.entity.DisplayMatrixBlockEntity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.Vec3;

public final class DisplayMatrixRenderer implements BlockEntityRenderer<DisplayMatrixBlockEntity, DisplayMatrixRenderer.State> {
    /**
     * Packed light with block and sky channels both at their highest, so the text is lit the same
     * whatever the light around the block.
     */
    private static final int FULL_BRIGHT = 0x00f000f0;
    /**
     * Font units per block: a string 12 units wide covers 12 × 0.07 = 0.84 of a block.
     */
    private static final float TEXT_SCALE = 0.07F;

    private final Font font;

    public DisplayMatrixRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.font();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(DisplayMatrixBlockEntity matrix, State state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // The super call fills the base render state before the display fields are copied in.
        BlockEntityRenderer.super.extractRenderState(matrix, state, partialTick, cameraPos, breakProgress);
        state.text = matrix.displayText();
        state.color = matrix.textColor();
        state.facing = matrix.getBlockState().getValue(DisplayMatrixBlock.FACING);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        poseStack.pushPose();

        applyFaceTransform(poseStack, state.facing);
        // The negative Y flips the font's downward-growing Y axis so the glyphs stand upright in
        // the world.
        poseStack.scale(TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE);

        FormattedCharSequence text = FormattedCharSequence.forward(state.text, Style.EMPTY);
        // Shifting by half the width and half the line height puts the string's center on the face
        // center; a string 20 units wide starts at x = -10.
        float x = -this.font.width(state.text) / 2.0F;
        float y = -this.font.lineHeight / 2.0F;

        submitNodeCollector.submitText(poseStack, x, y, text, false, Font.DisplayMode.POLYGON_OFFSET, FULL_BRIGHT, state.color, 0, outlineColor(state.color));
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    private static void applyFaceTransform(PoseStack poseStack, Direction facing) {
        poseStack.translate(0.5F, 0.5F, 0.5F);

        // SOUTH is the block's +Z side and needs no turn; EAST, WEST and NORTH first rotate about
        // Y so local +Z points out of their face. Every case then moves 0.506 along +Z, just past
        // the face at 0.5, so the text sits in front of the block surface. UP, DOWN and any other
        // value take the default and show on the south side.
        switch (facing) {
            case SOUTH -> poseStack.translate(0.0F, 0.0F, 0.506F);
            case EAST -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
                poseStack.translate(0.0F, 0.0F, 0.506F);
            }
            case WEST -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(-90.0F));
                poseStack.translate(0.0F, 0.0F, 0.506F);
            }
            case NORTH -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
                poseStack.translate(0.0F, 0.0F, 0.506F);
            }
            default -> poseStack.translate(0.0F, 0.0F, 0.506F);
        }
    }

    private static int outlineColor(int color) {
        // Only black text gets the grey outline 0x555555; every other color passes 0.
        return color == DyeColor.BLACK.getTextColor() ? 0x555555 : 0;
    }

    /**
     * These defaults stand until extractRenderState overwrites them.
     */
    public static final class State extends BlockEntityRenderState {
        private String text = "A";
        private int color = DyeColor.LIME.getTextColor();
        private Direction facing = Direction.NORTH;
    }
}
