package fr.zalvilio.redstone_computer.block.entity;

import static fr.zalvilio.redstone_computer.TestWorld.ORIGIN;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.TestWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;

import org.junit.jupiter.api.Test;

class DisplayMatrixBlockEntityTest {
	private final TestWorld world = new TestWorld();

	@Test
	void fullAndCompactPacketsReachEachDisplayOnce() {
		List<BlockPos> row = List.of(ORIGIN, ORIGIN.relative(Direction.EAST), ORIGIN.relative(Direction.EAST, 2));
		List<DisplayMatrixBlockEntity> displays = row.stream().map(pos -> (DisplayMatrixBlockEntity) world.place(pos, RedstoneComputerMod.DISPLAY_MATRIX_BLOCK)).toList();
		displays.forEach(DisplayMatrixBlockEntity::toggleBusMode);
		displays.get(1).cycleAddress();
		displays.get(2).cycleAddress();
		displays.get(2).cycleAddress();
		world.tick(1);

		// Sync makes the first display the root and starts a compact packet (address 1, 'O'); then a
		// full packet (address 2, colour register, red) and another compact one (address 0, 'H').
		for (int value : new int[]{15, 1, 4, 2, 6, DyeColor.RED.getId(), 15, 0, 1}) {
			world.clockDisplay(0, value);
		}
		assertEquals(List.of("H", "O", "A"), displays.stream().map(DisplayMatrixBlockEntity::displayText).toList());
		assertEquals(List.of(DyeColor.LIME, DyeColor.LIME, DyeColor.RED), displays.stream().map(display -> DyeColor.byId(display.color())).toList());
	}

	@Test
	void resetRegisterBlanksAndInvalidCodePointsShowAsQuestionMarks() {
		DisplayMatrixBlockEntity display = world.place(ORIGIN, RedstoneComputerMod.DISPLAY_MATRIX_BLOCK);
		world.tick(1);
		world.clockDisplay(15, 0);
		assertEquals(" ", display.displayText());
		assertEquals(DyeColor.WHITE.getTextColor(), display.textColor());

		// Nibble 5 at 2 passes 0x10FFFF.
		world.clockDisplay(5, 2);
		assertEquals("?", display.displayText());
		// 'A' (0x41) with nibble 1 at 0 is the control character 0x01.
		world.clockDisplay(7, 8);
		world.clockDisplay(1, 0);
		assertEquals("?", display.displayText());
	}
}
