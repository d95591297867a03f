/*
 * Tests the computer and controller blocks end to end. It covers signal and comparator output,
 * falling back to standby when power goes, and the controller's own instruction budget and RAM. It
 * also checks saving from the editor, which depends on the player's distance, then moving items
 * between slots and computers, and the single drop that keeps the program.
 */
package fr.zalvilio.redstone_computer.block;

import static fr.zalvilio.redstone_computer.TestWorld.ORIGIN;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.redstone_computer.RedstoneComputerMod;
import fr.zalvilio.redstone_computer.TestWorld;
import fr.zalvilio.redstone_computer.block.entity.RedstoneComputerBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.junit.jupiter.api.Test;

class RedstoneComputerBlockTest {
	private final TestWorld world = new TestWorld();

	@Test
	void defaultProgramDrivesTheEastNeighbourAndTheComparator() {
		RedstoneComputerBlockEntity computer = world.place(ORIGIN, RedstoneComputerMod.REDSTONE_COMPUTER_BLOCK);
		// The north wire at 9 powers the computer and the west wire at 5 is the input the default
		// program reads.
		world.wire(ORIGIN.relative(Direction.NORTH), 9);
		world.wire(ORIGIN.relative(Direction.WEST), 5);
		computer.setItem(0, new ItemStack(Items.STONE, 3));
		world.tick(1);
		// Asking with WEST reads the east face, which shows the west input of 5; with 3 stone in
		// slot 0 the comparator reads 3.
		assertEquals(5, world.level.getSignal(ORIGIN, Direction.WEST));
		assertEquals(3, world.level.getBlockState(ORIGIN).getAnalogOutputSignal(world.level, ORIGIN, Direction.EAST));

		world.level.removeBlock(ORIGIN.relative(Direction.NORTH), false);
		world.level.removeBlock(ORIGIN.relative(Direction.WEST), false);
		// With both wires gone there is no power, so outputs and the comparator drop to 0 even
		// though the stone stays.
		world.tick(1);
		assertEquals("Veille: aucun signal d'alimentation.", computer.status());
		assertArrayEquals(new int[6], computer.outputSnapshot());
		assertEquals(0, world.level.getBlockState(ORIGIN).getAnalogOutputSignal(world.level, ORIGIN, Direction.EAST));
	}

	@Test
	void controllerHasItsOwnProgramBudgetAndRam() {
		RedstoneComputerBlockEntity controller = world.place(ORIGIN, RedstoneComputerMod.REDSTONE_CONTROLLER_BLOCK);
		assertTrue(controller.programText().startsWith("; Controleur"));

		String loop = "loop: INC A\nJMP loop";
		// The endless loop stops at the budget: 256 instructions per tick on the controller, 96 on
		// the computer.
		assertEquals("Pause: budget CPU atteint (256 instructions/tick).", world.run(ORIGIN, RedstoneComputerMod.REDSTONE_CONTROLLER_BLOCK, loop).status());
		assertEquals("Pause: budget CPU atteint (96 instructions/tick).", world.run(loop).status());

		String ram = "STORE 256, 7\nLD A, [0]\nOUT EAST, A";
		// Both run the same program: the computer reads back 7 from address 0 after writing
		// address 256, while the controller reads 0.
		assertEquals(0, world.run(ORIGIN, RedstoneComputerMod.REDSTONE_CONTROLLER_BLOCK, ram).outputSignal(Direction.EAST));
		assertEquals(7, world.run(ram).outputSignal(Direction.EAST));
	}

	@Test
	void editorSavesTheProgramFromNearbyPlayersOnly() {
		RedstoneComputerBlockEntity computer = world.run("OUT EAST, 1");
		// Using the block sends the open payload, and the screen shows POWER ON because run wired
		// 15 to the south.
		world.use(ORIGIN);
		assertTrue(TestWorld.screenText().contains("POWER ON"));
		assertEquals("OUT EAST, 1", TestWorld.editor().getValue());

		TestWorld.editor().setValue("OUT EAST, 3\nHALT");
		// The button sends the save, and the overlay reports the parsed program: 2 instructions, 0
		// labels.
		TestWorld.press("Sauver");
		assertEquals(List.of("OK: 2 instructions, 0 labels."), world.player.overlayMessages());
		// The saved program takes effect on the next tick.
		world.tick(1);
		assertEquals(3, computer.outputSignal(Direction.EAST));

		// The player is now about 8.5 blocks from the block centre, and this save is ignored, as
		// the unchanged program shows.
		world.player.setPos(0.5, 64.0, 9.0);
		TestWorld.editor().setValue("HALT");
		TestWorld.press("Sauver");
		assertEquals("OUT EAST, 3\nHALT", computer.programText());
	}

	@Test
	void itemsEnterThroughAnyFacePushAndRouteAndLeaveOnlyFromTheBottom() {
		BlockPos below = ORIGIN.relative(Direction.DOWN);
		RedstoneComputerBlockEntity lower = world.place(below, RedstoneComputerMod.REDSTONE_COMPUTER_BLOCK);
		RedstoneComputerBlockEntity computer = world.run("HALT");
		// A hopper-style insert from the north is taken whole, so nothing is left over.
		ItemStack rest = HopperBlockEntity.addItem(null, computer, new ItemStack(Items.IRON_INGOT, 5), Direction.NORTH);
		assertTrue(rest.isEmpty());
		assertEquals(5, computer.inputItemCount());

		computer.setProgram("PUSH 2\nROUTE DOWN, 1");
		// From 5 inputs, PUSH 2 moves 2 to the output slot and ROUTE DOWN, 1 sends 1 to the
		// computer below, leaving 2.
		world.tick(1);
		assertEquals(2, computer.outputItemCount());
		assertEquals(2, computer.inputItemCount());
		assertEquals(1, lower.inputItemCount());

		// Side faces expose only input slot 0, and the bottom exposes both slots but lets only
		// slot 1 be taken.
		assertArrayEquals(new int[]{0}, computer.getSlotsForFace(Direction.NORTH));
		assertArrayEquals(new int[]{0, 1}, computer.getSlotsForFace(Direction.DOWN));
		assertTrue(computer.canTakeItemThroughFace(1, computer.getItem(1), Direction.DOWN));
		assertFalse(computer.canTakeItemThroughFace(0, computer.getItem(0), Direction.DOWN));
	}

	@Test
	void breakingDropsOneStackHoldingTheProgram() {
		world.run("OUT EAST, 4");
		// playerWillDestroy is called directly, so the only drop is the stack it makes itself.
		world.level.getBlockState(ORIGIN).getBlock().playerWillDestroy(world.level, ORIGIN, world.level.getBlockState(ORIGIN), world.player);
		List<ItemStack> drops = world.level.droppedItems();
		assertEquals(1, drops.size());
		assertEquals(RedstoneComputerMod.REDSTONE_COMPUTER_ITEM, drops.get(0).getItem());
		// The saved block entity data keeps the program under "Program".
		assertEquals("OUT EAST, 4", BlockItem.getBlockEntityData(drops.get(0)).getStringOr("Program", ""));
	}
}
