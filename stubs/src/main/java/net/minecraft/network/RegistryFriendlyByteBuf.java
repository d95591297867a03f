package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for Minecraft's network buffer (not the real game), over a netty ByteBuf: VarInts,
 * length-prefixed UTF-8 strings and VarInt arrays, each held to the limit the caller passes.
 */
public class RegistryFriendlyByteBuf {
	private final ByteBuf source;

	/**
	 * Unlike the game, whose constructor also takes registry access, this wraps only the netty
	 * buffer.
	 */
	public RegistryFriendlyByteBuf(ByteBuf source) {
		this.source = source;
	}

	public void writeVarInt(int value) {
		int rest = value;
		while ((rest & ~0x7F) != 0) {
			source.writeByte((rest & 0x7F) | 0x80);
			rest >>>= 7;
		}
		source.writeByte(rest);
	}

	public int readVarInt() {
		int value = 0;
		int shift = 0;
		byte next;
		do {
			if (shift >= 35) {
				throw new IllegalArgumentException("VarInt too big");
			}
			next = source.readByte();
			value |= (next & 0x7F) << shift;
			shift += 7;
		} while ((next & 0x80) != 0);
		return value;
	}

	public void writeUtf(String text, int maxLength) {
		if (text.length() > maxLength) {
			throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		writeVarInt(bytes.length);
		source.writeBytes(bytes);
	}

	public String readUtf(int maxLength) {
		int byteLength = readVarInt();
		// A character takes at most three UTF-8 bytes here.
		if (byteLength > maxLength * 3) {
			throw new IllegalArgumentException("String too big (was " + byteLength + " bytes, max " + maxLength * 3 + ")");
		}
		String text = source.readCharSequence(byteLength, StandardCharsets.UTF_8).toString();
		if (text.length() > maxLength) {
			throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
		}
		return text;
	}

	public void writeVarIntArray(int[] values) {
		writeVarInt(values.length);
		for (int value : values) {
			writeVarInt(value);
		}
	}

	public int[] readVarIntArray(int maxLength) {
		int length = readVarInt();
		if (length > maxLength) {
			throw new IllegalArgumentException("VarIntArray with size " + length + " is bigger than allowed " + maxLength);
		}
		int[] values = new int[length];
		for (int index = 0; index < length; index++) {
			values[index] = readVarInt();
		}
		return values;
	}

	/**
	 * Unlike the game, which packs the position into one long, this writes three four-byte ints.
	 */
	public void writeBlockPos(BlockPos pos) {
		source.writeInt(pos.getX());
		source.writeInt(pos.getY());
		source.writeInt(pos.getZ());
	}

	public BlockPos readBlockPos() {
		return new BlockPos(source.readInt(), source.readInt(), source.readInt());
	}

	public void writeBoolean(boolean value) {
		source.writeBoolean(value);
	}

	public boolean readBoolean() {
		return source.readBoolean();
	}
}
