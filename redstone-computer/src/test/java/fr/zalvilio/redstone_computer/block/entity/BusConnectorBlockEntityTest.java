/*
 * Tests the bus connector's three modes, its reset and its saved mode. In DIRECT mode the west
 * data is sent each tick to the output extenders and displays around it, and the down input clears
 * them. In DISPLAY_ADDR mode one rising clock edge takes an address and the next takes a value. In
 * DISPLAY_SCAN mode each edge writes the next display east, wrapping back to the first. Sneak-use
 * steps the mode, and the mode survives a save and load.
 */
package fr.zalvilio.redstone_computer.block.entity;

import static fr.zalvilio.redstone_computer.TestWorld.ORIGIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.TestWorld;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.Direction;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;

import org.junit.jupiter.api.Test;

class BusConnectorBlockEntityTest {
	private final TestWorld world = new TestWorld();
	/**
	 * Field initializers run in order, so the world exists before the connector is placed at
	 * ORIGIN for every test.
	 */
	private final BusConnectorBlockEntity connector = world.place(ORIGIN, RedstoneComputerMod.BUS_CONNECTOR_BLOCK);

	private void data(int value) {
		world.wire(ORIGIN.relative(Direction.WEST), value);
	}

	private void clock(boolean high) {
		// Each clock change is followed by one tick, so a low call then a high call makes one
		// rising edge.
		world.wire(ORIGIN.relative(Direction.NORTH), high ? 15 : 0);
		world.tick(1);
	}

	private List<String> displays(int count) {
		return IntStream.rangeClosed(1, count)
				.mapToObj(index -> ((DisplayMatrixBlockEntity) world.level.getBlockEntity(ORIGIN.relative(Direction.EAST, index))).displayText())
				.toList();
	}

	/**
	 * Displays start one block east and go on in a row, matching the indices read back by
	 * displays.
	 */
	private void placeDisplays(int count) {
		for (int index = 1; index <= count; index++) {
			world.place(ORIGIN.relative(Direction.EAST, index), RedstoneComputerMod.DISPLAY_MATRIX_BLOCK);
		}
	}

	@Test
	void directModeDeliversToOutputExtendersAndDisplaysAndResets() {
		IoExtenderBlockEntity extender = world.place(ORIGIN.relative(Direction.EAST), RedstoneComputerMod.IO_EXTENDER_BLOCK);
		// The south extender is put into input mode by the use below, and it receives nothing.
		IoExtenderBlockEntity inputExtender = world.place(ORIGIN.relative(Direction.SOUTH), RedstoneComputerMod.IO_EXTENDER_BLOCK);
		world.use(ORIGIN.relative(Direction.SOUTH));
		DisplayMatrixBlockEntity display = world.place(ORIGIN.relative(Direction.UP), RedstoneComputerMod.DISPLAY_MATRIX_BLOCK);

		data(5);
		world.tick(1);
		assertEquals(5, extender.packedOutputMask());
		assertEquals(0, inputExtender.packedOutputMask());
		assertEquals("W", display.displayText());
		// The status counts recipients: the east extender and the display above, but not the
		// input-mode extender.
		assertTrue(connector.status().contains("sent 5 to 1 extender(s), 1 display(s)"));

		data(3);
		world.tick(1);
		assertEquals(3, extender.packedOutputMask());

		// A full signal on the down side clears the extender to 0 and the display to a blank.
		world.wire(ORIGIN.relative(Direction.DOWN), 15);
		world.tick(1);
		assertEquals(0, extender.packedOutputMask());
		assertEquals(" ", display.displayText());
	}

	@Test
	void addressedModeTakesAnAddressThenAValue() {
		placeDisplays(2);
		// One use gives the second display address 1, while the first keeps address 0.
		world.use(ORIGIN.relative(Direction.EAST, 2));
		world.sneakUse(ORIGIN);
		// The clock is seen low before any edge, so each later high call is a rising edge.
		clock(false);
		data(1);
		clock(true);
		clock(false);
		data(4);
		clock(true);
		// The value 4 on the second edge goes only to address 1, shown as "O"; the first display
		// keeps "A".
		assertEquals(List.of("A", "O"), displays(2));
	}

	@Test
	void scanModeWritesOneDisplayPerRisingClockAndWraps() {
		placeDisplays(2);
		// Two sneak-uses step DIRECT to DISPLAY_ADDR to DISPLAY_SCAN.
		world.sneakUse(ORIGIN);
		world.sneakUse(ORIGIN);
		data(1);
		// A clock already high on the first tick is no edge.
		clock(true);
		assertEquals(List.of("A", "A"), displays(2));
		for (int value : new int[]{1, 2, 3}) {
			data(value);
			clock(false);
			clock(true);
		}
		// Three edges write 1, 2 and 3 to displays 1, 2 and again 1, so display 1 shows value 3
		// ("L") and display 2 shows value 2 ("E").
		assertEquals(List.of("L", "E"), displays(2));
	}

	@Test
	void useShowsTheStatusAndSneakUseCyclesTheModesThatSavingKeeps() {
		world.use(ORIGIN);
		world.sneakUse(ORIGIN);
		world.sneakUse(ORIGIN);
		world.sneakUse(ORIGIN);
		world.sneakUse(ORIGIN);
		List<String> messages = world.player.systemMessages();
		assertTrue(messages.get(0).startsWith("Bus Connector: DIRECT, source redstone"));
		// Four sneak-uses cycle through all three modes and wrap: ADDR, SCAN, DIRECT, ADDR.
		assertEquals(List.of("Bus Connector: DISPLAY_ADDR mode", "Bus Connector: DISPLAY_SCAN mode", "Bus Connector: DIRECT mode", "Bus Connector: DISPLAY_ADDR mode"), messages.subList(1, 5));

		BusConnectorBlockEntity loaded = new BusConnectorBlockEntity(ORIGIN, connector.getBlockState());
		// A fresh entity loaded from the saved custom data reports DISPLAY_ADDR, so the mode is
		// part of what is saved.
		loaded.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, world.level.registryAccess(), connector.saveCustomOnly(world.level.registryAccess())));
		assertTrue(loaded.status().startsWith("Bus Connector: DISPLAY_ADDR"));
	}
}
