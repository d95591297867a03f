/*
 * Registers the mod's blocks, their block items and the block entity types as static fields, so
 * every registry write happens when this class is first loaded. Each later field reads one
 * declared above it: items wrap their blocks, and entity types list their blocks. onInitialize
 * registers the two network payload types and a server receiver for program saves, then appends
 * the six items to a creative tab. A save travels from the client as SaveRedstoneComputerPayload,
 * is moved onto the server thread, is range-checked in saveProgram, and is written into the
 * targeted block entity, whose status is then shown back to the player.
 */
package fr.zalvilio.redstone_computer;

import fr.zalvilio.redstone_computer.block.BusConnectorBlock;
import fr.zalvilio.redstone_computer.block.DisplayMatrixBlock;
import fr.zalvilio.redstone_computer.block.IoExtenderBlock;
import fr.zalvilio.redstone_computer.block.RainDetectorBlock;
import fr.zalvilio.redstone_computer.block.RedstoneComputerBlock;
import fr.zalvilio.redstone_computer.block.entity.BusConnectorBlockEntity;
import fr.zalvilio.redstone_computer.block.entity.DisplayMatrixBlockEntity;
import fr.zalvilio.redstone_computer.block.entity.IoExtenderBlockEntity;
import fr.zalvilio.redstone_computer.block.entity.RedstoneComputerBlockEntity;
import fr.zalvilio.redstone_computer.network.OpenRedstoneComputerPayload;
import fr.zalvilio.redstone_computer.network.SaveRedstoneComputerPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RedstoneComputerMod implements ModInitializer {
	public static final String MOD_ID = "redstone_computer";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * The key uses the default namespace rather than MOD_ID, so it names an existing tab; this
	 * class creates no tab and only adds entries to that one.
	 */
	private static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS_TAB = ResourceKey.create(
			Registries.CREATIVE_MODE_TAB,
			Identifier.withDefaultNamespace("redstone_blocks")
	);

	/**
	 * Static initializers run top to bottom, so this block must stay above its item and above the
	 * block entity types that list it; moving a field below its reader would hand that reader a
	 * null.
	 */
	public static final RedstoneComputerBlock REDSTONE_COMPUTER_BLOCK = registerBlock(
			"redstone_computer",
			new RedstoneComputerBlock(BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_RED)
					.strength(3.5F, 6.0F)
					.sound(SoundType.METAL)
					.requiresCorrectToolForDrops()
					.setId(blockKey("redstone_computer")))
	);

	public static final Item REDSTONE_COMPUTER_ITEM = registerItem(
			"redstone_computer",
			new BlockItem(REDSTONE_COMPUTER_BLOCK, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey("redstone_computer")))
	);

	/**
	 * Reuses the RedstoneComputerBlock class with its own colour, hardness and id, and shares the
	 * computer's block entity type.
	 */
	public static final RedstoneComputerBlock REDSTONE_CONTROLLER_BLOCK = registerBlock(
			"redstone_controller",
			new RedstoneComputerBlock(BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_BLUE)
					.strength(4.0F, 6.0F)
					.sound(SoundType.METAL)
					.requiresCorrectToolForDrops()
					.setId(blockKey("redstone_controller")))
	);

	public static final Item REDSTONE_CONTROLLER_ITEM = registerItem(
			"redstone_controller",
			new BlockItem(REDSTONE_CONTROLLER_BLOCK, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey("redstone_controller")))
	);

	public static final RainDetectorBlock RAIN_DETECTOR_BLOCK = registerBlock(
			"rain_detector",
			new RainDetectorBlock(BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_CYAN)
					.strength(2.0F, 4.0F)
					.sound(SoundType.METAL)
					.requiresCorrectToolForDrops()
					.setId(blockKey("rain_detector")))
	);

	public static final Item RAIN_DETECTOR_ITEM = registerItem(
			"rain_detector",
			new BlockItem(RAIN_DETECTOR_BLOCK, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey("rain_detector")))
	);

	/**
	 * The conductor predicate returns false for every state, so the game never treats this block
	 * as a solid block that carries power through itself.
	 */
	public static final BusConnectorBlock BUS_CONNECTOR_BLOCK = registerBlock(
			"bus_connector",
			new BusConnectorBlock(BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_BLUE)
					.strength(3.0F, 6.0F)
					.sound(SoundType.METAL)
					.isRedstoneConductor((state, level, pos) -> false)
					.requiresCorrectToolForDrops()
					.setId(blockKey("bus_connector")))
	);

	public static final Item BUS_CONNECTOR_ITEM = registerItem(
			"bus_connector",
			new BlockItem(BUS_CONNECTOR_BLOCK, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey("bus_connector")))
	);

	public static final IoExtenderBlock IO_EXTENDER_BLOCK = registerBlock(
			"io_extender",
			new IoExtenderBlock(BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_LIGHT_BLUE)
					.strength(3.0F, 6.0F)
					.sound(SoundType.METAL)
					.isRedstoneConductor((state, level, pos) -> false)
					.requiresCorrectToolForDrops()
					.setId(blockKey("io_extender")))
	);

	public static final Item IO_EXTENDER_ITEM = registerItem(
			"io_extender",
			new BlockItem(IO_EXTENDER_BLOCK, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey("io_extender")))
	);

	/**
	 * Emits light level 6 in every state.
	 */
	public static final DisplayMatrixBlock DISPLAY_MATRIX_BLOCK = registerBlock(
			"display_matrix",
			new DisplayMatrixBlock(BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_BLACK)
					.strength(2.5F, 6.0F)
					.sound(SoundType.GLASS)
					.requiresCorrectToolForDrops()
					.lightLevel(state -> 6)
					.setId(blockKey("display_matrix")))
	);

	public static final Item DISPLAY_MATRIX_ITEM = registerItem(
			"display_matrix",
			new BlockItem(DISPLAY_MATRIX_BLOCK, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey("display_matrix")))
	);

	/**
	 * One block entity type serves both the computer and the controller blocks, so saveProgram's
	 * instanceof check accepts either.
	 */
	public static final BlockEntityType<RedstoneComputerBlockEntity> REDSTONE_COMPUTER_BLOCK_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			id("redstone_computer"),
			FabricBlockEntityTypeBuilder.create(RedstoneComputerBlockEntity::new, REDSTONE_COMPUTER_BLOCK, REDSTONE_CONTROLLER_BLOCK).build()
	);

	public static final BlockEntityType<BusConnectorBlockEntity> BUS_CONNECTOR_BLOCK_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			id("bus_connector"),
			FabricBlockEntityTypeBuilder.create(BusConnectorBlockEntity::new, BUS_CONNECTOR_BLOCK).build()
	);

	public static final BlockEntityType<IoExtenderBlockEntity> IO_EXTENDER_BLOCK_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			id("io_extender"),
			FabricBlockEntityTypeBuilder.create(IoExtenderBlockEntity::new, IO_EXTENDER_BLOCK).build()
	);

	public static final BlockEntityType<DisplayMatrixBlockEntity> DISPLAY_MATRIX_BLOCK_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			id("display_matrix"),
			FabricBlockEntityTypeBuilder.create(DisplayMatrixBlockEntity::new, DISPLAY_MATRIX_BLOCK).build()
	);

	@Override
	public void onInitialize() {
		// Open goes server to client and Save goes client to server. Each type must be registered
		// before any packet of that type is sent or received.
		PayloadTypeRegistry.clientboundPlay().register(OpenRedstoneComputerPayload.TYPE, OpenRedstoneComputerPayload.STREAM_CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SaveRedstoneComputerPayload.TYPE, SaveRedstoneComputerPayload.STREAM_CODEC);

		// Network handlers run off the main thread, so execute defers saveProgram to the server
		// thread before it touches the level or the block entity.
		ServerPlayNetworking.registerGlobalReceiver(SaveRedstoneComputerPayload.TYPE, (payload, context) -> context.server().execute(() -> saveProgram(context.player(), payload)));

		// Items are appended to the tab's existing contents, in the order they are accepted here.
		CreativeModeTabEvents.modifyOutputEvent(REDSTONE_BLOCKS_TAB).register(entries -> {
			entries.accept(REDSTONE_COMPUTER_ITEM);
			entries.accept(REDSTONE_CONTROLLER_ITEM);
			entries.accept(RAIN_DETECTOR_ITEM);

			entries.accept(BUS_CONNECTOR_ITEM);
			entries.accept(IO_EXTENDER_ITEM);
			entries.accept(DISPLAY_MATRIX_ITEM);
		});

		LOGGER.info("Redstone Computer 8-bit charge.");
	}

	/**
	 * Puts a path in the mod's namespace, e.g. id("bus_connector") gives
	 * redstone_computer:bus_connector.
	 */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}

	private static void saveProgram(ServerPlayer player, SaveRedstoneComputerPayload payload) {
		// Compares squared distances to the block's centre, so 64.0 means 8 blocks. A player 9
		// blocks away gives 81 > 64, and the save is dropped without any message.
		if (player.distanceToSqr(Vec3.atCenterOf(payload.pos())) > 64.0) {
			return;
		}

		// If the position no longer holds a computer or controller entity, the payload is ignored
		// and no overlay is sent.
		if (player.level().getBlockEntity(payload.pos()) instanceof RedstoneComputerBlockEntity computer) {
			computer.setProgram(payload.program());
			// Echoes the entity's status string to the player's overlay right after the new
			// program is set.
			player.sendOverlayMessage(Component.literal(computer.status()));
		}
	}

	private static ResourceKey<net.minecraft.world.level.block.Block> blockKey(String path) {
		return ResourceKey.create(Registries.BLOCK, id(path));
	}

	private static ResourceKey<Item> itemKey(String path) {
		return ResourceKey.create(Registries.ITEM, id(path));
	}

	/**
	 * Being generic, this returns the block as its concrete subclass, so the fields above keep
	 * their specific types.
	 */
	private static <T extends net.minecraft.world.level.block.Block> T registerBlock(String path, T block) {
		return Registry.register(BuiltInRegistries.BLOCK, blockKey(path), block);
	}

	private static Item registerItem(String path, Item item) {
		return Registry.register(BuiltInRegistries.ITEM, itemKey(path), item);
	}
}
