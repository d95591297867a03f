package net.minecraft.resources;

/**
 * Stand-in for Minecraft's namespaced id (not the real game). A namespace holds a-z, 0-9, _, - and
 * .; a path may hold / as well.
 */
public record Identifier(String namespace, String path) {
	public static final String DEFAULT_NAMESPACE = "minecraft";

	public Identifier {
		if (!isValid(namespace, false) || !isValid(path, true)) {
			throw new IllegalArgumentException("Invalid id: " + namespace + ":" + path);
		}
	}

	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	public static Identifier withDefaultNamespace(String path) {
		return new Identifier(DEFAULT_NAMESPACE, path);
	}

	/**
	 * An id without a colon is in the default namespace. Null when a character is not allowed.
	 */
	public static Identifier tryParse(String id) {
		int colon = id.indexOf(':');
		String namespace = colon >= 0 ? id.substring(0, colon) : DEFAULT_NAMESPACE;
		String path = colon >= 0 ? id.substring(colon + 1) : id;
		return isValid(namespace, false) && isValid(path, true) ? new Identifier(namespace, path) : null;
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}

	private static boolean isValid(String text, boolean path) {
		return !text.isEmpty() && text.chars().allMatch(c -> c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/');
	}
}
