package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Stand-in for Minecraft's block state property (not the real game): a name and its values in
 * order.
 */
public abstract class Property<T extends Comparable<T>> {
	private final String name;
	private final Class<T> valueClass;
	private final List<T> possibleValues;

	protected Property(String name, Class<T> valueClass, List<T> possibleValues) {
		this.name = name;
		this.valueClass = valueClass;
		this.possibleValues = List.copyOf(possibleValues);
	}

	public String getName() {
		return name;
	}

	public Class<T> getValueClass() {
		return valueClass;
	}

	public List<T> getPossibleValues() {
		return possibleValues;
	}
}
