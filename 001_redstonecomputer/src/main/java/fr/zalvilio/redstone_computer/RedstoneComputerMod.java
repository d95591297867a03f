/*
 * Registers the mod's five blocks, their five items and three block entity types as the static
 * fields load, and onInitialize then sets up networking and the creative tab. Static fields
 * initialize in source order, so each block exists before its item and before the block entity
 * types that list it. Two payload types are registered, and only Save gets a server receiver. That
 * receiver queues saveProgram, which checks the sender's distance and then stores the program in
 * the RedstoneComputerBlockEntity at the sent position. Three of the items are added to the game's
 * redstone blocks tab.
 */
package fr.zalvilio.redstone_computer;

import fr.zalvilio.redstone_computer.block.DisplayMatrixBlock;
import fr.zalvilio.redstone_computer.block.IoExtenderBlock;
import fr.zalvilio.redstone_computer.block.RainDetectorBlock;
import fr.zalvilio.redstone_computer.block.RedstoneComputerBlock;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric creates this initializer, and class initialization runs every static registration below
 * before onInitialize is called.
 */
public final class RedstoneComputerMod implements ModInitializer {
    public static final String MOD_ID = "redstone_computer";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Identifier.withDefaultNamespace puts this key in the minecraft namespace, so it names the
     * game's own redstone blocks tab, not a tab made by this mod.
     */
    private static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS_TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("redstone_blocks"));

    /**
     * The key passed to setId and the key registerBlock uses are both built by blockKey from one
     * path, so the block's id matches its registry entry; strength takes hardness, then blast
     * resistance.
     */
    public static final RedstoneComputerBlock REDSTONE_COMPUTER_BLOCK = registerBlock("redstone_computer",
            new RedstoneComputerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(3.5F, 6.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .setId(blockKey("redstone_computer"))));
    /**
     * The block and its item share one path, so the item is redstone_computer:redstone_computer,
     * and useBlockDescriptionPrefix makes its name key come from the block.
     */
    public static final Item REDSTONE_COMPUTER_ITEM = registerItem("redstone_computer",
            new BlockItem(REDSTONE_COMPUTER_BLOCK, new Item.Properties()
                    .useBlockDescriptionPrefix()
                    .setId(itemKey("redstone_computer"))));
    /**
     * The controller is a second RedstoneComputerBlock instance with a blue map color and hardness
     * 4.0, and it shares the computer's block entity type.
     */
    public static final RedstoneComputerBlock REDSTONE_CONTROLLER_BLOCK = registerBlock("redstone_controller",
            new RedstoneComputerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(4.0F, 6.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .setId(blockKey("redstone_controller"))));
    public static final Item REDSTONE_CONTROLLER_ITEM = registerItem("redstone_controller",
            new BlockItem(REDSTONE_CONTROLLER_BLOCK, new Item.Properties()
                    .useBlockDescriptionPrefix()
                    .setId(itemKey("redstone_controller"))));
    public static final RainDetectorBlock RAIN_DETECTOR_BLOCK = registerBlock("rain_detector",
            new RainDetectorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .strength(2.0F, 4.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .setId(blockKey("rain_detector"))));
    public static final Item RAIN_DETECTOR_ITEM = registerItem("rain_detector",
            new BlockItem(RAIN_DETECTOR_BLOCK, new Item.Properties()
                    .useBlockDescriptionPrefix()
                    .setId(itemKey("rain_detector"))));
    /**
     * Because isRedstoneConductor returns false in every state and position, this block is never
     * treated as a solid block that passes power through itself.
     */
    public static final IoExtenderBlock IO_EXTENDER_BLOCK = registerBlock("io_extender",
            new IoExtenderBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.METAL)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .requiresCorrectToolForDrops()
                    .setId(blockKey("io_extender"))));
    public static final Item IO_EXTENDER_ITEM = registerItem("io_extender",
            new BlockItem(IO_EXTENDER_BLOCK, new Item.Properties()
                    .useBlockDescriptionPrefix()
                    .setId(itemKey("io_extender"))));
    /**
     * The lightLevel lambda ignores the state, so the matrix always emits light level 6.
     */
    public static final DisplayMatrixBlock DISPLAY_MATRIX_BLOCK = registerBlock("display_matrix",
            new DisplayMatrixBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.GLASS)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 6)
                    .setId(blockKey("display_matrix"))));
    public static final Item DISPLAY_MATRIX_ITEM = registerItem("display_matrix",
            new BlockItem(DISPLAY_MATRIX_BLOCK, new Item.Properties()
                    .useBlockDescriptionPrefix()
                    .setId(itemKey("display_matrix"))));

    /**
     * Both the computer and the controller blocks are listed, so either one carries a
     * RedstoneComputerBlockEntity and saveProgram accepts saves aimed at either.
     */
    public static final BlockEntityType<RedstoneComputerBlockEntity> REDSTONE_COMPUTER_BLOCK_ENTITY =
            Registry.register(
                    BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    id("redstone_computer"),
                    FabricBlockEntityTypeBuilder.create(
                            RedstoneComputerBlockEntity::new,
                            REDSTONE_COMPUTER_BLOCK,
                            REDSTONE_CONTROLLER_BLOCK
                    ).build()
            );
    public static final BlockEntityType<IoExtenderBlockEntity> IO_EXTENDER_BLOCK_ENTITY =
            Registry.register(
                    BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    id("io_extender"),
                    FabricBlockEntityTypeBuilder.create(
                            IoExtenderBlockEntity::new,
                            IO_EXTENDER_BLOCK
                    ).build()
            );
    public static final BlockEntityType<DisplayMatrixBlockEntity> DISPLAY_MATRIX_BLOCK_ENTITY =
            Registry.register(
                    BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    id("display_matrix"),
                    FabricBlockEntityTypeBuilder.create(
                            DisplayMatrixBlockEntity::new,
                            DISPLAY_MATRIX_BLOCK
                    ).build()
            );

    @Override
    public void onInitialize() {
        // A payload type must be registered with its codec before it can be sent or received: Open
        // travels from server to client and Save from client to server.
        PayloadTypeRegistry.clientboundPlay().register(
                OpenRedstoneComputerPayload.TYPE,
                OpenRedstoneComputerPayload.STREAM_CODEC
        );
        PayloadTypeRegistry.serverboundPlay().register(
                SaveRedstoneComputerPayload.TYPE,
                SaveRedstoneComputerPayload.STREAM_CODEC
        );
        // The receiver does no work itself; it queues saveProgram on the server's executor, so the
        // world and block entity are touched inside a server task.
        ServerPlayNetworking.registerGlobalReceiver(
                SaveRedstoneComputerPayload.TYPE,
                (payload, context) -> context.server().execute(() -> saveProgram(context.player(), payload))
        );

        // Entries are added through the tab's modify event; io_extender and display_matrix items
        // are not among them.
        CreativeModeTabEvents.modifyOutputEvent(REDSTONE_BLOCKS_TAB).register(entries -> {
            entries.accept(REDSTONE_COMPUTER_ITEM);
            entries.accept(REDSTONE_CONTROLLER_ITEM);
            entries.accept(RAIN_DETECTOR_ITEM);
        });

        LOGGER.info("Redstone Computer 8-bit charge.");
    }

    /**
     * Example: id("io_extender") gives redstone_computer:io_extender.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * The position and program both come from the client, and the only check made before the write
     * is the distance test below.
     */
    private static void saveProgram(ServerPlayer player, SaveRedstoneComputerPayload payload) {
        // Ignore saves from players more than 8 blocks away
        if (player.distanceToSqr(Vec3.atCenterOf(payload.pos())) > 64.0D) {
            // The distance is squared and measured to the block centre, so exactly 8 blocks (64.0)
            // still passes; a farther sender gets no message at all.
            return;
        }

        // Any other block entity, or none, at that position is ignored silently; on success the
        // computer's status string is sent back as an overlay message.
        if (player.level().getBlockEntity(payload.pos()) instanceof RedstoneComputerBlockEntity computer) {
            computer.setProgram(payload.program());
            player.sendOverlayMessage(Component.literal(computer.status()));
        }
    }

    /**
     * Block keys and item keys use the same id, so a block and its item registered with one path
     * share one name.
     */
    private static ResourceKey<Block> blockKey(String path) {
        return ResourceKey.create(Registries.BLOCK, id(path));
    }

    private static ResourceKey<Item> itemKey(String path) {
        return ResourceKey.create(Registries.ITEM, id(path));
    }

    /**
     * The block passed in is returned with its own type, so fields keep their subclass type, for
     * example RainDetectorBlock.
     */
    private static <T extends Block> T registerBlock(String path, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, blockKey(path), block);
    }

    private static Item registerItem(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, itemKey(path), item);
    }
}
