/*
 * Sends the mod's open and save payloads through their registered codecs, which encode each
 * payload into a buffer and decode it back. The tests check that every field survives, and that an
 * over-long program or an extra input makes the transfer throw IllegalArgumentException.
 */
package fr.zalvilio.redstone_computer.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.zalvilio.redstone_computer.TestWorld;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class PayloadTest {
	/**
	 * A negative y makes the round trip cover a signed coordinate.
	 */
	private static final BlockPos POS = new BlockPos(3, -7, 12);

	static {
		// The only setup in this class: transfer throws for a payload type with no registered
		// codec, so a TestWorld is built once, before any test runs.
		new TestWorld();
	}

	private static OpenRedstoneComputerPayload open(String program, int[] inputs) {
		// Fixes every field except the program and the inputs, so each test varies only what it
		// checks.
		return new OpenRedstoneComputerPayload(POS, program, "Pause", inputs, new int[]{0, 0, 0, 0, 0, 9}, 4, 17, 300, true, false);
	}

	@Test
	void payloadsSurviveTheirRegisteredCodecs() {
		OpenRedstoneComputerPayload open = PayloadTypeRegistry.transfer(PayloadTypeRegistry.clientboundPlay(), open("LD A, NORTH", new int[]{1, 2, 3, 4, 5, 15}));
		assertEquals(POS, open.pos());
		assertEquals("LD A, NORTH", open.program());
		assertEquals("Pause", open.status());
		assertArrayEquals(new int[]{1, 2, 3, 4, 5, 15}, open.inputs());
		assertArrayEquals(new int[]{0, 0, 0, 0, 0, 9}, open.outputs());
		assertEquals(4, open.comparator());
		assertEquals(17, open.inputItems());
		assertEquals(300, open.outputItems());
		assertEquals(true, open.powered());
		assertEquals(false, open.controller());

		SaveRedstoneComputerPayload save = PayloadTypeRegistry.transfer(PayloadTypeRegistry.serverboundPlay(), new SaveRedstoneComputerPayload(POS, "HALT"));
		assertEquals(new SaveRedstoneComputerPayload(POS, "HALT"), save);
	}

	@Test
	void limitsAreEnforcedOnEncodeAndRead() {
		// 4097 characters is one past the 4096 limit, with six valid inputs, so only the program
		// length can cause the throw.
		assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.transfer(PayloadTypeRegistry.clientboundPlay(), open("N".repeat(4097), new int[6])));
		// Seven inputs where the valid payload carries six.
		assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.transfer(PayloadTypeRegistry.clientboundPlay(), open("HALT", new int[7])));
	}
}
