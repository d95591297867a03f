/*
 * Carries a block position and program text as one custom packet, encoded like the first two
 * fields of the open payload. The compact constructor turns a null position into BlockPos.ZERO and
 * a null program into an empty string, so write never meets a null.
 */
package fr.zalvilio.redstone_computer.network;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.vm.RedstoneProgram;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SaveRedstoneComputerPayload(BlockPos pos, String program) implements CustomPacketPayload {
    public static final Type<SaveRedstoneComputerPayload> TYPE = new Type<>(RedstoneComputerMod.id("save"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveRedstoneComputerPayload> STREAM_CODEC = StreamCodec.of(
        (buffer, payload) -> write(buffer, payload),
        buffer -> read(buffer)
    );

    public SaveRedstoneComputerPayload {
        // immutable() keeps the record from holding a position object that can still be changed.
        pos = pos == null ? BlockPos.ZERO : pos.immutable();
        program = program == null ? "" : program;
    }

    /**
     * The program limit here matches the one in write, so any program write accepts can also be
     * read back.
     */
    public static SaveRedstoneComputerPayload read(RegistryFriendlyByteBuf buffer) {
        return new SaveRedstoneComputerPayload(
            buffer.readBlockPos(),
            buffer.readUtf(RedstoneProgram.MAX_PROGRAM_CHARS)
        );
    }

    public static void write(RegistryFriendlyByteBuf buffer, SaveRedstoneComputerPayload payload) {
        buffer.writeBlockPos(payload.pos());
        // writeUtf fails when the program is longer than MAX_PROGRAM_CHARS.
        buffer.writeUtf(payload.program(), RedstoneProgram.MAX_PROGRAM_CHARS);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
