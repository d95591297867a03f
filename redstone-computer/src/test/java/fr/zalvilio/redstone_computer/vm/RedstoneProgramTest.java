/*
 * Checks the program compiler's status texts, which are in French and name the 1-based source line
 * of the error. It also runs short programs in a fresh TestWorld to check 8-bit arithmetic and
 * flags, forward jumps, a label on the last line, bracket addressing of RAM, and errors raised
 * while the program runs.
 */
package fr.zalvilio.redstone_computer.vm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import fr.zalvilio.redstone_computer.TestWorld;
import fr.zalvilio.redstone_computer.block.entity.RedstoneComputerBlockEntity;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

class RedstoneProgramTest {
	/**
	 * Helper for sources that must fail to compile: it asserts the program is invalid and returns
	 * its status text.
	 */
	private static String status(String source) {
		RedstoneProgram program = RedstoneProgram.compile(source);
		assertFalse(program.isValid());
		return program.status();
	}

	@Test
	void compileErrorsNameTheirLine() {
		// An unknown instruction is reported upper-cased (foo becomes FOO).
		assertEquals("Erreur ligne 2: Instruction inconnue: FOO", status("NOP\nfoo A"));
		assertEquals("Erreur ligne 1: LD attend 2 argument(s).", status("LD A"));
		assertEquals("Erreur ligne 3: Label duplique: LOOP", status("loop: NOP\n\nLOOP: NOP"));
		assertEquals("Erreur ligne 2: Label introuvable: nowhere", status("NOP\nJMP nowhere"));
		// The length error carries no line number. 4097 is one over the limit.
		assertEquals("Programme trop long: 4097/4096 caracteres.", status("N".repeat(4097)));
		String tooMany = IntStream.range(0, 129).mapToObj(line -> "NOP").collect(Collectors.joining("\n"));
		// 129 NOP lines: the 129th is the first past the 128-instruction maximum.
		assertEquals("Erreur ligne 129: Trop d'instructions: maximum 128.", status(tooMany));
	}

	@Test
	void arithmeticMasksToEightBitsAndSetsFlags() {
		RedstoneComputerBlockEntity computer = new TestWorld().run("""
				LD A, 156
				ADD A, 100
				STORE 0, A
				STORE 1, CARRY
				LD B, 5
				SUB B, 7
				STORE 2, B
				STORE 3, CARRY
				LD C, 3
				GT C, 2
				STORE 4, C
				LD C, 3
				LT C, 2
				STORE 5, C
				LD D, 0
				CMP 256, D
				STORE 6, ZERO
				""");
		int[] ram = IntStream.range(0, 7).map(computer::readRam).toArray();
		// The expected values, with a true flag read as 15: 156+100=256 masks to 0 with CARRY 15;
		// 5-7=-2 masks to 254 with CARRY 15; 3 GT 2 gives 15 and 3 LT 2 gives 0. CMP 256 against
		// D=0 leaves ZERO at 0.
		assertEquals("[0, 15, 254, 15, 15, 0, 0]", Arrays.toString(ram));
	}

	@Test
	void forwardJumpsAndALabelAtTheEndFinishTheTick() {
		// JMP skip passes over the OUT EAST line, and JMP end passes over OUT NORTH to a label
		// with no instruction after it.
		RedstoneComputerBlockEntity computer = new TestWorld().run("JMP skip\nOUT EAST, 1\nskip: OUT WEST, 2\nJMP end\nOUT NORTH, 3\nend:");
		assertEquals(0, computer.outputSignal(Direction.EAST));
		assertEquals(2, computer.outputSignal(Direction.WEST));
		assertEquals(0, computer.outputSignal(Direction.NORTH));
		// 5 instructions (two JMP, three OUT) and 2 labels (skip, end); a label line adds no
		// instruction.
		assertEquals("OK: 5 instructions, 2 labels.", computer.status());
	}

	@Test
	void bracketsAndStoreAddressRam() {
		// Trace: RAM[5]=9, A=5, B=RAM[A]=9, STORE B, 7 writes 7 to RAM[9], and [[A]] reads
		// RAM[RAM[5]]=RAM[9]=7, which goes east.
		RedstoneComputerBlockEntity computer = new TestWorld().run("LD [5], 9\nLD A, 5\nLD B, [A]\nSTORE B, 7\nLD C, [[A]]\nOUT EAST, C");
		assertEquals(9, computer.readRam(5));
		assertEquals(7, computer.outputSignal(Direction.EAST));
	}

	@Test
	void hostErrorsAreReportedWithTheirLine() {
		assertEquals("Erreur ligne 2: Port inconnu: FOO", new TestWorld().run("NOP\nLD A, FOO").status());
		// Only the first unsupported character, X, is named, not Y or Z.
		assertEquals("Erreur ligne 1: PRINT caractere non supporte: X (H,E,L,O,W,R,D,A,B,C,F,I,N,S,T ou espace)", new TestWorld().run("PRINT XYZ").status());
		assertEquals("Erreur ligne 1: Face de sortie inconnue: NOWHERE", new TestWorld().run("OUT NOWHERE, 3").status());
	}
}
