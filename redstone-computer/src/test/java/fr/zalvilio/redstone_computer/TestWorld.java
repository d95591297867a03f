/*
 * Gives each test a new server level with a player next to ORIGIN, after the mod has been started
 * once per class load. Helpers place blocks and preset wire strengths as inputs. They tick every
 * block entity, act as the player using a block, and read what the open client screen drew. Inputs
 * set by wire only take effect on the next tick, so tests place wire and then tick.
 */
package fr.zalvilio.redstone_computer;

import fr.zalvilio.redstone_computer.block.entity.RedstoneComputerBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import standin.Launcher;

import java.util.List;

/**
 * A fresh server level with one player next to the origin, in a game that started the mod from
 * fabric.mod.json.
 */
public final class TestWorld {
	/**
	 * The player starts two blocks south of this position's centre, close enough for saves from
	 * the editor to be accepted.
	 */
	public static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

	static {
		// Runs once when the class loads, before any field creates a server, so the registries are
		// filled before any block is placed.
		Launcher.start();
	}

	/**
	 * Each instance gets its own server, so blocks and messages never carry over between tests.
	 */
	public final Level level = new MinecraftServer().overworld();
	public final ServerPlayer player = new ServerPlayer(level);

	public TestWorld() {
		player.setPos(0.5, 64.0, 2.5);
	}

	@SuppressWarnings("unchecked")
	public <T extends BlockEntity> T place(BlockPos pos, Block block) {
		// The cast is unchecked, so a wrong type shows up as a ClassCastException at the caller's
		// assignment; a block without an entity gives null.
		level.setBlockAndUpdate(pos, block.defaultBlockState());
		return (T) level.getBlockEntity(pos);
	}

	public void wire(BlockPos pos, int power) {
		// The wire's POWER state is set directly to power, which must lie in 0 to 15, so a
		// neighbour reads that strength without any real source.
		level.setBlockAndUpdate(pos, Blocks.REDSTONE_WIRE.defaultBlockState().setValue(RedStoneWireBlock.POWER, power));
	}

	/**
	 * A computer at pos, powered by wire at 15 on its south side, running program for one tick.
	 */
	public RedstoneComputerBlockEntity run(BlockPos pos, Block block, String program) {
		RedstoneComputerBlockEntity computer = place(pos, block);
		// 15 on the south side powers the computer; without a power signal it only reports
		// standby.
		wire(pos.relative(Direction.SOUTH), 15);
		computer.setProgram(program);
		// One tick runs the program once within its per-tick budget.
		level.tickBlockEntities();
		return computer;
	}

	public RedstoneComputerBlockEntity run(String program) {
		return run(ORIGIN, RedstoneComputerMod.REDSTONE_COMPUTER_BLOCK, program);
	}

	public void use(BlockPos pos) {
		// The hit is the block centre on the UP face; the blocks here read only the state, the
		// level and the player's shift key.
		level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
	}

	public void sneakUse(BlockPos pos) {
		// Reset afterwards so later use calls are plain uses.
		player.setShiftKeyDown(true);
		use(pos);
		player.setShiftKeyDown(false);
	}

	/**
	 * Clocks one value into a display at ORIGIN: register on the south (read in direct mode), data on
	 * the west, then a clock pulse on the north.
	 */
	public void clockDisplay(int register, int value) {
		// The clock goes 15 then 0 with a tick each, so every call makes one rising edge and
		// leaves the clock low for the next call.
		wire(ORIGIN.relative(Direction.SOUTH), register);
		wire(ORIGIN.relative(Direction.WEST), value);
		wire(ORIGIN.relative(Direction.NORTH), 15);
		tick(1);
		wire(ORIGIN.relative(Direction.NORTH), 0);
		tick(1);
	}

	public void tick(int times) {
		for (int tick = 0; tick < times; tick++) {
			level.tickBlockEntities();
		}
	}

	public static List<String> screenText() {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		// Drawn strings come back in drawing order, so index 0 is the screen's first line.
		Minecraft.getInstance().screen.extractRenderState(graphics, 0, 0, 0.0F);
		return graphics.drawnText();
	}

	public static MultiLineEditBox editor() {
		// Takes the first multi-line edit box; throws if the open screen has none.
		return (MultiLineEditBox) Minecraft.getInstance().screen.children().stream().filter(MultiLineEditBox.class::isInstance).findFirst().orElseThrow();
	}

	/**
	 * The label must match the button text exactly, and the press throws if no such button exists.
	 */
	public static void press(String label) {
		Minecraft.getInstance().screen.children().stream()
				.filter(widget -> widget instanceof Button && widget.getMessage().getString().equals(label))
				.map(Button.class::cast).findFirst().orElseThrow().onPress();
	}
}
