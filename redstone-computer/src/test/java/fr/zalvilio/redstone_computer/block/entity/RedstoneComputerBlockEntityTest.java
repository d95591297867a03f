/*
 * Runs a redstone computer block entity in a TestWorld and checks what it shows on its faces and
 * what it keeps. The tests cover the BUS and READY/CLOCK ports, PRINT's reset, character and clock
 * sequence, and printing through a bus connector into display blocks. They also cover the program
 * length cap and a save and load round trip. JUnit builds a new test instance for each test
 * method, so each test starts from its own world.
 */
package fr.zalvilio.redstone_computer.block.entity;

import static fr.zalvilio.redstone_computer.TestWorld.ORIGIN;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.TestWorld;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueInput;

import org.junit.jupiter.api.Test;

class RedstoneComputerBlockEntityTest {
	private final TestWorld world = new TestWorld();

	@Test
	void busNamesReadWestAndWriteEast() {
		world.wire(ORIGIN.relative(Direction.WEST), 6);
		world.wire(ORIGIN.relative(Direction.NORTH), 4);
		// The expected outputs show that BUS read as a source takes the west wire (6) and BUS as a
		// target writes east, with west left at 0. CLOCK reads the north wire (4) and READY sends
		// it south.
		RedstoneComputerBlockEntity computer = world.run("OUT BUS, BUS\nOUT READY, CLOCK");
		assertEquals(6, computer.outputSignal(Direction.EAST));
		assertEquals(0, computer.outputSignal(Direction.WEST));
		assertEquals(4, computer.outputSignal(Direction.SOUTH));
	}

	@Test
	void printSendsResetThenEachCharacterWithAClock() {
		RedstoneComputerBlockEntity computer = world.run("PRINT hi");
		List<String> steps = new ArrayList<>();
		// Samples before each of 8 ticks, so the first entry is the state right after run. Each
		// entry is down/east/north.
		for (int tick = 0; tick < 8; tick++) {
			steps.add(computer.outputSignal(Direction.DOWN) + "/" + computer.outputSignal(Direction.EAST) + "/" + computer.outputSignal(Direction.NORTH));
			world.tick(1);
		}
		// Reset, idle, H (1) with clock, idle, I (12) with clock, idle, done, and done stays done.
		assertEquals(List.of("15/0/0", "0/0/0", "0/1/15", "0/0/0", "0/12/15", "0/0/0", "0/0/0", "0/0/0"), steps);
	}

	@Test
	void printThroughAScanningBusConnectorFillsTheDisplaysAtOnce() {
		BlockPos connector = ORIGIN.relative(Direction.EAST);
		world.place(connector, RedstoneComputerMod.BUS_CONNECTOR_BLOCK);
		world.sneakUse(connector);
		world.sneakUse(connector);
		List<DisplayMatrixBlockEntity> displays = new ArrayList<>();
		// Places three displays in a row east of the connector, one more than the two letters, so
		// the third is expected to stay a single space.
		for (int index = 1; index <= 3; index++) {
			displays.add(world.place(connector.relative(Direction.EAST, index), RedstoneComputerMod.DISPLAY_MATRIX_BLOCK));
		}
		RedstoneComputerBlockEntity computer = world.run("PRINT HI");
		assertEquals(List.of("H", "I", " "), displays.stream().map(DisplayMatrixBlockEntity::displayText).toList());
		assertEquals(2, computer.comparatorSignal());
		assertEquals(0, computer.outputSignal(Direction.DOWN));
	}

	@Test
	void setProgramKeepsAtMost4096Characters() {
		RedstoneComputerBlockEntity computer = world.place(ORIGIN, RedstoneComputerMod.REDSTONE_COMPUTER_BLOCK);
		// "HALT ;" plus 5000 x is 5006 characters; the test expects the stored text cut to 4096.
		computer.setProgram("HALT ;" + "x".repeat(5000));
		assertEquals(4096, computer.programText().length());
	}

	@Test
	void saveAndLoadKeepProgramRamAndItems() {
		RedstoneComputerBlockEntity computer = world.run("STORE 200, 77");
		computer.setItem(0, new ItemStack(Items.STONE, 12));
		// Saves only the block entity's own data, with no position or type, so a fresh entity
		// built from the same block state can load it.
		CompoundTag saved = computer.saveCustomOnly(world.level.registryAccess());

		RedstoneComputerBlockEntity loaded = new RedstoneComputerBlockEntity(ORIGIN, computer.getBlockState());
		// Discards load problems instead of reporting them, so a bad tag would show up only as a
		// failed assertion below.
		loaded.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, world.level.registryAccess(), saved));
		assertEquals("STORE 200, 77", loaded.programText());
		assertEquals(77, loaded.readRam(200));
		assertEquals(Items.STONE, loaded.getItem(0).getItem());
		assertEquals(12, loaded.inputItemCount());
	}
}
