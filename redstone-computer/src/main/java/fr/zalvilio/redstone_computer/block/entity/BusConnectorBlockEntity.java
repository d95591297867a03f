/*
 * Each server tick, this block entity reads a data value (clamped to 0–15), a clock line and a
 * reset line, and forwards data to neighbouring IO extenders and display matrices. The inputs come
 * from a computer block entity on its west side, or otherwise from plain redstone. serverTick does
 * edge detection and calls deliverValue, which dispatches by mode. In direct mode it writes to
 * adjacent blocks. In the addressed display mode, clocked values alternate between an address and
 * a value. In scan mode, each clocked value goes to the next display, round-robin, across a
 * network found by flood fill through displays and redstone wire. Mode, address phase, address and
 * scan index are saved, while edge-detection state is cleared on load.
 */
package fr.zalvilio.redstone_computer.block.entity;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.block.IoExtenderBlock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class BusConnectorBlockEntity extends BlockEntity {
    /**
     * cycleMode steps through these three values modulo 3, and loadAdditional folds saved modes
     * into the same 0..2 range, so both moduli depend on there being exactly three modes.
     */
    private static final int MODE_DIRECT = 0;
    private static final int MODE_DISPLAY_ADDR = 1;
    private static final int MODE_DISPLAY_SCAN = 2;
    /**
     * deliverAddressedDisplayProtocol only tests for VALUE, so both DIRECT and ADDRESS make the
     * next clocked value be taken as an address.
     */
    private static final int DISPLAY_PHASE_DIRECT = 0;
    private static final int DISPLAY_PHASE_ADDRESS = 1;
    private static final int DISPLAY_PHASE_VALUE = 2;
    private static final String MODE_KEY = "Mode";
    /**
     * loadAdditional consults this flag only when Mode is absent, choosing addressed mode if it is
     * true and direct mode otherwise.
     */
    private static final String ADDRESSED_DISPLAY_MODE_KEY = "AddressedDisplayMode";
    private static final String DISPLAY_PHASE_KEY = "DisplayPhase";
    private static final String DISPLAY_ADDRESS_KEY = "DisplayAddress";
    private static final String DISPLAY_SCAN_INDEX_KEY = "DisplayScanIndex";
    /**
     * This order is the depth-first visiting order of the flood fill, so it decides which index
     * each display gets in scan mode and in printDisplayText; a display east of the connector is
     * listed before one south of it.
     */
    private static final Direction[] DISPLAY_SCAN_DIRECTIONS = {
        Direction.EAST,
        Direction.SOUTH,
        Direction.WEST,
        Direction.NORTH,
        Direction.UP,
        Direction.DOWN
    };

    /**
     * These four fields are only reported by status and are not saved.
     */
    private int lastData;
    private int lastSentMask;
    private int lastExtenderCount;
    private int lastDisplayCount;
    private int displayPhase;
    private int displayAddress;
    private int displayScanIndex;
    /**
     * These fields hold the previous tick's inputs for edge detection. While initialized is false,
     * the next tick only primes them.
     */
    private int previousData;
    private int mode;
    private String lastSource = "redstone";
    private boolean previousClock;
    private boolean initialized;

    public BusConnectorBlockEntity(BlockPos pos, BlockState state) {
        super(RedstoneComputerMod.BUS_CONNECTOR_BLOCK_ENTITY, pos, state);
    }

    /**
     * On the first tick after construction or load, only data and clock are recorded, plus one
     * direct-mode send, so a clock that is already high is not taken as a rising edge.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BusConnectorBlockEntity connector) {
        BusInput inputs = readBusInput(level, pos);
        int data = inputs.data();
        boolean clock = inputs.clock();
        boolean reset = inputs.reset();

        connector.lastSource = inputs.source();
        connector.lastData = data;

        if (!connector.initialized) {
            connector.previousData = data;
            connector.previousClock = clock;
            connector.initialized = true;
            if (connector.mode == MODE_DIRECT) {
                connector.deliverValue(data);
            }
            return;
        }

        // Reset wins over data and clock. In direct mode it pushes 0 to neighbours; in display
        // modes it only clears counters and rewinds phase and scan index, leaving displays
        // untouched. Setting previousData to 0 means any nonzero data is sent on the next
        // direct-mode tick.
        if (reset) {
            connector.displayPhase = connector.mode == MODE_DISPLAY_ADDR
                ? DISPLAY_PHASE_ADDRESS
                : DISPLAY_PHASE_DIRECT;
            connector.displayScanIndex = 0;
            if (connector.mode != MODE_DISPLAY_ADDR && connector.mode != MODE_DISPLAY_SCAN) {
                connector.deliverValue(0);
            } else {
                connector.lastSentMask = 0;
                connector.lastExtenderCount = 0;
                connector.lastDisplayCount = 0;
                connector.setChanged();
            }
            connector.previousData = 0;
            connector.previousClock = clock;
            return;
        }

        // Both display modes deliver only on a rising clock edge (high now, low last tick), so
        // data changes alone are ignored. Direct mode also sends on any data change, e.g. data
        // going from 3 to 5 with the clock low sends 5.
        if (connector.mode == MODE_DISPLAY_ADDR) {
            if (clock && !connector.previousClock) {
                connector.deliverValue(data);
            }
        } else if (connector.mode == MODE_DISPLAY_SCAN) {
            if (clock && !connector.previousClock) {
                connector.deliverValue(data);
            }
        } else if (data != connector.previousData || (clock && !connector.previousClock)) {
            connector.deliverValue(data);
        }

        connector.previousData = data;
        connector.previousClock = clock;
    }

    /**
     * Each call re-walks the display network through wiredDisplayCount.
     */
    public String status() {
        return "Bus Connector: " + modeName()
            + ", source " + lastSource
            + ", data " + lastData
            + ", sent " + lastSentMask
            + " to " + lastExtenderCount + " extender(s)"
            + ", " + lastDisplayCount + " display(s)"
            + ", wired " + wiredDisplayCount() + " display(s)"
            + ", display phase " + displayPhase
            + ", scan " + displayScanIndex;
    }

    /**
     * The order is DIRECT, DISPLAY_ADDR, DISPLAY_SCAN, then back to DIRECT. The phase and index
     * are reset so the new mode starts by expecting an address or at the first display.
     */
    public String cycleMode() {
        mode = (mode + 1) % 3;
        displayPhase = mode == MODE_DISPLAY_ADDR ? DISPLAY_PHASE_ADDRESS : DISPLAY_PHASE_DIRECT;
        displayScanIndex = 0;
        setChanged();
        return "Bus Connector: " + modeName() + " mode";
    }

    public boolean isDisplayScanMode() {
        return mode == MODE_DISPLAY_SCAN;
    }

    /**
     * This advances the scan index like a scan-mode write, whatever the current mode is.
     */
    public String debugWriteNextDisplay() {
        deliverScannedDebugBang();
        setChanged();
        return status() + " debug !";
    }

    /**
     * Character i goes to display i in flood-fill order, and displays past the end of the text get
     * 0. With "AB" and three displays, two character values and a 0 are written, and 2 is
     * returned. lastSentMask ends as the last value written.
     */
    public int printDisplayText(String text) {
        List<DisplayMatrixBlockEntity> displays = collectDisplayNetwork();
        if (displays.isEmpty()) {
            lastDisplayCount = 0;
            lastSentMask = 0;
            setChanged();
            return 0;
        }

        String printable = text == null ? "" : text;
        for (int index = 0; index < displays.size(); index++) {
            int value = index < printable.length()
                ? DisplayMatrixBlockEntity.presetValueForCharacter(printable.charAt(index))
                : 0;
            displays.get(index).acceptConnectorBusValue(value);
            lastSentMask = value;
        }
        lastDisplayCount = Math.min(printable.length(), displays.size());
        displayScanIndex = 0;
        setChanged();
        return lastDisplayCount;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(MODE_KEY, mode);
        output.putBoolean(ADDRESSED_DISPLAY_MODE_KEY, mode == MODE_DISPLAY_ADDR);
        output.putInt(DISPLAY_PHASE_KEY, displayPhase);
        output.putInt(DISPLAY_ADDRESS_KEY, displayAddress);
        output.putInt(DISPLAY_SCAN_INDEX_KEY, displayScanIndex);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // floorMod keeps any saved mode in 0..2, e.g. -1 becomes 2 (scan).
        mode = Math.floorMod(
            input.getIntOr(MODE_KEY, input.getBooleanOr(ADDRESSED_DISPLAY_MODE_KEY, false) ? MODE_DISPLAY_ADDR : MODE_DIRECT),
            3
        );
        displayPhase = Math.floorMod(input.getIntOr(DISPLAY_PHASE_KEY, mode == MODE_DISPLAY_ADDR ? DISPLAY_PHASE_ADDRESS : DISPLAY_PHASE_DIRECT), 3);
        displayAddress = redstoneValue(input.getIntOr(DISPLAY_ADDRESS_KEY, 0));
        displayScanIndex = Math.max(0, input.getIntOr(DISPLAY_SCAN_INDEX_KEY, 0));
        // With edge state cleared and initialized false, the first tick after loading re-primes
        // instead of comparing against stale inputs.
        previousData = 0;
        previousClock = false;
        initialized = false;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client sync carries only the custom data written by saveAdditional.
        return saveCustomOnly(registries);
    }

    /**
     * The value is clamped and the counters are cleared before dispatching by mode; with no level,
     * only the mask is recorded.
     */
    private void deliverValue(int data) {
        lastSentMask = redstoneValue(data);
        lastExtenderCount = 0;
        lastDisplayCount = 0;
        if (level == null) {
            setChanged();
            return;
        }

        if (mode == MODE_DISPLAY_ADDR) {
            deliverAddressedDisplayProtocol(lastSentMask);
            setChanged();
            return;
        }

        if (mode == MODE_DISPLAY_SCAN) {
            deliverScannedDisplayValue(lastSentMask);
            setChanged();
            return;
        }

        // In direct mode, all six neighbours are checked. An extender is written only when its
        // INPUT_MODE property is false, and adjacent displays get the value directly without a
        // network walk.
        for (Direction direction : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(direction)) instanceof IoExtenderBlockEntity extender
                && !extender.getBlockState().getValue(IoExtenderBlock.INPUT_MODE)) {
                extender.writeOutputMask(lastSentMask);
                lastExtenderCount++;
            }

            if (level.getBlockEntity(worldPosition.relative(direction)) instanceof DisplayMatrixBlockEntity display) {
                deliverDirectDisplayValue(display, lastSentMask);
            }
        }
        setChanged();
    }

    /**
     * This is a two-step protocol: the first clocked value is latched as the address, the next one
     * is sent to that address, and the phase returns to ADDRESS. Data 4 and then 9 on successive
     * rising edges writes 9 to address 4.
     */
    private void deliverAddressedDisplayProtocol(int data) {
        if (displayPhase != DISPLAY_PHASE_VALUE) {
            displayAddress = data;
            displayPhase = DISPLAY_PHASE_VALUE;
            return;
        }

        deliverAddressedDisplayValue(displayAddress, data);
        displayPhase = DISPLAY_PHASE_ADDRESS;
    }

    private void deliverDirectDisplayValue(DisplayMatrixBlockEntity display, int data) {
        display.acceptConnectorBusValue(data);
        lastDisplayCount++;
    }

    /**
     * One visited set is passed to every display's acceptConnectorAddressedValue call, and the
     * counts they return are summed into lastDisplayCount.
     */
    private void deliverAddressedDisplayValue(int address, int data) {
        if (level == null) {
            return;
        }

        Set<BlockPos> visitedDisplays = new HashSet<>();
        for (DisplayMatrixBlockEntity display : collectDisplayNetwork()) {
            lastDisplayCount += display.acceptConnectorAddressedValue(address, data, visitedDisplays);
        }
    }

    /**
     * With an empty network nothing is written, and lastDisplayCount stays at the 0 set by
     * deliverValue.
     */
    private void deliverScannedDisplayValue(int data) {
        List<DisplayMatrixBlockEntity> displays = collectDisplayNetwork();
        if (displays.isEmpty()) {
            return;
        }

        // floorMod copes with a network that shrank since the index was stored: index 5 with 3
        // displays writes display 2, and the index becomes 0.
        int activeIndex = Math.floorMod(displayScanIndex, displays.size());
        displays.get(activeIndex).acceptConnectorBusValue(data);
        displayScanIndex = (activeIndex + 1) % displays.size();
        lastDisplayCount = 1;
    }

    /**
     * Display selection and index advance are the same as in deliverScannedDisplayValue, but the
     * display gets a debug bang instead of a value.
     */
    private void deliverScannedDebugBang() {
        List<DisplayMatrixBlockEntity> displays = collectDisplayNetwork();
        if (displays.isEmpty()) {
            lastDisplayCount = 0;
            return;
        }

        int activeIndex = Math.floorMod(displayScanIndex, displays.size());
        displays.get(activeIndex).acceptConnectorDebugBang();
        displayScanIndex = (activeIndex + 1) % displays.size();
        lastSentMask = 0;
        lastDisplayCount = 1;
    }

    /**
     * The walk starts from the six neighbours. The connector's own position is neither a display
     * nor wire, so the walk never passes through it.
     */
    private List<DisplayMatrixBlockEntity> collectDisplayNetwork() {
        List<DisplayMatrixBlockEntity> displays = new ArrayList<>();
        if (level == null) {
            return displays;
        }

        Set<BlockPos> visited = new HashSet<>();
        for (Direction direction : DISPLAY_SCAN_DIRECTIONS) {
            collectDisplayNetwork(worldPosition.relative(direction), visited, displays);
        }
        return displays;
    }

    /**
     * Only displays and redstone wire extend the walk. Because visited.add returns false for
     * repeated positions, each position is examined once, which ends loops. Recursion depth grows
     * with the size of the connected network.
     */
    private void collectDisplayNetwork(BlockPos pos, Set<BlockPos> visited, List<DisplayMatrixBlockEntity> displays) {
        if (level == null || !visited.add(pos)) {
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof DisplayMatrixBlockEntity display) {
            displays.add(display);
            for (Direction next : DISPLAY_SCAN_DIRECTIONS) {
                collectDisplayNetwork(pos.relative(next), visited, displays);
            }
        } else if (level.getBlockState(pos).is(Blocks.REDSTONE_WIRE)) {
            for (Direction next : DISPLAY_SCAN_DIRECTIONS) {
                collectDisplayNetwork(pos.relative(next), visited, displays);
            }
        }
    }

    private int wiredDisplayCount() {
        return collectDisplayNetwork().size();
    }

    private String modeName() {
        return switch (mode) {
            case MODE_DISPLAY_ADDR -> "DISPLAY_ADDR";
            case MODE_DISPLAY_SCAN -> "DISPLAY_SCAN";
            default -> "DIRECT";
        };
    }

    /**
     * The signal is read at the neighbour in the given direction and clamped to 0..15.
     */
    private static int signalFrom(Level level, BlockPos pos, Direction direction) {
        return redstoneValue(level.getSignal(pos.relative(direction), direction));
    }
    private record BusInput(int data, boolean clock, boolean reset, String source) {}

    /**
     * For example, 20 becomes 15 and -3 becomes 0.
     */
    private static int redstoneValue(int signal) {
        return Math.max(0, Math.min(15, signal));
    }

    /**
     * A computer to the west takes precedence: its east, north and down outputs become data, clock
     * and reset. Otherwise the west, north and down redstone signals are used. Clock and reset
     * count as on for any signal above 0.
     */
    private static BusInput readBusInput(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos.relative(Direction.WEST)) instanceof RedstoneComputerBlockEntity computer) {
            return new BusInput(
                redstoneValue(computer.outputSignal(Direction.EAST)),
                computer.outputSignal(Direction.NORTH) > 0,
                computer.outputSignal(Direction.DOWN) > 0,
                "brain"
            );
        }

        return new BusInput(
            signalFrom(level, pos, Direction.WEST),
            signalFrom(level, pos, Direction.NORTH) > 0,
            signalFrom(level, pos, Direction.DOWN) > 0,
            "redstone"
        );
    }
}
