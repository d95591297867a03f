/*
 * Tests the IO extender in both modes, reading what each neighbour sees and what a comparator
 * reads. Output mode stores the west value only on a rising edge of the north clock. It then shows
 * each bit as a full signal on a face and the whole value on the comparator. A use switches to
 * input mode, which packs the other faces' inputs into one strength on the west face.
 */
package fr.zalvilio.redstone_computer.block;

import static fr.zalvilio.redstone_computer.TestWorld.ORIGIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.TestWorld;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

class IoExtenderBlockTest {
	private final TestWorld world = new TestWorld();

	/**
	 * What each neighbour reads from the extender, in the order EAST, SOUTH, UP, DOWN, WEST, NORTH.
	 */
	private List<Integer> faces() {
		// level.getSignal takes the direction a neighbour looks along, so the face toward each
		// neighbour is asked for with its opposite, as the blocks here do in getSignal.
		return Arrays.stream(new Direction[]{Direction.EAST, Direction.SOUTH, Direction.UP, Direction.DOWN, Direction.WEST, Direction.NORTH})
				.map(face -> world.level.getSignal(ORIGIN, face.getOpposite())).toList();
	}

	private int comparator() {
		// The comparator is read as if placed to the east.
		return world.level.getBlockState(ORIGIN).getAnalogOutputSignal(world.level, ORIGIN, Direction.EAST);
	}

	@Test
	void outputModeLatchesTheWestValueOnARisingClock() {
		world.place(ORIGIN, RedstoneComputerMod.IO_EXTENDER_BLOCK);
		world.wire(ORIGIN.relative(Direction.WEST), 0b1010);
		world.wire(ORIGIN.relative(Direction.NORTH), 15);
		world.tick(1);
		// The clock was already high on the first tick, which is no edge, so nothing is stored
		// yet.
		assertEquals(List.of(0, 0, 0, 0, 0, 0), faces());

		world.wire(ORIGIN.relative(Direction.NORTH), 0);
		world.tick(1);
		world.wire(ORIGIN.relative(Direction.NORTH), 15);
		world.tick(1);
		// 0b1010 has bits 1 and 3 set, which show as 15 on SOUTH and DOWN; so bit 0 maps to EAST,
		// 1 to SOUTH, 2 to UP and 3 to DOWN.
		assertEquals(List.of(0, 15, 0, 15, 0, 0), faces());
		assertEquals(0b1010, comparator());

		world.wire(ORIGIN.relative(Direction.WEST), 0b0001);
		world.tick(1);
		// The clock stayed high, so the new west value is not stored.
		assertEquals(0b1010, comparator());
	}

	@Test
	void useSwitchesToInputModeWhichPacksTheInputsOntoTheWestFace() {
		world.place(ORIGIN, RedstoneComputerMod.IO_EXTENDER_BLOCK);
		world.wire(ORIGIN.relative(Direction.WEST), 0b0100);
		world.tick(1);
		world.wire(ORIGIN.relative(Direction.NORTH), 15);
		// Low then high is a rising edge, which stores 0b0100.
		world.tick(1);
		assertEquals(0b0100, comparator());

		world.use(ORIGIN);
		assertTrue(world.level.getBlockState(ORIGIN).getValue(IoExtenderBlock.INPUT_MODE));
		world.wire(ORIGIN.relative(Direction.EAST), 3);
		world.wire(ORIGIN.relative(Direction.UP), 1);
		// EAST at 3 and UP at 1 are both nonzero, so they set bits 0 and 2; WEST then gives
		// 0b0101, which is 5, with no tick needed.
		assertEquals(List.of(0, 0, 0, 0, 0b0101, 0), faces());
		assertEquals(0b0101, comparator());

		// Back in output mode the latched value is gone: the use reset the protocol.
		world.use(ORIGIN);
		assertEquals(0, comparator());
	}
}
