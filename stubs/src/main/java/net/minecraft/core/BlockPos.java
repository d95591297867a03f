package net.minecraft.core;

/**
 * Stand-in for Minecraft's block position (not the real game): an immutable x, y, z.
 */
public final class BlockPos {
	public static final BlockPos ZERO = new BlockPos(0, 0, 0);

	private final int x;
	private final int y;
	private final int z;

	public BlockPos(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public BlockPos relative(Direction direction) {
		return relative(direction, 1);
	}

	public BlockPos relative(Direction direction, int steps) {
		return new BlockPos(x + direction.getStepX() * steps, y + direction.getStepY() * steps, z + direction.getStepZ() * steps);
	}

	public BlockPos above() {
		return relative(Direction.UP);
	}

	/**
	 * Unlike the game, which also has a mutable subclass, positions here never change, so this
	 * returns the position itself.
	 */
	public BlockPos immutable() {
		return this;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
	}

	@Override
	public int hashCode() {
		return (y + z * 31) * 31 + x;
	}

	@Override
	public String toString() {
		return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
	}
}
