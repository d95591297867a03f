package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The stand-in's example, not part of the mod: it plays the game's part only. It starts the mod
 * through the launcher, builds a computer with wire at 9 (north) and 5 (west), a bus connector
 * east of it switched to DISPLAY_SCAN by two sneak-uses, and five display matrices east of that.
 * The player opens the computer; with a program file as argument, its text is typed into the editor
 * and saved. After a few ticks the player opens the computer again, and the example prints what the
 * screen drew, the action bar and the text each display renders.
 */
public final class Example {
	private static final BlockPos COMPUTER = new BlockPos(0, 64, 0);

	private Example() {
	}

	public static void main(String[] args) throws IOException {
		Launcher.start();
		Level level = new MinecraftServer().overworld();
		ServerPlayer player = new ServerPlayer(level);
		player.setPos(0.5, 64.0, -2.5);

		place(level, COMPUTER, "redstone_computer");
		level.setBlockAndUpdate(COMPUTER.relative(Direction.NORTH), Blocks.REDSTONE_WIRE.defaultBlockState().setValue(RedStoneWireBlock.POWER, 9));
		level.setBlockAndUpdate(COMPUTER.relative(Direction.WEST), Blocks.REDSTONE_WIRE.defaultBlockState().setValue(RedStoneWireBlock.POWER, 5));
		BlockPos connector = COMPUTER.relative(Direction.EAST);
		place(level, connector, "bus_connector");
		player.setShiftKeyDown(true);
		use(level, player, connector);
		use(level, player, connector);
		player.setShiftKeyDown(false);
		for (int index = 1; index <= 5; index++) {
			place(level, connector.relative(Direction.EAST, index), "display_matrix");
		}
		player.systemMessages().forEach(message -> System.out.println("chat: " + message));
		level.tickBlockEntities();

		use(level, player, COMPUTER);
		if (args.length > 0) {
			editor().setValue(Files.readString(Path.of(args[0])));
			button("Sauver").onPress();
		}
		for (int tick = 0; tick < 4; tick++) {
			level.tickBlockEntities();
		}

		use(level, player, COMPUTER);
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		Minecraft.getInstance().screen.extractRenderState(graphics, 0, 0, 0.0F);
		System.out.println("screen: " + String.join(" | ", graphics.drawnText()));
		player.overlayMessages().forEach(message -> System.out.println("action bar: " + message));
		System.out.println("east neighbour reads: " + level.getSignal(COMPUTER, Direction.WEST));
		System.out.println("comparator reads: " + level.getBlockState(COMPUTER).getAnalogOutputSignal(level, COMPUTER, Direction.EAST));
		StringBuilder displays = new StringBuilder();
		for (int index = 1; index <= 5; index++) {
			SubmitNodeCollector collector = new SubmitNodeCollector();
			BlockEntityRendererRegistry.submit(level.getBlockEntity(connector.relative(Direction.EAST, index)), collector);
			collector.texts().forEach(text -> displays.append(text.text()));
		}
		System.out.println("displays: " + displays);
	}

	private static void place(Level level, BlockPos pos, String path) {
		level.setBlockAndUpdate(pos, BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("redstone_computer", path)).defaultBlockState());
	}

	private static void use(Level level, ServerPlayer player, BlockPos pos) {
		level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
	}

	private static MultiLineEditBox editor() {
		return (MultiLineEditBox) widgets().stream().filter(MultiLineEditBox.class::isInstance).findFirst().orElseThrow();
	}

	private static Button button(String label) {
		return (Button) widgets().stream().filter(widget -> widget.getMessage().getString().equals(label)).findFirst().orElseThrow();
	}

	private static List<AbstractWidget> widgets() {
		return Minecraft.getInstance().screen.children();
	}
}
