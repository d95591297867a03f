/*
 * Turns a 4-bit value into four redstone outputs. serverTick watches the north clock and, on a
 * rising edge while the block's INPUT_MODE property is false, latches the west signal. writeFrame
 * maps bits 0 to 3 onto the east, south, up and down outputs at strength 15 or 0. outputSignal and
 * packedOutputMask read the same array back, either as per-side levels or as a mask, and every
 * change goes through syncRedstone.
 */
package fr.zalvilio.redstone_computer.block.entity;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.block.IoExtenderBlock;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The outputs are saved, but clock tracking is not and restarts after load.
 */
public final class IoExtenderBlockEntity extends BlockEntity {
    private static final String OUTPUTS_KEY = "Outputs";

    private static final int OUTPUT_COUNT = 4;

    /**
     * Indices 0 to 3 drive east, south, up and down. writeFrame stores only 0 or 15, while load
     * keeps any value in 0..15.
     */
    private final int[] outputs = new int[OUTPUT_COUNT];
    private boolean previousClock;
    private boolean initialized;

    public IoExtenderBlockEntity(BlockPos pos, BlockState state) {
        super(RedstoneComputerMod.IO_EXTENDER_BLOCK_ENTITY, pos, state);
    }

    public static void serverTick(
        Level level,
        BlockPos pos,
        BlockState state,
        IoExtenderBlockEntity extender
    ) {
        boolean clock = signalFrom(level, pos, Direction.NORTH) > 0;
        // The first tick after creation, load or reset only records the clock, so a clock that is
        // already high is not taken as an edge.
        if (!extender.initialized) {
            extender.previousClock = clock;
            extender.initialized = true;
            return;
        }

        // Latches once per rising edge. For example, west at 5, binary 0101, sets east and up to
        // 15 and south and down to 0.
        if (!state.getValue(IoExtenderBlock.INPUT_MODE) && clock && !extender.previousClock) {
            extender.acceptBusValue(signalFrom(level, pos, Direction.WEST));
        }
        extender.previousClock = clock;
    }

    public int outputSignal(Direction side) {
        return switch (side) {
            case EAST -> outputs[0];
            case SOUTH -> outputs[1];
            case UP -> outputs[2];
            case DOWN -> outputs[3];
            // North and west are the clock and data inputs, so they output 0.
            default -> 0;
        };
    }

    /**
     * Inverse of writeFrame: bit i is set when output i is above 0, so writing 5 reads back 5.
     */
    public int packedOutputMask() {
        int mask = 0;
        if (outputs[0] > 0) {
            mask |= 0x1;
        }
        if (outputs[1] > 0) {
            mask |= 0x2;
        }
        if (outputs[2] > 0) {
            mask |= 0x4;
        }
        if (outputs[3] > 0) {
            mask |= 0x8;
        }
        return mask;
    }

    /**
     * Neighbours are updated only if some output was on.
     */
    public void resetProtocol() {
        previousClock = false;
        initialized = false;
        if (packedOutputMask() != 0) {
            Arrays.fill(outputs, 0);
            syncRedstone();
        } else {
            setChanged();
        }
    }

    /**
     * Writes at once, with no clock edge and no INPUT_MODE check. Bits above 3 are ignored, so 21
     * acts like 5.
     */
    public void writeOutputMask(int mask) {
        writeFrame(mask);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putIntArray(OUTPUTS_KEY, outputs);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Outputs missing from a short or absent array stay 0, extra entries are ignored and
        // values are clamped.
        Arrays.fill(outputs, 0);
        int[] savedOutputs = input.getIntArray(OUTPUTS_KEY).orElse(new int[0]);
        for (int index = 0; index < Math.min(savedOutputs.length, outputs.length); index++) {
            outputs[index] = redstoneValue(savedOutputs[index]);
        }
        previousClock = false;
        initialized = false;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    private void acceptBusValue(int value) {
        writeFrame(value);
    }

    // Each bit of the value drives one output at full or zero strength
    private void writeFrame(int value) {
        boolean changed = false;
        for (int index = 0; index < outputs.length; index++) {
            int strength = (value & (1 << index)) != 0 ? 15 : 0;
            if (outputs[index] != strength) {
                outputs[index] = strength;
                changed = true;
            }
        }
        if (changed) {
            syncRedstone();
        } else {
            setChanged();
        }
    }

    /**
     * Sends neighbour updates and refreshes comparator output so wires and comparators see the new
     * strengths.
     */
    private void syncRedstone() {
        setChanged();
        if (level == null) {
            return;
        }
        Block block = getBlockState().getBlock();
        level.updateNeighborsAt(worldPosition, block);
        level.updateNeighbourForOutputSignal(worldPosition, block);
    }

    private static int signalFrom(Level level, BlockPos pos, Direction sideNormal) {
        return redstoneValue(level.getSignal(pos.relative(sideNormal), sideNormal));
    }

    private static int redstoneValue(int value) {
        // Clamps to the 0..15 redstone range.
        return Math.max(0, Math.min(15, value));
    }
}
