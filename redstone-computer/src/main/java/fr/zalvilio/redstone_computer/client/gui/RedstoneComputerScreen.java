/*
 * Client screen for editing the program of a redstone computer or controller, built from a
 * snapshot payload sent by the server. The constructor picks the colour theme and seeds the draft
 * text and status line from the snapshot. init builds the editor and buttons, and the editor's
 * listener keeps draft in step so that rerunning init, as on a window resize, keeps typed text.
 * Each frame redraws the panels from the snapshot's fields. Saving sends the editor text and the
 * block position back to the server, and the example buttons replace the draft.
 */
package fr.zalvilio.redstone_computer.client.gui;

import fr.zalvilio.redstone_computer.network.OpenRedstoneComputerPayload;
import fr.zalvilio.redstone_computer.network.SaveRedstoneComputerPayload;
import fr.zalvilio.redstone_computer.vm.RedstoneProgram;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

public final class RedstoneComputerScreen extends Screen {
	/**
	 * Colours are ARGB ints in Theme's field order; only the overlay has partial alpha, so the
	 * world stays visible behind the panel.
	 */
	private static final Theme COMPUTER_THEME = new Theme(
			0xD80B0908,
			0xFF17100E,
			0xFF0B0807,
			0xFF6D211C,
			0xFFFFD8B0,
			0xFFBE7F68,
			0xFFFF3B30,
			0xFF73D17B);
	private static final Theme CONTROLLER_THEME = new Theme(
			0xD8060B16,
			0xFF0B1320,
			0xFF050914,
			0xFF1B5D9C,
			0xFFD6ECFF,
			0xFF81A6CC,
			0xFF4DB8FF,
			0xFF5FFFE6);
	/**
	 * Example programs are copied verbatim into the editor by the mode-specific buttons in init.
	 */
	private static final String AND_GATE_EXAMPLE = """
			; Analog AND gate: NORTH + WEST -> EAST
			LD A, NORTH
			MIN A, WEST
			OUT EAST, A
			COMPARE A
			HALT
			""";
	private static final String ITEM_FILTER_EXAMPLE = """
			; Filtre: fer -> DOWN, reste -> EAST
			COUNT C
			BOOL C
			MATCH B, minecraft:iron_ingot
			ROUTEIF B, DOWN, 1
			EQ B, 0
			AND B, C
			ROUTEIF B, EAST, 1
			OUT SOUTH, B
			COMPARE ITEMS
			HALT
			""";
	private static final String BUS_RELAY_EXAMPLE = """
			; Controller bus: WEST data -> EAST
			; NORTH clock -> SOUTH ready
			LD A, WEST
			LD B, NORTH
			OUT EAST, A
			BOOL B
			OUT SOUTH, B
			COMPARE A
			HALT
			""";
	private static final String LATCH_EXAMPLE = """
			; Controller latch: NORTH writes WEST into RAM
			LD A, WEST
			LD B, NORTH
			BOOL B
			JZ read
			LD [0], A
			read:
			LD C, [0]
			OUT EAST, C
			COMPARE C
			HALT
			""";

	private final OpenRedstoneComputerPayload snapshot;
	private final Theme theme;
	private MultiLineEditBox editor;
	/**
	 * Holds the editor text outside the widget so it outlives the widget when init runs again;
	 * written by the editor listener and by setDraft.
	 */
	private String draft;
	/**
	 * Starts as the server's status but is then overwritten only by local messages from save or
	 * setDraft, never refreshed from the server.
	 */
	private String localStatus;

	public RedstoneComputerScreen(OpenRedstoneComputerPayload snapshot) {
		// super must run before this.snapshot is assigned, so the title comes from a static helper
		// that tolerates a null snapshot.
		super(Component.translatable(titleKey(snapshot)));
		this.snapshot = snapshot;
		this.theme = snapshot.controller() ? CONTROLLER_THEME : COMPUTER_THEME;
		this.draft = snapshot.program();
		this.localStatus = snapshot.status();
	}

	@Override
	protected void init() {
		int panelX = panelX();
		int panelY = panelY();
		int panelW = panelWidth();
		int panelH = panelHeight();
		// The editor leaves 210 px on the right for the status panel and 92 px vertically for the
		// header and bottom rows; with panelW 720 it spans 506 px, ending 32 px before the status
		// panel at panelW - 182.
		int editorX = panelX + 14;
		int editorY = panelY + 42;
		int editorW = panelW - 210;
		int editorH = panelH - 92;

		editor = MultiLineEditBox.builder()
				.setX(editorX)
				.setY(editorY)
				.setPlaceholder(Component.literal(snapshot.controller() ? "LD A, WEST" : "LD A, NORTH"))
				.setTextColor(theme.text())
				.setCursorColor(theme.accent())
				.setTextShadow(false)
				.setShowBackground(true)
				.setShowDecorations(true)
				.build(this.font, editorW, editorH, Component.literal("Programme"));
		// Caps input at the program size limit defined by RedstoneProgram, so the editor cannot
		// build a longer text than that constant.
		editor.setCharacterLimit(RedstoneProgram.MAX_PROGRAM_CHARS);
		editor.setLineLimit(128);
		// The value is set before the listener is attached, so this restore does not pass through
		// the listener.
		editor.setValue(draft);
		editor.setValueListener(value -> draft = value);
		this.addRenderableWidget(editor);

		int buttonY = panelY + panelH - 34;
		this.addRenderableWidget(Button.builder(Component.literal("Sauver"), ignored -> save())
				.bounds(editorX, buttonY, 82, 20).build());
		// Both example buttons pick their label and program by mode, so one layout serves
		// computers and controllers.
		this.addRenderableWidget(Button.builder(
						Component.literal(snapshot.controller() ? "Bus" : "AND"),
						ignored -> setDraft(snapshot.controller() ? BUS_RELAY_EXAMPLE : AND_GATE_EXAMPLE))
				.bounds(editorX + 90, buttonY, 62, 20).build());
		this.addRenderableWidget(Button.builder(
						Component.literal(snapshot.controller() ? "Memoire" : "Filtre"),
						ignored -> setDraft(snapshot.controller() ? LATCH_EXAMPLE : ITEM_FILTER_EXAMPLE))
				.bounds(editorX + 160, buttonY, 72, 20).build());
		this.addRenderableWidget(Button.builder(Component.literal("Fermer"), ignored -> onClose())
				.bounds(panelX + panelW - 90, buttonY, 76, 20).build());

		this.setInitialFocus(editor);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Full-screen overlay first, then panel body, outline and darker 30 px header band, so
		// later layers paint over earlier ones.
		graphics.fill(0, 0, this.width, this.height, theme.overlay());

		int panelX = panelX();
		int panelY = panelY();
		int panelW = panelWidth();
		int panelH = panelHeight();
		graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, theme.panel());
		graphics.outline(panelX, panelY, panelW, panelH, theme.panelLine());
		graphics.fill(panelX, panelY, panelX + panelW, panelY + 30, theme.panelDark());
		graphics.text(this.font, this.title, panelX + 12, panelY + 11, theme.text(), false);

		String powerLabel = snapshot.controller()
				? (snapshot.powered() ? "CTRL ONLINE" : "CTRL OFFLINE")
				: (snapshot.powered() ? "POWER ON" : "POWER OFF");
		graphics.text(this.font, powerLabel, panelX + panelW - 88, panelY + 11, snapshot.powered() ? theme.powerOn() : theme.muted(), false);

		// Placed at panelW - 182 with width 168, it ends 14 px from the right edge and shares the
		// editor's top and height.
		drawStatusPanel(graphics, panelX + panelW - 182, panelY + 42, 168, panelH - 92);
		graphics.text(this.font, "Status: " + localStatus, panelX + 14, panelY + panelH - 58, theme.muted(), false);

		// Called last so the editor and buttons are drawn above the hand-drawn panels.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private void drawStatusPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
		graphics.fill(x, y, x + w, y + h, theme.panelDark());
		graphics.outline(x, y, w, h, theme.panelLine());
		graphics.text(this.font, snapshot.controller() ? "Bus" : "Ports", x + 8, y + 8, theme.text(), false);
		// Controllers show role-labelled bus faces instead of the six raw port rows and return
		// before the port layout.
		if (snapshot.controller()) {
			drawBusPanel(graphics, x, y);
			return;
		}
		int rowY = y + 24;
		drawPort(graphics, x, rowY, "N", Direction.NORTH);
		drawPort(graphics, x, rowY + 14, "S", Direction.SOUTH);
		drawPort(graphics, x, rowY + 28, "E", Direction.EAST);
		drawPort(graphics, x, rowY + 42, "W", Direction.WEST);
		drawPort(graphics, x, rowY + 56, "U", Direction.UP);
		drawPort(graphics, x, rowY + 70, "D", Direction.DOWN);

		int infoY = rowY + 96;
		graphics.text(this.font, "CMP " + snapshot.comparator(), x + 8, infoY, theme.muted(), false);
		graphics.text(this.font, "IN  " + snapshot.inputItems() + " items", x + 8, infoY + 14, theme.muted(), false);
		graphics.text(this.font, "OUT " + snapshot.outputItems() + " items", x + 8, infoY + 28, theme.muted(), false);
		graphics.text(this.font, snapshot.controller() ? "BUS 6 faces" : "RAM 256 bytes", x + 8, infoY + 50, theme.muted(), false);
	}

	private void drawBusPanel(GuiGraphicsExtractor graphics, int x, int y) {
		int rowY = y + 24;
		// Each row reads one face from inputs or outputs depending on the flag; WEST reads inputs,
		// EAST reads outputs.
		drawBusRole(graphics, x, rowY, "WEST", "BUS_IN", Direction.WEST, true);
		drawBusRole(graphics, x, rowY + 14, "EAST", "BUS_OUT", Direction.EAST, false);
		drawBusRole(graphics, x, rowY + 28, "NORTH", "CLOCK", Direction.NORTH, true);
		drawBusRole(graphics, x, rowY + 42, "SOUTH", "READY", Direction.SOUTH, false);
		drawBusRole(graphics, x, rowY + 56, "UP", "MODE", Direction.UP, true);
		drawBusRole(graphics, x, rowY + 70, "DOWN", "RESET", Direction.DOWN, true);

		int infoY = rowY + 96;
		graphics.text(this.font, "CMP " + snapshot.comparator(), x + 8, infoY, theme.muted(), false);
		graphics.text(this.font, "IN  " + snapshot.inputItems() + " items", x + 8, infoY + 14, theme.muted(), false);
		graphics.text(this.font, "OUT " + snapshot.outputItems() + " items", x + 8, infoY + 28, theme.muted(), false);
		graphics.text(this.font, "RAM 1024 bytes", x + 8, infoY + 50, theme.muted(), false);
	}

	private void drawBusRole(GuiGraphicsExtractor graphics, int x, int y, String face, String role, Direction direction, boolean input) {
		// A non-zero signal colours both the label and the number with the accent; zero leaves
		// them in normal and muted colours.
		int signal = valueAt(input ? snapshot.inputs() : snapshot.outputs(), direction);
		int color = signal > 0 ? theme.accent() : theme.text();
		graphics.text(this.font, face + " = " + role, x + 8, y, color, false);
		graphics.text(this.font, Integer.toString(signal), x + 140, y, signal > 0 ? theme.accent() : theme.muted(), false);
	}

	private void drawPort(GuiGraphicsExtractor graphics, int x, int y, String label, Direction direction) {
		int input = valueAt(snapshot.inputs(), direction);
		int output = valueAt(snapshot.outputs(), direction);
		graphics.text(this.font, label, x + 8, y, theme.text(), false);
		graphics.text(this.font, "IN " + input, x + 28, y, input > 0 ? theme.accent() : theme.muted(), false);
		graphics.text(this.font, "OUT " + output, x + 86, y, output > 0 ? theme.accent() : theme.muted(), false);
	}

	private void save() {
		// canSend is false when the server has not registered the save payload type, and then only
		// the local status changes.
		if (ClientPlayNetworking.canSend(SaveRedstoneComputerPayload.TYPE)) {
			// The editor's current text is sent, which matches draft because the listener mirrors
			// every edit.
			ClientPlayNetworking.send(new SaveRedstoneComputerPayload(snapshot.pos(), editor.getValue()));
			localStatus = "Programme envoye au serveur.";
		} else {
			localStatus = "Le serveur ne prend pas la sauvegarde.";
		}
	}

	private void setDraft(String value) {
		draft = value;
		editor.setValue(value);
		localStatus = "Brouillon charge.";
	}

	private int panelWidth() {
		// Capped at 720 px but kept 12 px from each window edge; a 500 px wide window gives a 476
		// px panel.
		return Math.min(720, this.width - 24);
	}

	private int panelHeight() {
		return Math.min(430, this.height - 24);
	}

	private int panelX() {
		// Half the leftover width centres the panel; width 500 with panel 476 gives x = 12.
		return (this.width - panelWidth()) / 2;
	}

	private int panelY() {
		return (this.height - panelHeight()) / 2;
	}

	private static int valueAt(int[] values, Direction direction) {
		// Minecraft's Direction ordinal order is DOWN, UP, NORTH, SOUTH, WEST, EAST, so NORTH
		// reads index 2; an array shorter than the index yields 0 rather than throwing.
		int index = direction.ordinal();
		return index >= 0 && index < values.length ? values[index] : 0;
	}

	private static String titleKey(OpenRedstoneComputerPayload snapshot) {
		return snapshot != null && snapshot.controller()
				? "screen.redstone_computer.controller_title"
				: "screen.redstone_computer.title";
	}

	/**
	 * Colour set for one mode, in ARGB; text and accent also set the editor's text and cursor
	 * colours.
	 */
	private record Theme(
			int overlay,
			int panel,
			int panelDark,
			int panelLine,
			int text,
			int muted,
			int accent,
			int powerOn) {
	}
}
