package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's player (not the real game): a position, a yaw, a sneak flag, and the
 * chat and action-bar messages it received.
 */
public abstract class Player {
	private final Level level;
	private final List<String> systemMessages = new ArrayList<>();
	private final List<String> overlayMessages = new ArrayList<>();
	private Vec3 position = Vec3.ZERO;
	private float yRot;
	private boolean shiftKeyDown;

	protected Player(Level level) {
		this.level = level;
	}

	public Level level() {
		return level;
	}

	public void setPos(double x, double y, double z) {
		position = new Vec3(x, y, z);
	}

	public double distanceToSqr(Vec3 target) {
		return position.distanceToSqr(target);
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public Direction getDirection() {
		return Direction.fromYRot(yRot);
	}

	public boolean isShiftKeyDown() {
		return shiftKeyDown;
	}

	public void setShiftKeyDown(boolean shiftKeyDown) {
		this.shiftKeyDown = shiftKeyDown;
	}

	/**
	 * Unlike the game, which sends the message to the player's client, this only records its text
	 * for systemMessages to return.
	 */
	public void sendSystemMessage(Component message) {
		systemMessages.add(message.getString());
	}

	public void sendOverlayMessage(Component message) {
		overlayMessages.add(message.getString());
	}

	public List<String> systemMessages() {
		return systemMessages;
	}

	public List<String> overlayMessages() {
		return overlayMessages;
	}
}
