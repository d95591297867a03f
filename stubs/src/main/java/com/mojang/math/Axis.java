package com.mojang.math;

import org.joml.Quaternionf;

/**
 * Stand-in for Minecraft's Axis (not the real game): rotations about a world axis, through JOML.
 */
@FunctionalInterface
public interface Axis {
	Axis YP = radians -> new Quaternionf().rotationY(radians);

	Quaternionf rotation(float radians);

	default Quaternionf rotationDegrees(float degrees) {
		return rotation((float) Math.toRadians(degrees));
	}
}
