package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Fabric API's client networking (not the real API). The one client plays as the
 * server player that the server last sent to; what it sends reaches the server as that player.
 */
public final class ClientPlayNetworking {
	private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
	private static ServerPlayer connection;

	private ClientPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type, handler) == null;
	}

	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return connection != null && ServerPlayNetworking.getGlobalReceivers().contains(type.id());
	}

	/**
	 * Runs the server's handler at once on the calling thread with an encoded-then-decoded copy,
	 * where Fabric queues the packet on the connection.
	 */
	public static void send(CustomPacketPayload payload) {
		ServerPlayNetworking.receive(connection, PayloadTypeRegistry.transfer(PayloadTypeRegistry.serverboundPlay(), payload));
	}

	@SuppressWarnings("unchecked")
	public static void receive(ServerPlayer player, CustomPacketPayload payload) {
		connection = player;
		PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
		if (handler != null) {
			handler.receive(payload, new Context(Minecraft.getInstance()));
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public record Context(Minecraft client) {
	}
}
