/*
 * Runs a compiled RedstoneProgram once per server tick and serves as that program's Host, mapping
 * port names to block faces, RAM, the comparator level and a two-slot inventory. serverTick
 * samples the redstone level from all six neighbours, clears every output and the comparator, and
 * lets the program rewrite them through writeOutput and writeComparator. It then notifies
 * neighbours only for what changed. One class serves both the computer and the controller block,
 * and the current block state picks RAM size, instruction budget and default program. Program
 * text, RAM and items persist as tag data, and the same data is sent to clients.
 */
package fr.zalvilio.redstone_computer.block.entity;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.vm.RedstoneProgram;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class RedstoneComputerBlockEntity extends BlockEntity implements WorldlyContainer, RedstoneProgram.Host {
    private static final String PROGRAM_KEY = "Program";
    private static final String RAM_KEY = "Ram";
    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;
    /**
     * Hoppers and other automation see both slots from below (so they can extract from the output
     * slot there) and only the input slot from every other face.
     */
    private static final int[] INPUT_SLOTS = new int[]{INPUT_SLOT};
    private static final int[] OUTPUT_SLOTS = new int[]{OUTPUT_SLOT};
    private static final int[] ALL_SLOTS = new int[]{INPUT_SLOT, OUTPUT_SLOT};
    /**
     * isController chooses between each pair of sizes and budgets from the current block state.
     */
    private static final int COMPUTER_RAM_SIZE = 256;
    private static final int CONTROLLER_RAM_SIZE = 1024;
    private static final int COMPUTER_CPU_BUDGET = 96;
    private static final int CONTROLLER_CPU_BUDGET = 256;
    /**
     * Per-call cap for pushItems and routeItems, applied before stack-space limits.
     */
    private static final int MAX_ITEM_MOVE = 64;
    private static final String DEFAULT_PROGRAM = """
        ; Gate analogique: NORTH + WEST -> EAST
        ; Le comparateur lit le nombre d'items dans l'entree.
        LD A, NORTH
        MIN A, WEST
        OUT EAST, A
        COMPARE ITEMS
        HALT
        """;
    private static final String DEFAULT_CONTROLLER_PROGRAM = """
        ; Controleur: WEST data -> EAST, NORTH clock -> SOUTH ready
        LD A, BUS_IN
        LD B, CLOCK
        OUT BUS_OUT, A
        BOOL B
        OUT READY, B
        COMPARE A
        HALT
        """;

    /**
     * Slot 0 is the input slot and slot 1 the output slot; the list always holds exactly these
     * two.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(2, ItemStack.EMPTY);
    /**
     * Always allocated at the controller size; a plain computer addresses only the first 256 cells
     * through ramAddress, and only those are saved.
     */
    private final int[] ram = new int[CONTROLLER_RAM_SIZE];
    /**
     * Indexed by Direction.ordinal; both arrays hold levels already clamped to 0..15.
     */
    private final int[] inputSignals = new int[Direction.values().length];
    private final int[] outputSignals = new int[Direction.values().length];
    private String programText = DEFAULT_PROGRAM;
    /**
     * Compiled with the computer default at construction; the constructor recompiles when the
     * state is the controller block.
     */
    private RedstoneProgram program = RedstoneProgram.compile(DEFAULT_PROGRAM);
    private String lastStatus = program.status();
    private int comparatorSignal;
    /**
     * Print sequence state: printLine -1 with empty printText means no print is in progress.
     */
    private int printLine = -1;
    private String printText = "";
    private int printStep;
    private boolean printDone;
    private boolean powered;

    public RedstoneComputerBlockEntity(BlockPos pos, BlockState state) {
        super(RedstoneComputerMod.REDSTONE_COMPUTER_BLOCK_ENTITY, pos, state);
        if (state.is(RedstoneComputerMod.REDSTONE_CONTROLLER_BLOCK)) {
            programText = DEFAULT_CONTROLLER_PROGRAM;
            program = RedstoneProgram.compile(programText);
            lastStatus = program.status();
        }
    }

    /**
     * Order matters: inputs are sampled first so the program and the power check see this tick's
     * levels, and outputs are zeroed before the program runs so anything it does not write this
     * tick drops to 0.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, RedstoneComputerBlockEntity entity) {
        entity.sampleInputs(level, pos);

        // Snapshot taken before clearing so the change check and syncRedstone can compare against
        // last tick.
        int[] previousOutputs = Arrays.copyOf(entity.outputSignals, entity.outputSignals.length);
        int previousComparator = entity.comparatorSignal;
        boolean wasPowered = entity.powered;
        // Any face carrying a signal above 0 powers the block; no face is reserved for power.
        entity.powered = entity.maxInputSignal() > 0;
        Arrays.fill(entity.outputSignals, 0);
        entity.comparatorSignal = 0;

        if (!entity.powered) {
            // Without power the program does not tick, and the print sequence is dropped so it
            // restarts from step 0 once power returns.
            entity.lastStatus = "Veille: aucun signal d'alimentation.";
            entity.resetPrintState();
        } else {
            entity.lastStatus = entity.program.tick(entity);
        }

        // A power change alone also lands here; syncRedstone then only marks the entity changed,
        // because neither neighbour update fires when outputs and comparator are unchanged.
        if (wasPowered != entity.powered || previousComparator != entity.comparatorSignal || !Arrays.equals(previousOutputs, entity.outputSignals)) {
            entity.syncRedstone(previousOutputs, previousComparator);
        }
    }

    public String programText() {
        return programText;
    }

    public String status() {
        return lastStatus;
    }

    public boolean isPowered() {
        return powered;
    }

    public int comparatorSignal() {
        return comparatorSignal;
    }

    public int outputSignal(Direction direction) {
        return outputSignals[direction.ordinal()];
    }

    public int inputSignal(Direction direction) {
        return inputSignals[direction.ordinal()];
    }

    public int inputItemCount() {
        return items.get(INPUT_SLOT).isEmpty() ? 0 : items.get(INPUT_SLOT).getCount();
    }

    public int outputItemCount() {
        return items.get(OUTPUT_SLOT).isEmpty() ? 0 : items.get(OUTPUT_SLOT).getCount();
    }

    /**
     * Returns copies, so callers cannot alter the live signal arrays.
     */
    public int[] inputSnapshot() {
        return Arrays.copyOf(inputSignals, inputSignals.length);
    }

    public int[] outputSnapshot() {
        return Arrays.copyOf(outputSignals, outputSignals.length);
    }

    /**
     * RAM and items are left as they are; only the program, status and print state are replaced,
     * and the block is resent so clients see the new text.
     */
    public void setProgram(String text) {
        programText = limitProgram(text);
        program = RedstoneProgram.compile(programText);
        lastStatus = program.status();
        resetPrintState();
        syncBlock();
    }

    /**
     * Writes program, RAM and items into the stack's block entity data under the computer block
     * entity type, which is also the type this class registers with for the controller.
     */
    public void saveToItem(ItemStack stack, HolderLookup.Provider levelRegistryAccess) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, levelRegistryAccess);
        this.saveCustomOnly(output);
        BlockItem.setBlockEntityData(stack, RedstoneComputerMod.REDSTONE_COMPUTER_BLOCK_ENTITY, output);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString(PROGRAM_KEY, programText);
        // Only the active RAM range is saved, for example 256 values for a computer and 1024 for a
        // controller.
        output.putIntArray(RAM_KEY, Arrays.copyOf(ram, ramSize()));
        ContainerHelper.saveAllItems(output, items);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key falls back to the default for the current variant, and the text is
        // truncated like text from setProgram.
        programText = limitProgram(input.getStringOr(PROGRAM_KEY, defaultProgram()));
        program = RedstoneProgram.compile(programText);
        lastStatus = program.status();
        resetPrintState();
        // Clearing first means a saved array shorter than RAM leaves the rest at 0; a longer one
        // is cut to the 1024-cell buffer.
        Arrays.fill(ram, 0);
        int[] saved = input.getIntArray(RAM_KEY).orElse(new int[0]);
        System.arraycopy(saved, 0, ram, 0, Math.min(saved.length, ram.length));
        ContainerHelper.loadAllItems(input, items);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider levelRegistryAccess) {
        // The client receives the same custom data as a save: program text, RAM and items.
        return this.saveCustomOnly(levelRegistryAccess);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = ContainerHelper.removeItem(items, slot, amount);
        if (!removed.isEmpty()) {
            setChanged();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // The stack is stored before clamping, so the stored object is the one whose count gets
        // reduced.
        if (!stack.isEmpty() && stack.getCount() > this.getMaxStackSize()) {
            stack.setCount(this.getMaxStackSize());
        }
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == INPUT_SLOT;
    }

    @Override
    public void clearContent() {
        items.clear();
        setChanged();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? ALL_SLOTS : INPUT_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return slot == INPUT_SLOT;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return slot == OUTPUT_SLOT;
    }

    /**
     * Input names are tried first, so shared names such as BUS, DATA, CLOCK, MODE and RST read
     * input faces; EAST reads the east input, while OUT_EAST or READY fall through to the current
     * output level of that face.
     */
    @Override
    public int readPort(String port) {
        String normalized = normalize(port);
        Direction inputDirection = parseInputFace(normalized);
        if (inputDirection != null) {
            return inputSignal(inputDirection);
        }
        return switch (normalized) {
            case "POWER", "PWR" -> maxInputSignal();
            case "ITEMS", "INPUT", "INPUT_ITEMS", "IN_ITEMS" -> inputItemCount();
            case "OUTPUT", "OUTPUT_ITEMS", "OUT_ITEMS" -> outputItemCount();
            default -> {
                Direction outputDirection = parseOutputFace(normalized);
                if (outputDirection != null) {
                    yield outputSignal(outputDirection);
                }
                // Any name that matches neither faces nor the item and power aliases aborts with
                // an exception.
                throw new IllegalArgumentException("Port inconnu: " + port);
            }
        };
    }

    @Override
    public int readRam(int address) {
        // Addresses wrap with floorMod, so -1 reads cell 255 on a computer and 1023 on a
        // controller; values are 8-bit.
        return ram[ramAddress(address)] & 255;
    }

    @Override
    public void writeRam(int address, int value) {
        // Marks the entity changed so RAM writes are saved.
        ram[ramAddress(address)] = value & 255;
        setChanged();
    }

    @Override
    public int instructionBudget() {
        return isController() ? CONTROLLER_CPU_BUDGET : COMPUTER_CPU_BUDGET;
    }

    @Override
    public void writeOutput(String face, int value) {
        Direction direction = parseOutputFace(normalize(face));
        if (direction == null) {
            throw new IllegalArgumentException("Face de sortie inconnue: " + face);
        }
        outputSignals[direction.ordinal()] = redstoneValue(value);
    }

    /**
     * Returns true once the text is fully sent and false while it is still in progress, so the
     * program must call it again each tick with the same line and text.
     */
    @Override
    public boolean printText(int line, String text) {
        String message = normalizePrintText(text);
        // Every character is checked first, so an unsupported one fails before any output.
        for (int index = 0; index < message.length(); index++) {
            DisplayMatrixBlockEntity.presetValueForCharacter(message.charAt(index));
        }
        if (level != null) {
            // If the block to the east is a bus connector in display scan mode, the whole text is
            // handed to it in one call, its result goes to the comparator clamped to 0..15, and
            // the stepped sequence is skipped.
            BlockPos adjacent = worldPosition.relative(Direction.EAST);
            if (level.getBlockEntity(adjacent) instanceof BusConnectorBlockEntity connector && connector.isDisplayScanMode()) {
                comparatorSignal = redstoneValue(connector.printDisplayText(message));
                resetPrintState();
                return true;
            }
        }
        // The program line and the text together identify one print; repeating the same pair keeps
        // the sequence going, and any change restarts it at step 0. An empty message finishes at
        // once.
        if (printLine != line || !printText.equals(message)) {
            printLine = line;
            printText = message;
            printStep = 0;
            printDone = message.isEmpty();
        }
        if (printDone) {
            return true;
        }

        // Step 0 drives RESET at 15 for one tick; odd steps write nothing, so with outputs cleared
        // each tick they become low ticks between characters.
        if (printStep == 0) {
            writeOutput("RESET", 15);
            printStep++;
            return false;
        }
        if ((printStep & 1) == 1) {
            printStep++;
            return false;
        }

        // Even steps from 2 send one character each; for "AB", tick 0 resets, tick 2 sends A with
        // CLOCK, tick 4 sends B, and at tick 6 the index (6-2)/2 = 2 reaches the length, so
        // printing ends.
        int characterIndex = (printStep - 2) / 2;
        if (characterIndex >= printText.length()) {
            printDone = true;
            return true;
        }

        // The character's preset value passes through the same 0..15 clamp as every output.
        writeOutput("BUS_OUT", DisplayMatrixBlockEntity.presetValueForCharacter(printText.charAt(characterIndex)));
        writeOutput("CLOCK", 15);
        printStep++;
        return false;
    }

    @Override
    public int readComparator() {
        return comparatorSignal;
    }

    @Override
    public void writeComparator(int value) {
        // Clamped to 0..15 like face outputs; serverTick zeroes it each tick before the program
        // runs.
        comparatorSignal = redstoneValue(value);
    }

    @Override
    public boolean inputMatches(String itemId) {
        ItemStack input = items.get(INPUT_SLOT);
        if (input.isEmpty()) {
            return false;
        }
        Identifier wanted = itemIdentifier(itemId);
        return wanted != null && BuiltInRegistries.ITEM.getKey(input.getItem()).equals(wanted);
    }

    @Override
    public int countInput(String itemId) {
        ItemStack input = items.get(INPUT_SLOT);
        if (input.isEmpty()) {
            return 0;
        }
        // A null or blank id counts the input stack whatever the item is.
        if (itemId == null || itemId.isBlank()) {
            return input.getCount();
        }
        return inputMatches(itemId) ? input.getCount() : 0;
    }

    @Override
    public int pushItems(int requestedAmount) {
        ItemStack input = items.get(INPUT_SLOT);
        if (input.isEmpty() || requestedAmount <= 0) {
            return 0;
        }
        ItemStack output = items.get(OUTPUT_SLOT);
        if (!output.isEmpty() && !ItemStack.isSameItemSameComponents(input, output)) {
            return 0;
        }

        // Space is measured against the item's default maximum stack size.
        int maxStack = input.getItem().getDefaultMaxStackSize();
        int spaceInOutput = output.isEmpty() ? maxStack : Math.max(0, maxStack - output.getCount());
        int amount = Math.min(Math.min(requestedAmount, MAX_ITEM_MOVE), Math.min(input.getCount(), spaceInOutput));
        if (amount <= 0) {
            return 0;
        }

        if (output.isEmpty()) {
            // An empty output receives a new copy, since the empty stack constant must not be
            // grown.
            items.set(OUTPUT_SLOT, input.copyWithCount(amount));
        } else {
            output.grow(amount);
        }
        input.shrink(amount);
        if (input.getCount() <= 0) {
            items.set(INPUT_SLOT, ItemStack.EMPTY);
        }
        setChanged();
        return amount;
    }

    @Override
    public int routeItems(String face, int requestedAmount) {
        Direction direction = parseOutputFace(normalize(face));
        if (direction == null) {
            throw new IllegalArgumentException("Face de route inconnue: " + face);
        }
        if (level == null) {
            return 0;
        }
        ItemStack input = items.get(INPUT_SLOT);
        if (input.isEmpty() || requestedAmount <= 0) {
            return 0;
        }

        var target = HopperBlockEntity.getContainerAt(level, worldPosition.relative(direction));
        if (target == null) {
            return 0;
        }

        int amount = Math.min(Math.min(requestedAmount, MAX_ITEM_MOVE), input.getCount());
        ItemStack toMove = input.copyWithCount(amount);
        // The target is filled from its side facing this block; items it cannot take stay in the
        // input slot, and only the moved count is removed.
        ItemStack remaining = HopperBlockEntity.addItem(this, target, toMove, direction.getOpposite());
        int moved = amount - remaining.getCount();
        if (moved <= 0) {
            return 0;
        }

        input.shrink(moved);
        if (input.getCount() <= 0) {
            items.set(INPUT_SLOT, ItemStack.EMPTY);
        }
        target.setChanged();
        setChanged();
        return moved;
    }

    @Override
    public void resetOutputs() {
        Arrays.fill(outputSignals, 0);
        comparatorSignal = 0;
    }

    private void sampleInputs(Level level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            // Reads the level the neighbour emits toward this block and clamps it to 0..15.
            int signal = level.getSignal(pos.relative(direction), direction);
            inputSignals[direction.ordinal()] = redstoneValue(signal);
        }
    }

    private int maxInputSignal() {
        int max = 0;
        for (int signal : inputSignals) {
            max = Math.max(max, signal);
        }
        return max;
    }

    private boolean isController() {
        return this.getBlockState().is(RedstoneComputerMod.REDSTONE_CONTROLLER_BLOCK);
    }

    private String defaultProgram() {
        return isController() ? DEFAULT_CONTROLLER_PROGRAM : DEFAULT_PROGRAM;
    }

    private int ramSize() {
        return isController() ? CONTROLLER_RAM_SIZE : COMPUTER_RAM_SIZE;
    }

    private int ramAddress(int address) {
        return Math.floorMod(address, ramSize());
    }

    /**
     * setChanged runs even without a level; face outputs trigger a full neighbour update, while a
     * comparator change only updates comparator-style readers.
     */
    private void syncRedstone(int[] previousOutputs, int previousComparator) {
        setChanged();
        if (level == null) {
            return;
        }
        Block block = this.getBlockState().getBlock();
        boolean outputChanged = false;
        for (Direction direction : Direction.values()) {
            if (previousOutputs[direction.ordinal()] != outputSignals[direction.ordinal()]) {
                outputChanged = true;
                break;
            }
        }
        if (outputChanged) {
            level.updateNeighborsAt(worldPosition, block);
        }
        if (previousComparator != comparatorSignal) {
            level.updateNeighbourForOutputSignal(worldPosition, block);
        }
    }

    private void syncBlock() {
        setChanged();
        if (level != null) {
            // UPDATE_CLIENTS makes the level send getUpdatePacket to clients, carrying the new
            // program text.
            level.sendBlockUpdated(worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * After this the next printText call starts a new sequence at step 0.
     */
    private void resetPrintState() {
        printLine = -1;
        printText = "";
        printStep = 0;
        printDone = false;
    }

    /**
     * Null becomes an empty program, and longer text is truncated to
     * RedstoneProgram.MAX_PROGRAM_CHARS.
     */
    private static String limitProgram(String text) {
        String safe = text == null ? "" : text;
        if (safe.length() > RedstoneProgram.MAX_PROGRAM_CHARS) {
            return safe.substring(0, RedstoneProgram.MAX_PROGRAM_CHARS);
        }
        return safe;
    }

    private static int redstoneValue(int value) {
        return Math.max(0, Math.min(15, value));
    }

    private static String normalizePrintText(String text) {
        // Trimmed and upper-cased, so " hi" is printed as "HI".
        return text == null ? "" : text.strip().toUpperCase(Locale.ROOT);
    }

    /**
     * An OUT_ or O_ prefix is dropped before lookup, bus names win over plain faces, and parseFace
     * then also accepts IN_ or INPUT_ prefixes; for example O_N gives NORTH and OUT_DATA gives
     * EAST.
     */
    private static Direction parseOutputFace(String face) {
        String normalized = face;
        if (normalized.startsWith("OUT_")) {
            normalized = normalized.substring(4);
        } else if (normalized.startsWith("O_")) {
            normalized = normalized.substring(2);
        }
        Direction busFace = parseBusOutputFace(normalized);
        return busFace != null ? busFace : parseFace(normalized);
    }

    /**
     * No prefix is removed before the bus lookup; parseFace strips IN_ or INPUT_, so IN_WEST gives
     * WEST.
     */
    private static Direction parseInputFace(String face) {
        Direction busFace = parseBusInputFace(face);
        return busFace != null ? busFace : parseFace(face);
    }

    private static Direction parseFace(String face) {
        String normalized = face;
        if (normalized.startsWith("IN_")) {
            normalized = normalized.substring(3);
        } else if (normalized.startsWith("INPUT_")) {
            normalized = normalized.substring(6);
        }
        // Returns null for anything else, which callers turn into an exception or a fall-through.
        return switch (normalized) {
            case "N", "NORTH" -> Direction.NORTH;
            case "S", "SOUTH" -> Direction.SOUTH;
            case "E", "EAST" -> Direction.EAST;
            case "W", "WEST" -> Direction.WEST;
            case "U", "UP", "TOP" -> Direction.UP;
            case "D", "DOWN", "BOTTOM" -> Direction.DOWN;
            default -> null;
        };
    }

    /**
     * Bus inputs: data on WEST, clock on NORTH, mode on UP and reset on DOWN.
     */
    private static Direction parseBusInputFace(String face) {
        return switch (face) {
            case "BUS", "BUS_IN", "DATA", "DATA_IN", "IN_DATA", "RX" -> Direction.WEST;
            case "CLOCK", "CLK", "CLOCK_IN", "CLK_IN" -> Direction.NORTH;
            case "MODE", "MODE_IN" -> Direction.UP;
            case "RST", "RESET_IN", "RST_IN" -> Direction.DOWN;
            default -> null;
        };
    }

    /**
     * Bus outputs: data on EAST, ready, ack and error on SOUTH, clock on NORTH, mode on UP and
     * reset on DOWN.
     */
    private static Direction parseBusOutputFace(String face) {
        return switch (face) {
            case "BUS", "BUS_OUT", "DATA", "DATA_OUT", "OUT_DATA", "TX" -> Direction.EAST;
            case "READY", "READY_OUT", "ACK", "ACK_OUT", "ERROR", "ERR" -> Direction.SOUTH;
            case "CLOCK", "CLK", "CLOCK_OUT", "CLK_OUT" -> Direction.NORTH;
            case "MODE", "MODE_OUT" -> Direction.UP;
            case "RST", "RESET", "RESET_OUT", "RST_OUT" -> Direction.DOWN;
            default -> null;
        };
    }

    /**
     * Returns null for blank input or an id that Identifier.tryParse rejects.
     */
    private static Identifier itemIdentifier(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        String id = value.trim().toLowerCase(Locale.ROOT);
        return Identifier.tryParse(id.contains(":") ? id : "minecraft:" + id);
    }

    /**
     * Null becomes an empty string, which matches no face or port name.
     */
    private static String normalize(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
    }
}
