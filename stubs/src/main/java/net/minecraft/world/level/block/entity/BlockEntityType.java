package net.minecraft.world.level.block.entity;

/**
 * Stand-in for Minecraft's block entity type (not the real game): only an identity to register and
 * compare. The level makes block entities through their block's newBlockEntity, as the game does.
 */
public final class BlockEntityType<T extends BlockEntity> {
}
