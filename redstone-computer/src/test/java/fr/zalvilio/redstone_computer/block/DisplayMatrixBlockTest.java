/*
 * Tests the display block in both modes and its renderer. Direct mode is driven with clockDisplay,
 * which writes a value into the register named by the south input. Bus mode is set up with
 * sneak-use and the address with plain uses; packets then go in through the data input one clock
 * at a time. The renderer test checks that the text lands just outside the face the block points
 * at.
 */
package fr.zalvilio.redstone_computer.block;

import static fr.zalvilio.redstone_computer.TestWorld.ORIGIN;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.TestWorld;
import fr.zalvilio.redstone_computer.block.entity.DisplayMatrixBlockEntity;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.context.BlockPlaceContext;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class DisplayMatrixBlockTest {
	private final TestWorld world = new TestWorld();

	@Test
	void directModeWritesPresetColourAndCommittedCodePoint() {
		DisplayMatrixBlockEntity display = world.place(ORIGIN, RedstoneComputerMod.DISPLAY_MATRIX_BLOCK);
		// The first tick lets the display see the clock low, so the first clockDisplay is a rising
		// edge.
		world.tick(1);
		// Register 7 picks a preset character, and value 1 shows "H".
		world.clockDisplay(7, 1);
		assertEquals("H", display.displayText());
		// Register 6 takes a dye id and sets the text colour.
		world.clockDisplay(6, DyeColor.RED.getId());
		assertEquals(DyeColor.RED.getTextColor(), display.textColor());

		// 'Z' is 0x5A: nibble 0 is A, nibble 1 is 5, the rest 0.
		world.clockDisplay(8, 0xA);
		world.clockDisplay(9, 5);
		for (int register = 10; register <= 13; register++) {
			// Registers 8 to 13 stage nibbles 0 to 5 of a code point.
			world.clockDisplay(register, 0);
		}
		// Staged nibbles leave the shown character alone until register 14 commits them.
		assertEquals("H", display.displayText());
		world.clockDisplay(14, 1);
		assertEquals("Z", display.displayText());
	}

	@Test
	void busPacketReachesOnlyTheAddressedDisplay() {
		List<BlockPos> row = List.of(ORIGIN, ORIGIN.relative(Direction.EAST), ORIGIN.relative(Direction.EAST, 2));
		// Each display turns bus mode on with a sneak-use, and the display at index i then gets i
		// plain uses, giving addresses 0, 1 and 2.
		for (int index = 0; index < row.size(); index++) {
			world.place(row.get(index), RedstoneComputerMod.DISPLAY_MATRIX_BLOCK);
			world.sneakUse(row.get(index));
			for (int use = 0; use < index; use++) {
				world.use(row.get(index));
			}
		}
		// The very first message comes from the first sneak-use, on the display at ORIGIN.
		assertEquals("Display Matrix: BUS mode", world.player.systemMessages().get(0));
		assertEquals("Display Matrix: address 2", world.player.systemMessages().get(world.player.systemMessages().size() - 1));

		// The clock must be seen low once before the packet's first edge.
		world.tick(1);
		// A compact packet: sync 15, address 2, preset value 4 ('O').
		for (int value : new int[]{15, 2, 4}) {
			// The register input stays 0, since it is read only in direct mode; each value goes
			// through the data input on its own edge.
			world.clockDisplay(0, value);
		}
		List<String> shown = row.stream().map(pos -> ((DisplayMatrixBlockEntity) world.level.getBlockEntity(pos)).displayText()).toList();
		// The displays at addresses 0 and 1 ignore the packet and keep their initial "A".
		assertEquals(List.of("A", "A", "O"), shown);

		// A second sneak-use on the same display toggles it back.
		world.sneakUse(ORIGIN);
		assertEquals("Display Matrix: DIRECT mode", world.player.systemMessages().get(world.player.systemMessages().size() - 1));
	}

	@Test
	void rendererDrawsTheCharacterOnTheFacingSide() {
		// A player looking west places the display facing east, toward the player.
		world.player.setYRot(90.0F);
		// getStateForPlacement is used here because place() would give the default NORTH facing.
		world.level.setBlockAndUpdate(ORIGIN, RedstoneComputerMod.DISPLAY_MATRIX_BLOCK.getStateForPlacement(new BlockPlaceContext(world.player)));
		DisplayMatrixBlockEntity display = (DisplayMatrixBlockEntity) world.level.getBlockEntity(ORIGIN);
		assertEquals(Direction.EAST, display.getBlockState().getValue(DisplayMatrixBlock.FACING));

		SubmitNodeCollector collector = new SubmitNodeCollector();
		// Runs the registered renderer for the display and collects what it submits.
		BlockEntityRendererRegistry.submit(display, collector);
		SubmitNodeCollector.SubmittedText text = collector.texts().get(0);
		assertEquals(display.displayText(), text.text());
		assertEquals(display.textColor(), text.color());
		Vector3f origin = text.pose().getTranslation(new Vector3f());
		// x = 1.006 sits just past the east face at x = 1, and z = 0.5 centres the text on that
		// face.
		assertEquals(1.006F, origin.x, 1.0E-4F);
		assertEquals(0.5F, origin.z, 1.0E-4F);
	}
}
