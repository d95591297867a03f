/*
 * A rain detector north of a computer leaves it in standby while the weather is dry. Once rain is
 * on and a tick has passed, the computer is powered and reads 15 on its north input.
 */
package fr.zalvilio.redstone_computer.block;

import static fr.zalvilio.redstone_computer.TestWorld.ORIGIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.TestWorld;
import fr.zalvilio.redstone_computer.block.entity.RedstoneComputerBlockEntity;

import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

class RainDetectorBlockTest {
	@Test
	void computerIsPoweredOnlyWhileItRains() {
		TestWorld world = new TestWorld();
		RedstoneComputerBlockEntity computer = world.place(ORIGIN, RedstoneComputerMod.REDSTONE_COMPUTER_BLOCK);
		world.place(ORIGIN.relative(Direction.NORTH), RedstoneComputerMod.RAIN_DETECTOR_BLOCK);
		world.tick(1);
		assertEquals("Veille: aucun signal d'alimentation.", computer.status());

		// The detector asks whether it rains at the block above it, so setting the rain level
		// alone turns it on here.
		world.level.setRainLevel(1.0F);
		world.tick(1);
		assertTrue(computer.isPowered());
		assertEquals(15, computer.inputSignal(Direction.NORTH));
	}
}
