package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's multi-line text box (not the real game): it keeps its value within the
 * character limit and tells its listener of each change. Looks are not kept.
 */
public final class MultiLineEditBox extends AbstractWidget {
	private String value = "";
	private int characterLimit = Integer.MAX_VALUE;
	private Consumer<String> valueListener = value -> {
	};

	private MultiLineEditBox(Component message) {
		super(message);
	}

	public static Builder builder() {
		return new Builder();
	}

	public void setCharacterLimit(int characterLimit) {
		this.characterLimit = characterLimit;
	}

	/**
	 * Empty here, unlike Minecraft, where the box then refuses text beyond that many lines.
	 */
	public void setLineLimit(int lineLimit) {
	}

	public void setValueListener(Consumer<String> valueListener) {
		this.valueListener = valueListener;
	}

	public void setValue(String text) {
		value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
		valueListener.accept(value);
	}

	public String getValue() {
		return value;
	}

	public static final class Builder {
		public Builder setX(int x) {
			return this;
		}

		public Builder setY(int y) {
			return this;
		}

		public Builder setPlaceholder(Component placeholder) {
			return this;
		}

		public Builder setTextColor(int color) {
			return this;
		}

		public Builder setCursorColor(int color) {
			return this;
		}

		public Builder setTextShadow(boolean textShadow) {
			return this;
		}

		public Builder setShowBackground(boolean showBackground) {
			return this;
		}

		public Builder setShowDecorations(boolean showDecorations) {
			return this;
		}

		/**
		 * Drops font, width and height, and the setters above keep nothing, unlike Minecraft's
		 * builder.
		 */
		public MultiLineEditBox build(Font font, int width, int height, Component message) {
			return new MultiLineEditBox(message);
		}
	}
}
