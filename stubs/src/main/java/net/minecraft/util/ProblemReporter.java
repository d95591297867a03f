package net.minecraft.util;

/**
 * Stand-in for Minecraft's problem reporter (not the real game): saving here reports nothing.
 */
public interface ProblemReporter {
	ProblemReporter DISCARDING = new ProblemReporter() {
	};
}
