package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Stand-in for Minecraft's boolean property (not the real game).
 */
public final class BooleanProperty extends Property<Boolean> {
	private BooleanProperty(String name) {
		super(name, Boolean.class, List.of(false, true));
	}

	public static BooleanProperty create(String name) {
		return new BooleanProperty(name);
	}
}
