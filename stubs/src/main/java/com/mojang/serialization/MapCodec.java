package com.mojang.serialization;

/**
 * Stand-in for DataFixerUpper's MapCodec (not the real library). Only a type here: the stand-in
 * never serialises blocks through codecs.
 */
public final class MapCodec<A> {
}
