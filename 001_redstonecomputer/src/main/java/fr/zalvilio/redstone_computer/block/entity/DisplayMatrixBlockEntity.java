/*
 * Holds one display block's shown character, as a Unicode code point, and its dye color, and
 * changes them from redstone on each server tick. In direct mode, the west side gives data, the
 * south side a register number, and a write happens on every tick the north clock is high. In bus
 * mode, a rising clock edge reads one value of a packet: address, register and value, or a 15 sync
 * followed by address and preset character. The root matrix passes each value to all connected
 * bus-mode matrices, and only the one with a matching address applies it. Both modes end in
 * applyRegister, whose changes are saved, sent to clients through the update tag and announced to
 * comparators.
 */
package fr.zalvilio.redstone_computer.block.entity;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class DisplayMatrixBlockEntity extends BlockEntity {
    private static final String CODE_POINT_KEY = "CodePoint";
    private static final String COLOR_KEY = "Color";
    private static final String SELECTED_REGISTER_KEY = "SelectedRegister";
    private static final String AWAITING_VALUE_KEY = "AwaitingValue";
    private static final String BUS_MODE_KEY = "BusMode";
    private static final String ADDRESS_KEY = "Address";
    private static final String PACKET_PHASE_KEY = "PacketPhase";
    private static final String PACKET_ADDRESS_KEY = "PacketAddress";
    private static final String PACKET_REGISTER_KEY = "PacketRegister";
    private static final String PENDING_CODE_POINT_KEY = "PendingCodePoint";
    private static final String COMPACT_PRESET_PACKET_KEY = "CompactPresetPacket";
    private static final String BUS_ROOT_KEY = "BusRoot";
    /**
     * Register map used by applyRegister: 0-5 edit the shown code point one nibble at a time, 6
     * sets the color, 7 a preset character, 8-13 staged nibbles, 14 commits and 15 resets.
     */
    private static final int COLOR_REGISTER = 6;
    private static final int PRESET_CHARACTER_REGISTER = 7;
    private static final int STAGED_CODE_POINT_FIRST_REGISTER = 8;
    private static final int STAGED_CODE_POINT_LAST_REGISTER = 13;
    private static final int COMMIT_REGISTER = 14;
    private static final int RESET_REGISTER = 15;
    private static final int MAX_CODE_POINT_NIBBLES = 6;
    /**
     * The phases run address, register, value; a compact packet skips the register phase.
     */
    private static final int PACKET_PHASE_ADDRESS = 0;
    private static final int PACKET_PHASE_REGISTER = 1;
    private static final int PACKET_PHASE_VALUE = 2;
    /**
     * A bus value of 15 always restarts as a compact packet, so 15 never arrives over the bus as
     * an address, register or value.
     */
    private static final int BUS_SYNC_VALUE = 15;
    private static final Direction[] HORIZONTAL_DIRECTIONS = {
            Direction.NORTH,
            Direction.EAST,
            Direction.SOUTH,
            Direction.WEST
    };
    /**
     * Bus data is read only from these three sides, because north carries the clock and down the
     * bus reset.
     */
    private static final Direction[] BUS_DATA_DIRECTIONS = {
            Direction.WEST,
            Direction.EAST,
            Direction.SOUTH
    };

    private int codePoint = 'A';
    /**
     * Index into DyeColor, kept within 0..15.
     */
    private int color = DyeColor.LIME.getId();
    private int selectedRegister;
    private int address;
    private int packetPhase;
    private int packetAddress;
    private int packetRegister;
    /**
     * The last bus data level, kept so neighbors are updated only when it changes; it is not
     * saved.
     */
    private int busOutput;
    /**
     * Staged code point that registers 8-13 edit; a commit copies it into codePoint.
     */
    private int pendingCodePoint = 'A';
    private boolean awaitingValue;
    private boolean busMode;
    private boolean compactPresetPacket;
    private boolean busRoot;
    /**
     * previousClock and initialized drive edge detection; neither is saved, so every load starts
     * unsampled.
     */
    private boolean previousClock;
    private boolean initialized;

    public DisplayMatrixBlockEntity(BlockPos pos, BlockState state) {
        super(RedstoneComputerMod.DISPLAY_MATRIX_BLOCK_ENTITY, pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DisplayMatrixBlockEntity matrix) {
        // Bus data is the strongest input from a neighbor that is not a matrix on the west, east
        // or south side; direct mode reads only the west side.
        int data = matrix.busMode
                ? matrix.busDataFrom(level, pos)
                : signalFrom(level, pos, Direction.WEST);
        // Neighbors are updated only when the level changes, for example from 0 to 9, not on every
        // tick.
        if (matrix.busMode && matrix.busOutput != data) {
            matrix.busOutput = data;
            matrix.syncBusOutput();
        }

        boolean clock = signalFrom(level, pos, Direction.NORTH) > 0;
        // A powered bottom holds the bus in reset; previousClock takes the current clock, so a
        // clock already high on release is not read as a rising edge.
        if (matrix.busMode && signalFrom(level, pos, Direction.DOWN) > 0) {
            matrix.resetProtocol();
            matrix.busRoot = false;
            matrix.previousClock = clock;
            matrix.initialized = true;
            return;
        }

        // The first tick after a load or a protocol reset only samples the clock, so a clock that
        // is already high triggers no write.
        if (!matrix.initialized) {
            matrix.previousClock = clock;
            matrix.initialized = true;
            return;
        }

        if (matrix.busMode) {
            // Bus mode reacts on the rising clock edge only
            if (clock && !matrix.previousClock) {
                // A sync value with a powered wire from outside marks this matrix as the bus root,
                // and the flag stays until resetProtocol or the bottom reset clears it.
                if (data == BUS_SYNC_VALUE && matrix.hasExternalBusInput(level, pos)) {
                    matrix.busRoot = true;
                }
                // A matrix that has display neighbors but no root flag ignores its own clock and
                // learns values only from forwarded calls, so each value enters a chain once; a
                // lone matrix always reads directly.
                if (matrix.busRoot || !matrix.hasDisplayBusNeighbor(level, pos)) {
                    matrix.acceptPacketValueAndForward(data);
                }
            }
        } else if (clock) {
            // Because this is level-triggered, a held clock repeats the same write on every tick,
            // which is harmless since every register write is idempotent.
            matrix.applyRegister(signalFrom(level, pos, Direction.SOUTH), data);
        }
        matrix.previousClock = clock;
    }

    public int codePoint() {
        return codePoint;
    }

    public int color() {
        return color;
    }

    /**
     * Turns the stored dye id into that dye's RGB text color.
     */
    public int textColor() {
        return DyeColor.byId(color).getTextColor();
    }

    public boolean isBusMode() {
        return busMode;
    }

    public int address() {
        return address;
    }

    /**
     * Switching mode clears packet state and sends the new mode to clients; leaving bus mode also
     * drops busOutput to 0 and updates neighbors.
     */
    public boolean toggleBusMode() {
        busMode = !busMode;
        resetProtocol();
        syncState();
        if (!busMode) {
            busOutput = 0;
            syncBusOutput();
        }
        return busMode;
    }

    public int cycleAddress() {
        // Wraps within 0..14, for example 14 -> 0: 15 is the bus sync value, never an address.
        address = (address + 1) % BUS_SYNC_VALUE;
        resetProtocol();
        syncState();
        return address;
    }

    public String displayText() {
        // Control characters such as 0x0A and invalid code points show as "?"; supplementary code
        // points become a surrogate pair.
        if (!Character.isValidCodePoint(codePoint) || Character.isISOControl(codePoint)) {
            return "?";
        }
        return new String(Character.toChars(codePoint));
    }

    /**
     * Clears packet state and the root flag, but keeps the character, color, staged code point,
     * address and mode.
     */
    public void resetProtocol() {
        // changed is computed before clearing, so the block is marked dirty only when saved
        // protocol state really differed.
        boolean changed = awaitingValue
                || compactPresetPacket
                || busRoot
                || selectedRegister != 0
                || packetPhase != PACKET_PHASE_ADDRESS
                || packetAddress != 0
                || packetRegister != 0;
        awaitingValue = false;
        compactPresetPacket = false;
        busRoot = false;
        selectedRegister = 0;
        packetPhase = PACKET_PHASE_ADDRESS;
        packetAddress = 0;
        packetRegister = 0;
        // Clock sampling is always cleared, so the next tick only resamples the clock.
        previousClock = false;
        initialized = false;
        if (changed) {
            setChanged();
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // busOutput, previousClock and initialized are not written; they are rebuilt from the
        // world after a load.
        super.saveAdditional(output);
        output.putInt(CODE_POINT_KEY, codePoint);
        output.putInt(COLOR_KEY, color);
        output.putInt(SELECTED_REGISTER_KEY, selectedRegister);
        output.putBoolean(AWAITING_VALUE_KEY, awaitingValue);
        output.putBoolean(BUS_MODE_KEY, busMode);
        output.putInt(ADDRESS_KEY, address);
        output.putInt(PACKET_PHASE_KEY, packetPhase);
        output.putInt(PACKET_ADDRESS_KEY, packetAddress);
        output.putInt(PACKET_REGISTER_KEY, packetRegister);
        output.putInt(PENDING_CODE_POINT_KEY, pendingCodePoint);
        output.putBoolean(COMPACT_PRESET_PACKET_KEY, compactPresetPacket);
        output.putBoolean(BUS_ROOT_KEY, busRoot);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Every loaded value is bounded: an invalid code point becomes "?", registers, address and
        // color are clamped to 0..15, and packetPhase is reduced by floorMod into 0..2, so -1
        // becomes 2.
        codePoint = sanitizeCodePoint(input.getIntOr(CODE_POINT_KEY, 'A'));
        color = redstoneValue(input.getIntOr(COLOR_KEY, DyeColor.LIME.getId()));
        selectedRegister = redstoneValue(input.getIntOr(SELECTED_REGISTER_KEY, 0));
        awaitingValue = input.getBooleanOr(AWAITING_VALUE_KEY, false);
        busMode = input.getBooleanOr(BUS_MODE_KEY, false);
        address = redstoneValue(input.getIntOr(ADDRESS_KEY, 0));
        packetPhase = Math.floorMod(input.getIntOr(PACKET_PHASE_KEY, PACKET_PHASE_ADDRESS), 3);
        packetAddress = redstoneValue(input.getIntOr(PACKET_ADDRESS_KEY, 0));
        packetRegister = redstoneValue(input.getIntOr(PACKET_REGISTER_KEY, 0));
        // A missing staged code point defaults to the code point just loaded.
        pendingCodePoint = sanitizeCodePoint(input.getIntOr(PENDING_CODE_POINT_KEY, codePoint));
        compactPresetPacket = input.getBooleanOr(COMPACT_PRESET_PACKET_KEY, false);
        busRoot = input.getBooleanOr(BUS_ROOT_KEY, false);
        // These are cleared so the first tick resamples the clock and recomputes the bus output,
        // updating neighbors if it is not zero.
        busOutput = 0;
        previousClock = false;
        initialized = false;
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The sendBlockUpdated calls in the sync helpers make the server send this packet, and its
        // content comes from getUpdateTag, which holds every field saveAdditional writes.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        return saveCustomOnly(lookup);
    }

    /**
     * Consumes one bus value. Every bus-mode matrix in a chain gets the same sequence, so all stay
     * in the same phase, but only the matrix whose address matches applies the last value.
     * Example: 3, 6, 14 sets color 14 on address 3; 15, 3, 4 shows preset 4, 'O', on address 3.
     */
    private void acceptPacketValue(int data) {
        int value = redstoneValue(data);
        // A sync value starts a compact packet: address then preset character
        if (value == BUS_SYNC_VALUE) {
            packetPhase = PACKET_PHASE_ADDRESS;
            packetAddress = 0;
            packetRegister = PRESET_CHARACTER_REGISTER;
            compactPresetPacket = true;
            setChanged();
            return;
        }

        switch (packetPhase) {
            case PACKET_PHASE_ADDRESS -> {
                packetAddress = value;
                packetPhase = compactPresetPacket ? PACKET_PHASE_VALUE : PACKET_PHASE_REGISTER;
                setChanged();
            }
            case PACKET_PHASE_REGISTER -> {
                packetRegister = value;
                packetPhase = PACKET_PHASE_VALUE;
                setChanged();
            }
            default -> {
                packetPhase = PACKET_PHASE_ADDRESS;
                compactPresetPacket = false;
                // A matrix whose address does not match only moves its phase back to address.
                if (packetAddress == address) {
                    applyRegister(packetRegister, value);
                } else {
                    setChanged();
                }
            }
        }
    }

    /**
     * The root's own position goes into visited first, so forwarding never comes back into it.
     */
    private void acceptPacketValueAndForward(int data) {
        acceptPacketValue(data);
        Set<BlockPos> visited = new HashSet<>();
        visited.add(worldPosition);
        forwardPacketValue(data, visited);
    }

    private void receiveForwardedPacketValue(int data, Set<BlockPos> visited) {
        // A neighbor not in bus mode neither records the value nor passes it on, so that branch of
        // the chain ends there.
        if (!busMode) {
            return;
        }
        // An already visited position is skipped, which lets loops such as a 2x2 square of
        // matrices end.
        if (!visited.add(worldPosition)) {
            return;
        }
        acceptPacketValue(data);
        forwardPacketValue(data, visited);
    }

    /**
     * A depth-first walk through the four horizontal neighbors that are display matrices, carried
     * out in the same tick.
     */
    private void forwardPacketValue(int data, Set<BlockPos> visited) {
        if (level == null) {
            return;
        }
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            if (level.getBlockEntity(worldPosition.relative(direction)) instanceof DisplayMatrixBlockEntity next) {
                next.receiveForwardedPacketValue(data, visited);
            }
        }
    }

    /**
     * Any adjacent display matrix counts, whatever its mode.
     */
    private boolean hasDisplayBusNeighbor(Level level, BlockPos pos) {
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            if (level.getBlockEntity(pos.relative(direction)) instanceof DisplayMatrixBlockEntity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matrices are skipped, so a neighboring display is never taken for outside input.
     */
    private boolean hasExternalBusInput(Level level, BlockPos pos) {
        for (Direction direction : BUS_DATA_DIRECTIONS) {
            if (!(level.getBlockEntity(pos.relative(direction)) instanceof DisplayMatrixBlockEntity)
                    && signalFrom(level, pos, direction) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: west 3 and south 9 give 9, while a matrix on the east side adds nothing whatever it
     * outputs.
     */
    private int busDataFrom(Level level, BlockPos pos) {
        int signal = 0;
        for (Direction direction : BUS_DATA_DIRECTIONS) {
            if (!(level.getBlockEntity(pos.relative(direction)) instanceof DisplayMatrixBlockEntity)) {
                signal = Math.max(signal, signalFrom(level, pos, direction));
            }
        }
        return signal;
    }

    /**
     * One entry point for direct and bus writes: each branch calls syncDisplay when something
     * visible changed and only setChanged otherwise.
     */
    private void applyRegister(int register, int data) {
        // Reset shows a white space and also resets the staged code point to that space.
        if (register == RESET_REGISTER) {
            boolean changed = codePoint != ' ' || color != DyeColor.WHITE.getId();
            codePoint = ' ';
            pendingCodePoint = codePoint;
            color = DyeColor.WHITE.getId();
            if (changed) {
                syncDisplay();
            } else {
                setChanged();
            }
            return;
        }

        // Commit copies the staged code point only when data is above 0, and shows "?" if that
        // value is out of range; data 0 changes nothing.
        if (register == COMMIT_REGISTER) {
            if (data > 0) {
                int nextCodePoint = sanitizeCodePoint(pendingCodePoint);
                if (codePoint != nextCodePoint) {
                    codePoint = nextCodePoint;
                    syncDisplay();
                } else {
                    setChanged();
                }
            } else {
                setChanged();
            }
            return;
        }

        if (register == COLOR_REGISTER) {
            int nextColor = redstoneValue(data);
            if (color != nextColor) {
                color = nextColor;
                syncDisplay();
            } else {
                setChanged();
            }
            return;
        }

        // A preset sets both the shown and the staged code point, so later staged nibble edits
        // start from it.
        if (register == PRESET_CHARACTER_REGISTER) {
            int nextCodePoint = presetCharacter(redstoneValue(data));
            pendingCodePoint = nextCodePoint;
            if (codePoint != nextCodePoint) {
                codePoint = nextCodePoint;
                syncDisplay();
            } else {
                setChanged();
            }
            return;
        }

        if (register >= STAGED_CODE_POINT_FIRST_REGISTER && register <= STAGED_CODE_POINT_LAST_REGISTER) {
            // Registers 8-13 edit staged nibbles 0-5, shown only on commit. Example: pending 0x41
            // with register 8 and data 2 gives 0x42 'B'. The staged value may pass 0x10FFFF between
            // writes; commit checks it.
            pendingCodePoint = setNibble(pendingCodePoint, register - STAGED_CODE_POINT_FIRST_REGISTER, data);
            setChanged();
            return;
        }

        // Direct nibble edits show at once. Example: 'A' (0x41) with register 1 and data 6 gives
        // 0x61, 'a'; register 5 with data 15 gives 0xF00041, past 0x10FFFF, so "?" is shown.
        if (register >= 0 && register < MAX_CODE_POINT_NIBBLES) {
            int nextCodePoint = setNibble(codePoint, register, data);
            nextCodePoint = sanitizeCodePoint(nextCodePoint);
            if (codePoint != nextCodePoint) {
                codePoint = nextCodePoint;
                syncDisplay();
            } else {
                setChanged();
            }
            return;
        }

        setChanged();
    }

    /**
     * Notifies comparators reading this block and sends the new state to clients.
     */
    private void syncDisplay() {
        setChanged();
        if (level == null) {
            return;
        }
        Block block = getBlockState().getBlock();
        level.updateNeighbourForOutputSignal(worldPosition, block);
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    private void syncState() {
        // Sends state to clients without a comparator update, for mode and address changes that
        // leave the character as it is.
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private void syncBusOutput() {
        // Neighbors are only told to re-check; nothing goes to clients, because busOutput is not
        // in the saved data.
        setChanged();
        if (level != null) {
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    // Replaces the 4-bit group at position nibble with the low 4 bits of data
    private static int setNibble(int value, int nibble, int data) {
        // Example: value 0x41, nibble 0 and data 0x12 keep only the 2 of data, giving 0x42.
        int shift = nibble * 4;
        int mask = 0xF << shift;
        return (value & ~mask) | ((data & 0xF) << shift);
    }

    private static int sanitizeCodePoint(int codePoint) {
        return Character.isValidCodePoint(codePoint) ? codePoint : '?';
    }

    /**
     * Values 1 to 7 give the letters of HELLO WORLD, and 0, or any value that has no case, gives a
     * space.
     */
    private static int presetCharacter(int value) {
        return switch (value) {
            case 1 -> 'H';
            case 2 -> 'E';
            case 3 -> 'L';
            case 4 -> 'O';
            case 5 -> 'W';
            case 6 -> 'R';
            case 7 -> 'D';
            case 8 -> 'A';
            case 9 -> 'B';
            case 10 -> 'C';
            case 11 -> 'F';
            case 12 -> 'I';
            case 13 -> 'N';
            case 14 -> 'S';
            case 15 -> 'T';
            default -> ' ';
        };
    }

    /**
     * Reads the power that the neighbor on side face sends toward this block, clamped to 0..15.
     */
    private static int signalFrom(Level level, BlockPos pos, Direction face) {
        return redstoneValue(level.getSignal(pos.relative(face), face));
    }

    /**
     * Clamps a value to the redstone range, for example -3 to 0 and 20 to 15.
     */
    private static int redstoneValue(int value) {
        return Math.max(0, Math.min(15, value));
    }
}
