/*
 * Boots the mod through a TestWorld and checks what it registers. It checks the save receiver, the
 * six blocks each with a BlockItem that wraps that same block, and the mod's block entity types.
 * It also checks the creative tab order. Finally it opens the editor from an open payload and
 * checks the controller header and the program text shown.
 */
package fr.zalvilio.redstone_computer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.redstone_computer.client.gui.RedstoneComputerScreen;
import fr.zalvilio.redstone_computer.network.OpenRedstoneComputerPayload;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

class StartTest {
	/**
	 * Order matters: the creative tab contents are compared to this list in this exact order, and
	 * each path is also a block and item id.
	 */
	private static final List<String> BLOCKS = List.of("redstone_computer", "redstone_controller", "rain_detector", "bus_connector", "io_extender", "display_matrix");

	@Test
	void launcherStartsTheModFromFabricModJson() {
		// Creating the TestWorld runs its static block, which starts the mod, so the registry
		// checks below must come after it.
		TestWorld world = new TestWorld();
		assertTrue(ServerPlayNetworking.getGlobalReceivers().contains(RedstoneComputerMod.id("save")));

		for (String path : BLOCKS) {
			Item item = BuiltInRegistries.ITEM.getValue(RedstoneComputerMod.id(path));
			// The cast throws if the item is not a BlockItem, which fails the test as surely as a
			// mismatched block would.
			assertSame(BuiltInRegistries.BLOCK.getValue(RedstoneComputerMod.id(path)), ((BlockItem) item).getBlock());
		}
		assertEquals("Display Matrix", RedstoneComputerMod.DISPLAY_MATRIX_ITEM.getName().getString());
		// Only ids in the mod's namespace are kept. The controller uses the redstone_computer type
		// and the rain detector is a plain Block, so four types are expected, not six.
		Set<String> types = BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().stream()
				.filter(id -> id.namespace().equals(RedstoneComputerMod.MOD_ID)).map(Identifier::path).collect(Collectors.toSet());
		assertEquals(Set.of("redstone_computer", "bus_connector", "io_extender", "display_matrix"), types);

		CreativeModeTabEvents.Output tab = new CreativeModeTabEvents.Output();
		CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("redstone_blocks")))
				.invoker().modifyOutput(tab);
		assertEquals(BLOCKS, tab.items().stream().map(item -> BuiltInRegistries.ITEM.getKey(item).path()).toList());

		// The last argument true marks a controller and the false before it means unpowered, hence
		// the "CTRL OFFLINE" line in the header.
		ServerPlayNetworking.send(world.player, new OpenRedstoneComputerPayload(TestWorld.ORIGIN, "HALT", "OK", new int[6], new int[6], 0, 0, 0, false, true));
		assertInstanceOf(RedstoneComputerScreen.class, Minecraft.getInstance().screen);
		assertEquals(List.of("Redstone Controller", "CTRL OFFLINE"), TestWorld.screenText().subList(0, 2));
		assertEquals("HALT", TestWorld.editor().getValue());
	}
}
