/*
 * Carries a computer's block position, program text, status line, input and output arrays, three
 * counters and two flags as one custom packet. STREAM_CODEC routes to write and read, which must
 * keep the same field order, because the buffer holds values without names. The compact
 * constructor turns null strings into empty ones, a null position into BlockPos.ZERO and null
 * arrays into empty arrays.
 */
package fr.zalvilio.redstone_computer.network;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.vm.RedstoneProgram;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenRedstoneComputerPayload(
    BlockPos pos,
    String program,
    String status,
    int[] inputs,
    int[] outputs,
    int comparator,
    int inputItems,
    int outputItems,
    boolean powered,
    boolean controller
) implements CustomPacketPayload {
    public static final Type<OpenRedstoneComputerPayload> TYPE = new Type<>(RedstoneComputerMod.id("open"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenRedstoneComputerPayload> STREAM_CODEC = StreamCodec.of(
        (buffer, payload) -> write(buffer, payload),
        buffer -> read(buffer)
    );

    public OpenRedstoneComputerPayload {
        // immutable() keeps the record from holding a position object that can still be changed.
        pos = pos == null ? BlockPos.ZERO : pos.immutable();
        program = program == null ? "" : program;
        status = status == null ? "" : status;
        // Arrays are cloned so later changes to the caller's arrays do not alter the payload; the
        // accessors still return the stored arrays themselves.
        inputs = inputs == null ? new int[0] : inputs.clone();
        outputs = outputs == null ? new int[0] : outputs.clone();
    }

    public static OpenRedstoneComputerPayload read(RegistryFriendlyByteBuf buffer) {
        // Reads in the order write emits. The program may hold at most MAX_PROGRAM_CHARS
        // characters, the status at most 256, and each int array at most 6 entries.
        return new OpenRedstoneComputerPayload(
            buffer.readBlockPos(),
            buffer.readUtf(RedstoneProgram.MAX_PROGRAM_CHARS),
            buffer.readUtf(256),
            buffer.readVarIntArray(6),
            buffer.readVarIntArray(6),
            buffer.readVarInt(),
            buffer.readVarInt(),
            buffer.readVarInt(),
            buffer.readBoolean(),
            buffer.readBoolean()
        );
    }

    public static void write(RegistryFriendlyByteBuf buffer, OpenRedstoneComputerPayload payload) {
        buffer.writeBlockPos(payload.pos());
        // writeUtf fails on a string longer than its limit, so an oversized program or status
        // stops the encoding.
        buffer.writeUtf(payload.program(), RedstoneProgram.MAX_PROGRAM_CHARS);
        buffer.writeUtf(payload.status(), 256);
        // The writer puts no limit on array length; only the reader's limit of 6 entries applies.
        buffer.writeVarIntArray(payload.inputs());
        buffer.writeVarIntArray(payload.outputs());
        buffer.writeVarInt(payload.comparator());
        buffer.writeVarInt(payload.inputItems());
        buffer.writeVarInt(payload.outputItems());
        buffer.writeBoolean(payload.powered());
        buffer.writeBoolean(payload.controller());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
