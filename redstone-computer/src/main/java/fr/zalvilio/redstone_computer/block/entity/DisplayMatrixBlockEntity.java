/*
 * Drives a one-character display from redstone. Each server tick, serverTick reads data, clock,
 * register and reset inputs from fixed sides. It then either passes them straight to applyRegister
 * or, in bus mode, feeds them to the three-phase packet decoder in acceptPacketValue. Every
 * register write goes through applyRegister, which calls syncDisplay when the shown code point or
 * colour changes and only setChanged otherwise. Bus values spread depth-first across adjacent
 * bus-mode displays with a shared visited set, so each display handles a value once per forwarding
 * pass. Connector methods set characters from outside code, and presetValueForCharacter and
 * presetCharacter map the same 16-entry table in both directions.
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

/**
 * Shows one character in one of the 16 dye colours, set through numbered registers. Outside bus
 * mode a register is written directly from redstone. In bus mode, displays chained side by side
 * share a serial packet stream. busOutput, previousClock and initialized are not saved, so they
 * restart from defaults on load.
 */
public final class DisplayMatrixBlockEntity extends BlockEntity {
    /**
     * Each key is written by saveAdditional and read by loadAdditional, so renaming one makes that
     * field load as its default from existing saved data.
     */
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
     * Register map: 0 to 5 write code point nibbles directly, 6 is colour, 7 is a preset
     * character, 8 to 13 stage nibbles, 14 commits the staged value and 15 resets.
     */
    private static final int COLOR_REGISTER = 6;
    private static final int PRESET_CHARACTER_REGISTER = 7;
    private static final int STAGED_CODE_POINT_FIRST_REGISTER = 8;
    private static final int STAGED_CODE_POINT_LAST_REGISTER = 13;
    private static final int COMMIT_REGISTER = 14;
    private static final int RESET_REGISTER = 15;
    /**
     * Six nibbles cover 24 bits, which is enough for the highest code point 0x10FFFF.
     */
    private static final int MAX_CODE_POINT_NIBBLES = 6;
    /**
     * A full packet is address, register and value on three clock edges. A compact packet, opened
     * by the sync value, skips the register phase and targets PRESET_CHARACTER_REGISTER.
     */
    private static final int PACKET_PHASE_ADDRESS = 0;
    private static final int PACKET_PHASE_REGISTER = 1;
    private static final int PACKET_PHASE_VALUE = 2;
    /**
     * A 15 on the bus always restarts as a sync in any phase, so no address, register or value
     * sent over the bus can be 15.
     */
    private static final int BUS_SYNC_VALUE = RESET_REGISTER;
    /**
     * These sides are checked for chained displays when forwarding packets and when testing for
     * bus neighbours.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = {
        Direction.NORTH,
        Direction.EAST,
        Direction.SOUTH,
        Direction.WEST
    };
    /**
     * North carries the clock and down the bus reset, so those sides are not data sides. A side
     * holding another display is skipped when read.
     */
    private static final Direction[] BUS_DATA_DIRECTIONS = {
        Direction.WEST,
        Direction.EAST,
        Direction.SOUTH
    };

    /**
     * Every write path and load keep this a valid Unicode code point.
     */
    private int codePoint = 'A';
    /**
     * A dye id from 0 to 15, turned into a colour by textColor.
     */
    private int color = DyeColor.LIME.getId();
    private int selectedRegister;
    private int address;
    private int packetPhase;
    private int packetAddress;
    private int packetRegister;
    /**
     * Compared each tick so that neighbours are updated only when the bus data level changes.
     */
    private int busOutput;
    /**
     * Staged by registers 8 to 13 and copied to codePoint on commit. Preset, reset and connector
     * writes set it equal to codePoint, so a later commit cannot bring back older staged nibbles.
     */
    private int pendingCodePoint = 'A';
    private boolean awaitingValue;
    private boolean busMode;
    private boolean compactPresetPacket;
    /**
     * Only a root, or a display with no display beside it, acts on its own clock edges and
     * forwards values to the rest.
     */
    private boolean busRoot;
    /**
     * Holds the last clock level, used for rising-edge detection.
     */
    private boolean previousClock;
    /**
     * Stays false until the first tick after creation, load or reset has recorded the clock.
     */
    private boolean initialized;

    public DisplayMatrixBlockEntity(BlockPos pos, BlockState state) {
        super(RedstoneComputerMod.DISPLAY_MATRIX_BLOCK_ENTITY, pos, state);
    }

    /**
     * Bus data is read and mirrored to busOutput before the reset check, so neighbours see it even
     * while reset is held. Both the reset branch and the first tick only record the clock, so a
     * clock that is already high is not taken as a rising edge.
     */
    public static void serverTick(
        Level level,
        BlockPos pos,
        BlockState state,
        DisplayMatrixBlockEntity matrix
    ) {
        int data = matrix.busMode
            ? matrix.busDataFrom(level, pos)
            : signalFrom(level, pos, Direction.WEST);
        if (matrix.busMode && matrix.busOutput != data) {
            matrix.busOutput = data;
            matrix.syncBusOutput();
        }
        boolean clock = signalFrom(level, pos, Direction.NORTH) > 0;
        // resetProtocol leaves initialized false, so the clock is recorded here directly and the
        // next tick can detect an edge.
        if (matrix.busMode && signalFrom(level, pos, Direction.DOWN) > 0) {
            matrix.resetProtocol();
            matrix.busRoot = false;
            matrix.previousClock = clock;
            matrix.initialized = true;
            return;
        }
        if (!matrix.initialized) {
            matrix.previousClock = clock;
            matrix.initialized = true;
            return;
        }
        if (matrix.busMode) {
            if (clock && !matrix.previousClock) {
                // A sync value from an external source makes this display the entry point of the chain
                if (
                    data == BUS_SYNC_VALUE
                        && matrix.hasExternalBusInput(level, pos)
                ) {
                    matrix.busRoot = true;
                }
                // A non-root display with a display beside it ignores its own clock and takes
                // values only by forwarding, so a chain is driven from one entry point.
                if (
                    matrix.busRoot
                        || !matrix.hasDisplayBusNeighbor(level, pos)
                ) {
                    matrix.acceptPacketValueAndForward(data);
                }
            }
        } else if (clock) {
            // Outside bus mode the write is level-triggered: applyRegister runs again on every
            // tick while the clock stays high. For example, south at 6 and west at 4 set the
            // colour to dye id 4.
            matrix.applyRegister(
                signalFrom(level, pos, Direction.SOUTH),
                data
            );
        }
        matrix.previousClock = clock;
    }

    public int codePoint() {
        return codePoint;
    }

    public int color() {
        return color;
    }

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
     * Clears the decoder so a half-received packet does not carry over into the other mode.
     * Returns the new mode.
     */
    public boolean toggleBusMode() {
        busMode = !busMode;
        resetProtocol();
        syncState();
        // Leaving bus mode drops busOutput to 0 and notifies neighbours.
        if (!busMode) {
            busOutput = 0;
            syncBusOutput();
        }
        return busMode;
    }

    /**
     * Wraps 15 back to 0 and clears any packet in progress, since that packet was addressed under
     * the old value.
     */
    public int cycleAddress() {
        address = (address + 1) & 0xF;
        resetProtocol();
        syncState();
        return address;
    }

    /**
     * A code point above 0xFFFF becomes a surrogate pair through Character.toChars.
     */
    public String displayText() {
        if (
            !Character.isValidCodePoint(codePoint)
                || Character.isISOControl(codePoint)
        ) {
            return "?";
        }
        return new String(Character.toChars(codePoint));
    }

    /**
     * setChanged runs only when a saved field changed. previousClock and initialized are not
     * saved, so clearing them does not count, and the next tick re-reads the clock.
     */
    public void resetProtocol() {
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
        previousClock = false;
        initialized = false;
        if (changed) {
            setChanged();
        }
    }

    /**
     * Clamps the value to 0..15 and shows its preset character in lime, in both shown and staged
     * code points. For example, 20 clamps to 15 and shows 'T'.
     */
    public void acceptConnectorBusValue(int value) {
        int safeCodePoint = presetCharacter(redstoneValue(value));
        int safeColor = DyeColor.LIME.getId();
        boolean changed = codePoint != safeCodePoint
            || pendingCodePoint != safeCodePoint
            || color != safeColor;
        codePoint = safeCodePoint;
        pendingCodePoint = safeCodePoint;
        color = safeColor;
        if (changed) {
            syncDisplay();
        } else {
            setChanged();
        }
    }

    /**
     * Forces a red '!', whatever the register state, updating both shown and staged code points.
     */
    public void acceptConnectorDebugBang() {
        int safeCodePoint = '!';
        int safeColor = DyeColor.RED.getId();
        boolean changed = codePoint != safeCodePoint
            || pendingCodePoint != safeCodePoint
            || color != safeColor;
        codePoint = safeCodePoint;
        pendingCodePoint = safeCodePoint;
        color = safeColor;
        if (changed) {
            syncDisplay();
        } else {
            setChanged();
        }
    }

    /**
     * Matches case-insensitively, so 'o' gives 4 and presetCharacter(4) gives back 'O'.
     */
    public static int presetValueForCharacter(char character) {
        return switch (Character.toUpperCase(character)) {
            case ' ' -> 0;
            case 'H' -> 1;
            case 'E' -> 2;
            case 'L' -> 3;
            case 'O' -> 4;
            case 'W' -> 5;
            case 'R' -> 6;
            case 'D' -> 7;
            case 'A' -> 8;
            case 'B' -> 9;
            case 'C' -> 10;
            case 'F' -> 11;
            case 'I' -> 12;
            case 'N' -> 13;
            case 'S' -> 14;
            case 'T' -> 15;
            default -> throw new IllegalArgumentException(
                "PRINT caractere non supporte: " + character
                    + " (H,E,L,O,W,R,D,A,B,C,F,I,N,S,T ou espace)"
            );
        };
    }

    /**
     * Visits every horizontally connected display, in bus mode or not. It writes value to the
     * preset register of each display whose address equals targetAddress clamped to 0..15, and
     * returns how many matched. The caller passes a mutable set, which stops revisits around
     * loops. For example, with three touching displays at addresses 0, 1 and 1 and target 1, the
     * result is 2.
     */
    public int acceptConnectorAddressedValue(
        int targetAddress,
        int value,
        Set<BlockPos> visited
    ) {
        if (!visited.add(worldPosition)) {
            return 0;
        }
        int count = 0;
        if (address == redstoneValue(targetAddress)) {
            applyRegister(PRESET_CHARACTER_REGISTER, value);
            count++;
        }
        // Neighbours cannot be looked up without a level, so only this display counts.
        if (level == null) {
            return count;
        }
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            BlockEntity neighbor = level.getBlockEntity(worldPosition.relative(direction));
            if (neighbor instanceof DisplayMatrixBlockEntity displayMatrix) {
                count += displayMatrix.acceptConnectorAddressedValue(targetAddress, value, visited);
            }
        }
        return count;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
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
        codePoint = sanitizeCodePoint(input.getIntOr(CODE_POINT_KEY, 'A'));
        // Clamping keeps loaded numbers in 0..15 whatever the saved data holds; a colour of 20
        // loads as 15.
        color = redstoneValue(input.getIntOr(COLOR_KEY, DyeColor.LIME.getId()));
        selectedRegister = redstoneValue(input.getIntOr(SELECTED_REGISTER_KEY, 0));
        awaitingValue = input.getBooleanOr(AWAITING_VALUE_KEY, false);
        busMode = input.getBooleanOr(BUS_MODE_KEY, false);
        address = redstoneValue(input.getIntOr(ADDRESS_KEY, 0));
        // Wraps into the three phases: -1 becomes 2 and 4 becomes 1.
        packetPhase = Math.floorMod(
            input.getIntOr(PACKET_PHASE_KEY, PACKET_PHASE_ADDRESS),
            PACKET_PHASE_VALUE + 1
        );
        packetAddress = redstoneValue(input.getIntOr(PACKET_ADDRESS_KEY, 0));
        packetRegister = redstoneValue(input.getIntOr(PACKET_REGISTER_KEY, 0));
        // Falls back to the codePoint just loaded, which is why codePoint must be read first.
        pendingCodePoint = sanitizeCodePoint(input.getIntOr(PENDING_CODE_POINT_KEY, codePoint));
        compactPresetPacket = input.getBooleanOr(COMPACT_PRESET_PACKET_KEY, false);
        busRoot = input.getBooleanOr(BUS_ROOT_KEY, false);
        // Transient state restarts here, so the first tick after load only records the clock.
        busOutput = 0;
        previousClock = false;
        initialized = false;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the same fields as the save, including codePoint, color, address and bus
        // mode.
        return saveCustomOnly(registries);
    }

    /**
     * Decodes one bus value per clock edge. A full packet 2, 6, 5 stores address 2 and register 6,
     * then applies colour 5 if this display's address is 2. In a compact packet 15, 3, 4, the sync
     * arms register 7, 3 becomes the address and moves straight to the value phase, and 4 writes
     * preset 'O' to the display at address 3.
     */
    private void acceptPacketValue(int value) {
        int sanitizedValue = redstoneValue(value);
        // The sync value starts a compact packet: address then preset character value
        if (sanitizedValue == BUS_SYNC_VALUE) {
            packetPhase = PACKET_PHASE_ADDRESS;
            packetAddress = 0;
            packetRegister = PRESET_CHARACTER_REGISTER;
            compactPresetPacket = true;
            setChanged();
            return;
        }

        switch (packetPhase) {
            case PACKET_PHASE_ADDRESS -> {
                packetAddress = sanitizedValue;
                packetPhase = compactPresetPacket
                    ? PACKET_PHASE_VALUE
                    : PACKET_PHASE_REGISTER;
                setChanged();
            }
            case PACKET_PHASE_REGISTER -> {
                packetRegister = sanitizedValue;
                packetPhase = PACKET_PHASE_VALUE;
                setChanged();
            }
            // The decoder returns to the address phase whether or not the packet was for this
            // display, so every display in the chain stays in step.
            default -> {
                packetPhase = PACKET_PHASE_ADDRESS;
                compactPresetPacket = false;
                if (packetAddress == address) {
                    applyRegister(packetRegister, sanitizedValue);
                } else {
                    setChanged();
                }
            }
        }
    }

    /**
     * Seeding visited with this position stops neighbours from sending the value back here.
     */
    private void acceptPacketValueAndForward(int value) {
        acceptPacketValue(value);
        Set<BlockPos> visited = new HashSet<>();
        visited.add(worldPosition);
        forwardPacketValue(value, visited);
    }

    /**
     * A display not in bus mode neither takes the value nor passes it on, so it splits a chain.
     */
    private void receiveForwardedPacketValue(int value, Set<BlockPos> visited) {
        if (!busMode || !visited.add(worldPosition)) {
            return;
        }
        acceptPacketValue(value);
        forwardPacketValue(value, visited);
    }

    /**
     * Recursion goes depth-first over the four horizontal sides, so its depth grows with the
     * length of the chain.
     */
    private void forwardPacketValue(int value, Set<BlockPos> visited) {
        if (level == null) {
            return;
        }
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            BlockEntity neighbor = level.getBlockEntity(worldPosition.relative(direction));
            if (neighbor instanceof DisplayMatrixBlockEntity displayMatrix) {
                displayMatrix.receiveForwardedPacketValue(value, visited);
            }
        }
    }

    private boolean hasDisplayBusNeighbor(Level level, BlockPos pos) {
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            if (level.getBlockEntity(pos.relative(direction)) instanceof DisplayMatrixBlockEntity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only sides without a display count, so a signal from a chained display never makes this
     * display the root.
     */
    private boolean hasExternalBusInput(Level level, BlockPos pos) {
        for (Direction direction : BUS_DATA_DIRECTIONS) {
            if (level.getBlockEntity(pos.relative(direction)) instanceof DisplayMatrixBlockEntity) {
                continue;
            }
            if (signalFrom(level, pos, direction) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the strongest non-display data side; for example, west 3 and south 7 with a display to
     * the east give 7.
     */
    private int busDataFrom(Level level, BlockPos pos) {
        int value = 0;
        for (Direction direction : BUS_DATA_DIRECTIONS) {
            if (level.getBlockEntity(pos.relative(direction)) instanceof DisplayMatrixBlockEntity) {
                continue;
            }
            value = Math.max(value, signalFrom(level, pos, direction));
        }
        return value;
    }

    /**
     * Every caller passes a register within 0..15, and each of those values has a branch below.
     * Visible changes go through syncDisplay; all other writes only call setChanged.
     */
    private void applyRegister(int register, int value) {
        // Also sets the staged code point to the space, so a later commit cannot restore older
        // staged nibbles.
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

        // Only a nonzero value commits, and a staged value past 0x10FFFF commits as '?'.
        if (register == COMMIT_REGISTER) {
            if (value > 0) {
                int safeCodePoint = sanitizeCodePoint(pendingCodePoint);
                if (codePoint != safeCodePoint) {
                    codePoint = safeCodePoint;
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
            int safeColor = redstoneValue(value);
            if (color != safeColor) {
                color = safeColor;
                syncDisplay();
            } else {
                setChanged();
            }
            return;
        }

        // Value 0 shows a space.
        if (register == PRESET_CHARACTER_REGISTER) {
            int next = presetCharacter(redstoneValue(value));
            pendingCodePoint = next;
            if (codePoint != next) {
                codePoint = next;
                syncDisplay();
            } else {
                setChanged();
            }
            return;
        }

        // The staged value may pass 0x10FFFF between writes, such as nibble 5 set to 2 before
        // the others; commit checks it, so no staged nibble is lost on the way.
        if (
            register >= STAGED_CODE_POINT_FIRST_REGISTER
                && register <= STAGED_CODE_POINT_LAST_REGISTER
        ) {
            pendingCodePoint = setNibble(pendingCodePoint, register - STAGED_CODE_POINT_FIRST_REGISTER, value);
            setChanged();
            return;
        }

        // Direct writes are checked at once. With codePoint 0x41 ('A'), register 0 with value 2
        // gives 0x42 ('B'). Register 5 with value 2 gives 0x200041, which is past 0x10FFFF, so it
        // becomes '?' and the other nibbles are lost.
        if (register >= 0 && register < MAX_CODE_POINT_NIBBLES) {
            int next = sanitizeCodePoint(setNibble(codePoint, register, value));
            if (codePoint != next) {
                codePoint = next;
                syncDisplay();
                return;
            }
        }

        setChanged();
    }

    /**
     * Refreshes comparator output and sends the new data to clients. Without a level, only the
     * save mark is kept.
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

    /**
     * Used for mode and address changes; unlike syncDisplay, it does not refresh comparator
     * output.
     */
    private void syncState() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Sends a neighbour update after busOutput changes, without a client update.
     */
    private void syncBusOutput() {
        setChanged();
        if (level != null) {
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    // Replaces the 4-bit group at nibbleIndex with the low 4 bits of nibble
    private static int setNibble(int packed, int nibbleIndex, int nibble) {
        // For example, with packed 0x41, index 1 and nibble 7, shift 4 clears bits 4 to 7 to give
        // 0x01, then ors in 0x70, giving 0x71.
        int shift = nibbleIndex * 4;
        return (packed & ~(0xF << shift)) | ((nibble & 0xF) << shift);
    }

    /**
     * Negative and too-large values both become '?'.
     */
    private static int sanitizeCodePoint(int value) {
        return Character.isValidCodePoint(value)
            ? value
            : '?';
    }

    /**
     * Zero gives a space, and so would any value outside 1..15.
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

    private static int signalFrom(Level level, BlockPos pos, Direction sideNormal) {
        // Reads the signal from the neighbour on sideNormal, clamped to 0..15.
        return redstoneValue(level.getSignal(pos.relative(sideNormal), sideNormal));
    }

    private static int redstoneValue(int value) {
        // Every input and loaded number passes through this, so later code can rely on the 0..15
        // range.
        return Math.max(0, Math.min(15, value));
    }
}
