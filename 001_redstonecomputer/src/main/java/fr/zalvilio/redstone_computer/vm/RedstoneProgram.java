/*
 * Compiles a small line-based assembly text into an immutable program and runs it against a Host
 * that supplies ports, RAM, the comparator signal and item input. compile strips the text and
 * splits it into instructions and labels with parse. It then checks operand counts and jump
 * targets with validate, and turns any ProgramException into an invalid program with a
 * line-numbered message. Each tick starts a fresh Cpu at the first instruction and steps through
 * execute until the program ends, halts, fails or uses up its budget. Registers and flags do not
 * survive between ticks, so lasting state lives only in the host's RAM, outputs or comparator.
 */
package fr.zalvilio.redstone_computer.vm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Small assembly language for the Redstone Computer.
 *
 * Besides register, RAM and output instructions, it offers primitives for item handling:
 * - MATCH <rN>, <item>: set rN to 15 when the current input item matches, else 0.
 * - COUNT <rN>, [item]: read how many items match in the input inventory.
 * - PUSH [n]: push up to n items.
 * - PUSHIF <cond>, [n]: push only when cond is positive.
 * - ROUTE <face>, [n]: push up to n items to the given face.
 * - ROUTEIF <cond>, <face>, [n]: route only when cond is positive.
 */
public final class RedstoneProgram {
    /**
     * Measured after strip; longer text is rejected as a whole before any parsing.
     */
    public static final int MAX_PROGRAM_CHARS = 4096;
    /**
     * Counts instructions only; blank lines, comment lines and lines holding just labels do not
     * use up this limit.
     */
    public static final int MAX_INSTRUCTIONS = 128;
    /**
     * Returned by Host.instructionBudget when a host does not override it; tick raises any value
     * below 1 to 1.
     */
    private static final int DEFAULT_INSTRUCTION_BUDGET = 96;

    /**
     * Shared valid program with no instructions, returned for null or blank source; ticking it
     * executes nothing and just returns its status.
     */
    private static final RedstoneProgram EMPTY = new RedstoneProgram(List.of(), Map.of(), "OK: programme vide.", true);

    private final List<Instruction> instructions;
    private final Map<String, Integer> labels;
    private final String status;
    private final boolean valid;

    private RedstoneProgram(List<Instruction> instructions, Map<String, Integer> labels, String status, boolean valid) {
        // Immutable copies keep the program unchanged even if the lists built during parsing are
        // modified later.
        this.instructions = List.copyOf(instructions);
        this.labels = Map.copyOf(labels);
        this.status = status;
        this.valid = valid;
    }

    public static RedstoneProgram empty() {
        return EMPTY;
    }

    public static RedstoneProgram compile(String source) {
        String program = source == null ? "" : source.strip();
        if (program.isEmpty()) {
            return empty();
        }
        if (program.length() > MAX_PROGRAM_CHARS) {
            return invalid("Programme trop long: " + program.length() + "/" + MAX_PROGRAM_CHARS + " caracteres.");
        }
        try {
            ParseResult parsed = parse(program);
            // Validation runs only after the whole text is parsed, so a jump may target a label
            // defined further down.
            for (Instruction instruction : parsed.instructions()) {
                validate(instruction, parsed.labels());
            }
            String status = "OK: " + parsed.instructions().size() + " instructions, " + parsed.labels().size() + " labels.";
            return new RedstoneProgram(parsed.instructions(), parsed.labels(), status, true);
        } catch (ProgramException exception) {
            return invalid("Erreur ligne " + exception.line() + ": " + exception.getMessage());
        }
    }

    public boolean isValid() {
        return valid;
    }

    public String status() {
        return status;
    }

    /**
     * Returns the status for a normal end or HALT, a pause message when the budget runs out
     * mid-program, or a line-numbered error; an invalid program returns its compile message
     * without running. Exceptions other than ProgramException thrown by the host are not caught
     * here.
     */
    public String tick(Host host) {
        if (!valid) {
            return status;
        }

        // A new Cpu per call means every tick starts at instruction 0 with all registers at 0 and
        // both flags false.
        Cpu cpu = new Cpu();
        int pc = 0;
        // A host returning 0 or a negative budget still gets one instruction per tick.
        int instructionBudget = Math.max(1, host.instructionBudget());
        int budget = instructionBudget;
        try {
            // The post-decrement runs only when pc is in range, so a program that ends on its
            // last permitted instruction leaves budget at 0. Only an unfinished program pauses.
            while (pc >= 0 && pc < instructions.size() && budget-- > 0) {
                Instruction instruction = instructions.get(pc);
                int next = execute(instruction, cpu, host, pc + 1);
                if (next == Halt.NOW) {
                    return status;
                }
                // next always lies in 0..size: either pc + 1 or a label address, and a label
                // placed after the last instruction maps to size, which ends the loop normally.
                pc = next;
            }
            // Example with budget 96: the loop "top: INC A" then "JMP top" runs 96 instructions,
            // ends with pc back at 0 and reports a pause; the next tick restarts it from the top
            // with cleared registers.
            if (budget <= 0 && pc < instructions.size()) {
                return "Pause: budget CPU atteint (" + instructionBudget + " instructions/tick).";
            }
            return status;
        } catch (ProgramException exception) {
            return "Erreur ligne " + exception.line() + ": " + exception.getMessage();
        }
    }

    private static RedstoneProgram invalid(String message) {
        return new RedstoneProgram(List.of(), Map.of(), message, false);
    }

    /**
     * Runs one instruction and returns the index of the following one, a label address for a taken
     * jump, or Halt.NOW; runtime problems are raised as ProgramException carrying the
     * instruction's line.
     */
    private int execute(Instruction instruction, Cpu cpu, Host host, int next) {
        String op = instruction.op();
        List<String> args = instruction.args();

        switch (op) {
            case "NOP" -> {
                return next;
            }
            case "HALT", "END", "STOP" -> {
                return Halt.NOW;
            }
            // LD, LOAD and RECV behave exactly like MOV and SET below: the source is evaluated
            // first, then written through setTarget.
            case "LD", "LOAD", "RECV" -> {
                requireArgs(instruction, 2);
                setTarget(instruction, args.get(0), valueOf(instruction, args.get(1), cpu, host), cpu, host);
                return next;
            }
            case "MOV", "SET" -> {
                requireArgs(instruction, 2);
                setTarget(instruction, args.get(0), valueOf(instruction, args.get(1), cpu, host), cpu, host);
                return next;
            }
            case "STORE" -> {
                requireArgs(instruction, 2);
                // The first operand is evaluated as the RAM address and the second as the value;
                // neither is masked here, so their range is left to the host.
                host.writeRam(valueOf(instruction, args.get(0), cpu, host), valueOf(instruction, args.get(1), cpu, host));
                return next;
            }
            case "OUT", "POWER", "SEND" -> {
                requireArgs(instruction, 2);
                // The port name reaches the host as written here. setTarget passes it upper-cased.
                // A refused port becomes an error on this line, as in setTarget.
                try {
                    host.writeOutput(args.get(0), valueOf(instruction, args.get(1), cpu, host));
                } catch (IllegalArgumentException exception) {
                    throw new ProgramException(instruction.line(), exception.getMessage());
                }
                return next;
            }
            // As an op, COMPARE writes the comparator signal and leaves registers and flags alone;
            // as an operand in valueOf it reads that signal instead.
            case "ANALOG", "COMPARE", "COMPARATOR" -> {
                requireArgs(instruction, 1);
                host.writeComparator(valueOf(instruction, args.get(0), cpu, host));
                return next;
            }
            // The first argument must name a register, the second may be any value form. The
            // result is masked to 0..255 and sets zero; only ADD and SUB update carry, the other
            // operations keep the previous carry.
            case "ADD", "SUB", "AND", "OR", "XOR", "MIN", "MAX", "SHL", "SHR" -> {
                requireArgs(instruction, 2);
                int register = registerIndex(instruction, args.get(0));
                int left = cpu.registers[register];
                int right = valueOf(instruction, args.get(1), cpu, host);
                int result = switch (op) {
                    case "ADD" -> {
                        // Example: A = 200, ADD A, 100 gives 300, so carry is set and A becomes
                        // 300 & 0xFF = 44.
                        cpu.carry = left + right > 0xFF;
                        yield left + right;
                    }
                    case "SUB" -> {
                        // Carry here means borrow: A = 5, SUB A, 7 sets carry and leaves A = -2 &
                        // 0xFF = 254.
                        cpu.carry = left < right;
                        yield left - right;
                    }
                    case "AND" -> left & right;
                    case "OR" -> left | right;
                    case "XOR" -> left ^ right;
                    case "MIN" -> Math.min(left, right);
                    case "MAX" -> Math.max(left, right);
                    // The shift distance is clamped to 0..7, so SHL A, 20 shifts by 7; bits pushed
                    // past bit 7 are dropped by the mask, e.g. 0x81 shifted left by 1 gives 0x02.
                    case "SHL" -> left << Math.max(0, Math.min(7, right));
                    case "SHR" -> left >>> Math.max(0, Math.min(7, right));
                    default -> left;
                };
                // byteValue keeps every register within 0..255 even when an operand was negative
                // or above 255.
                cpu.registers[register] = byteValue(result);
                cpu.zero = cpu.registers[register] == 0;
                return next;
            }
            case "NOT", "BOOL", "INC", "DEC" -> {
                requireArgs(instruction, 1);
                int register = registerIndex(instruction, args.get(0));
                int value = cpu.registers[register];
                int result = switch (op) {
                    // Since registers hold 0..255, ~value is always negative, so NOT always sets
                    // carry; A = 0x0F becomes 0xF0.
                    case "NOT" -> ~value;
                    // Any non-zero register becomes 15 (0x0F), the same true value that
                    // comparisons and MATCH write.
                    case "BOOL" -> value == 0 ? 0 : 0x0F;
                    case "INC" -> value + 1;
                    case "DEC" -> value - 1;
                    default -> value;
                };
                // Carry flags wrap-around: INC on 255 gives 0 with carry and zero set, DEC on 0
                // gives 255 with carry set.
                cpu.carry = result < 0 || result > 0xFF;
                cpu.registers[register] = byteValue(result);
                cpu.zero = cpu.registers[register] == 0;
                return next;
            }
            // The register is overwritten with 15 for true or 0 for false; zero is set when the
            // test fails, and carry holds left < right from the values before the overwrite, e.g.
            // A = 3, GT A, 5 leaves A = 0 with zero and carry set.
            case "EQ", "NE", "GT", "LT", "GE", "LE" -> {
                requireArgs(instruction, 2);
                int register = registerIndex(instruction, args.get(0));
                int left = cpu.registers[register];
                int right = valueOf(instruction, args.get(1), cpu, host);
                boolean test = switch (op) {
                    case "EQ" -> left == right;
                    case "NE" -> left != right;
                    case "GT" -> left > right;
                    case "LT" -> left < right;
                    case "GE" -> left >= right;
                    case "LE" -> left <= right;
                    default -> false;
                };
                cpu.registers[register] = test ? 0x0F : 0x00;
                cpu.zero = !test;
                cpu.carry = left < right;
                return next;
            }
            // Compares two value forms without writing any register: zero means equal, carry means
            // the first is smaller, ready for JZ, JNZ, JC or JNC.
            case "CMP", "TEST" -> {
                requireArgs(instruction, 2);
                int left = valueOf(instruction, args.get(0), cpu, host);
                int right = valueOf(instruction, args.get(1), cpu, host);
                cpu.zero = left == right;
                cpu.carry = left < right;
                return next;
            }
            case "JMP", "JZ", "JNZ", "JC", "JNC" -> {
                requireArgs(instruction, 1);
                boolean jump = switch (op) {
                    case "JMP" -> true;
                    case "JZ" -> cpu.zero;
                    case "JNZ" -> !cpu.zero;
                    case "JC" -> cpu.carry;
                    case "JNC" -> !cpu.carry;
                    default -> false;
                };
                // validate already confirmed the label exists in the same label map, so a taken
                // jump lands on a known index.
                return jump ? labelAddress(instruction, args.get(0)) : next;
            }
            case "MATCH" -> {
                requireArgs(instruction, 2);
                int register = registerIndex(instruction, args.get(0));
                // The item text reaches the host in its original letter case; only the register
                // name is normalized. Zero is set on no match and carry is left unchanged.
                boolean matches = host.inputMatches(args.get(1));
                cpu.registers[register] = matches ? 0x0F : 0x00;
                cpu.zero = !matches;
                return next;
            }
            case "COUNT" -> {
                if (args.size() < 1 || args.size() > 2) {
                    throw new ProgramException(instruction.line(), "COUNT attend un registre et un item optionnel.");
                }
                int register = registerIndex(instruction, args.get(0));
                // Counts above 255 wrap through byteValue, e.g. 300 matching items read as 44.
                cpu.registers[register] = byteValue(host.countInput(args.size() == 2 ? args.get(1) : ""));
                cpu.zero = cpu.registers[register] == 0;
                return next;
            }
            case "PUSH" -> {
                // PUSH, PUSHIF and the route forms report how many items moved in register A,
                // overwriting it, and set zero when nothing moved. PUSH's operand count is not
                // rechecked here because validate already limits it to 0 or 1.
                int amount = args.isEmpty() ? 1 : valueOf(instruction, args.get(0), cpu, host);
                int moved = host.pushItems(amount);
                cpu.registers[0] = byteValue(moved);
                cpu.zero = moved <= 0;
                return next;
            }
            case "PUSHIF" -> {
                if (args.size() < 1 || args.size() > 2) {
                    throw new ProgramException(instruction.line(), "PUSHIF attend une condition et une quantite optionnelle.");
                }
                int condition = valueOf(instruction, args.get(0), cpu, host);
                int amount = args.size() == 2 ? valueOf(instruction, args.get(1), cpu, host) : 1;
                // Any positive condition triggers the push, e.g. a register set to 15 by MATCH; 0
                // or a negative value skips the host call and counts as zero moved.
                int moved = condition > 0 ? host.pushItems(amount) : 0;
                cpu.registers[0] = byteValue(moved);
                cpu.zero = moved <= 0;
                return next;
            }
            case "ROUTE", "EJECT", "PUSHTO" -> {
                if (args.size() < 1 || args.size() > 2) {
                    throw new ProgramException(instruction.line(), op + " attend une face et une quantite optionnelle.");
                }
                int amount = args.size() == 2 ? valueOf(instruction, args.get(1), cpu, host) : 1;
                // The face name goes to the host as written; a face the host rejects becomes an
                // error on this line through routeItems.
                int moved = routeItems(instruction, args.get(0), amount, host);
                cpu.registers[0] = byteValue(moved);
                cpu.zero = moved <= 0;
                return next;
            }
            case "ROUTEIF", "EJECTIF", "PUSHTOIF" -> {
                if (args.size() < 2 || args.size() > 3) {
                    throw new ProgramException(instruction.line(), op + " attend une condition, une face et une quantite optionnelle.");
                }
                int condition = valueOf(instruction, args.get(0), cpu, host);
                int amount = args.size() == 3 ? valueOf(instruction, args.get(2), cpu, host) : 1;
                // When the condition is not positive the host is never called, so an unknown face
                // in that instruction goes unreported on that tick.
                int moved = condition > 0 ? routeItems(instruction, args.get(1), amount, host) : 0;
                cpu.registers[0] = byteValue(moved);
                cpu.zero = moved <= 0;
                return next;
            }
            case "RESET" -> {
                // Besides clearing host outputs, zeroes all four registers and sets the flags as
                // if a zero result had just been produced.
                requireArgs(instruction, 0);
                host.resetOutputs();
                Arrays.fill(cpu.registers, 0);
                cpu.zero = true;
                cpu.carry = false;
                return next;
            }
            default -> throw new ProgramException(instruction.line(), "Instruction inconnue: " + op);
        }
    }

    /**
     * Turns an IllegalArgumentException from the host into a line-numbered program error instead
     * of letting it escape tick.
     */
    private int routeItems(Instruction instruction, String face, int amount, Host host) {
        try {
            return host.routeItems(face, amount);
        } catch (IllegalArgumentException exception) {
            throw new ProgramException(instruction.line(), exception.getMessage());
        }
    }

    /**
     * Resolves an operand in a fixed order: bracketed RAM address, register name, keyword, number,
     * then host port. Because registers and keywords are checked first, a port named A or ON can
     * never be read by name.
     */
    private int valueOf(Instruction instruction, String token, Cpu cpu, Host host) {
        String normalized = normalize(token);
        if (normalized.startsWith("[") && normalized.endsWith("]")) {
            String inner = normalized.substring(1, normalized.length() - 1);
            // The inner text is resolved recursively, so [A] reads RAM at the address held in A
            // and [[5]] reads RAM at the address stored in cell 5.
            return host.readRam(valueOf(instruction, inner, cpu, host));
        }

        int register = registerIndexOrMinusOne(normalized);
        if (register >= 0) {
            return cpu.registers[register];
        }

        return switch (normalized) {
            case "ON", "TRUE" -> 0x0F;
            case "OFF", "FALSE" -> 0x00;
            case "Z", "ZERO" -> cpu.zero ? 0x0F : 0x00;
            case "CARRY" -> cpu.carry ? 0x0F : 0x00;
            case "CMP", "COMPARE", "COMPARATOR" -> host.readComparator();
            default -> {
                // Numbers are not masked: 300 or -1 come through unchanged, and only a later
                // register write reduces them to a byte.
                Integer numeric = parseNumber(normalized);
                if (numeric != null) {
                    yield numeric;
                }
                try {
                    // Port names reach the host upper-cased; a name the host refuses becomes an
                    // error on this line.
                    yield host.readPort(normalized);
                } catch (IllegalArgumentException exception) {
                    throw new ProgramException(instruction.line(), exception.getMessage());
                }
            }
        };
    }

    /**
     * Mirrors valueOf's order for destinations: bracketed RAM, register, comparator keywords, then
     * output port. Writing a register updates zero; RAM, comparator and port writes leave both
     * flags alone.
     */
    private void setTarget(Instruction instruction, String target, int value, Cpu cpu, Host host) {
        String normalized = normalize(target);
        if (normalized.startsWith("[") && normalized.endsWith("]")) {
            String inner = normalized.substring(1, normalized.length() - 1);
            host.writeRam(valueOf(instruction, inner, cpu, host), value);
            return;
        }

        int register = registerIndexOrMinusOne(normalized);
        if (register >= 0) {
            cpu.registers[register] = byteValue(value);
            cpu.zero = cpu.registers[register] == 0;
            return;
        }

        if (normalized.equals("CMP") || normalized.equals("COMPARE") || normalized.equals("COMPARATOR")) {
            host.writeComparator(value);
            return;
        }

        try {
            host.writeOutput(normalized, value);
        } catch (IllegalArgumentException exception) {
            throw new ProgramException(instruction.line(), exception.getMessage());
        }
    }

    /**
     * Labels were stored normalized, so lookups ignore case: JMP Loop finds a label written as
     * loop:.
     */
    private int labelAddress(Instruction instruction, String label) {
        Integer address = labels.get(normalize(label));
        if (address == null) {
            throw new ProgramException(instruction.line(), "Label introuvable: " + label);
        }
        return address;
    }

    /**
     * Builds the instruction list and a map from upper-cased label names to instruction indexes.
     * Line numbers count every source line from 1, blank and comment lines included, so messages
     * point at the text as typed.
     */
    private static ParseResult parse(String program) {
        Map<String, Integer> labels = new HashMap<>();
        List<Instruction> instructions = new ArrayList<>();
        String[] lines = program.split("\\R");

        for (int i = 0; i < lines.length; i++) {
            int lineNumber = i + 1;
            String line = stripComment(lines[i]).trim();
            if (line.isEmpty()) {
                continue;
            }

            // Peels any number of leading labels, so "a: b: INC A" binds both a and b to this
            // instruction. A colon preceded by whitespace ends the scan, so "MATCH A, ns:item"
            // stays an instruction with its item argument intact.
            while (true) {
                int separator = line.indexOf(':');
                if (separator <= 0) {
                    break;
                }
                String candidate = line.substring(0, separator).trim();
                if (candidate.contains(" ") || candidate.contains("\t")) {
                    break;
                }
                String label = normalize(candidate);
                // A label records the index the next instruction will receive; a label with no
                // later instruction maps to the count, one past the end, and jumping there ends
                // the program. Duplicates are detected regardless of case.
                if (labels.putIfAbsent(label, instructions.size()) != null) {
                    throw new ProgramException(lineNumber, "Label duplique: " + candidate);
                }
                line = line.substring(separator + 1).trim();
                if (line.isEmpty()) {
                    break;
                }
            }

            if (line.isEmpty()) {
                continue;
            }

            // Checked before adding, so indexes 0..127 are accepted and the 129th instruction
            // fails on its own line.
            if (instructions.size() >= MAX_INSTRUCTIONS) {
                throw new ProgramException(lineNumber, "Trop d'instructions: maximum " + MAX_INSTRUCTIONS + ".");
            }

            // Commas count as spaces, so "ADD A,1", "ADD A, 1" and "ADD A 1" parse the same; the
            // op is upper-cased but arguments keep their case.
            String[] tokens = line.replace(',', ' ').trim().split("\\s+");
            if (tokens.length == 0 || tokens[0].isBlank()) {
                continue;
            }

            String op = normalize(tokens[0]);
            List<String> args = new ArrayList<>();
            for (int token = 1; token < tokens.length; token++) {
                if (!tokens[token].isBlank()) {
                    args.add(tokens[token].trim());
                }
            }
            instructions.add(new Instruction(lineNumber, op, args));
        }

        return new ParseResult(instructions, labels);
    }

    /**
     * Checks operand counts per op and that jump labels exist; it does not check that register
     * operands are registers or that values resolve, so those problems surface only when tick runs
     * the line.
     */
    private static void validate(Instruction instruction, Map<String, Integer> labels) {
        String op = instruction.op();
        List<String> args = instruction.args();
        switch (op) {
            case "NOP", "HALT", "END", "STOP", "RESET" -> requireArgs(instruction, 0);
            case "LD", "LOAD", "RECV", "MOV", "SET", "STORE", "OUT", "POWER", "SEND",
                 "ADD", "SUB", "AND", "OR", "XOR", "MIN", "MAX", "SHL", "SHR",
                 "EQ", "NE", "GT", "LT", "GE", "LE", "CMP", "TEST", "MATCH" -> requireArgs(instruction, 2);
            case "NOT", "BOOL", "INC", "DEC", "ANALOG", "COMPARE", "COMPARATOR" -> requireArgs(instruction, 1);
            case "JMP", "JZ", "JNZ", "JC", "JNC" -> {
                requireArgs(instruction, 1);
                if (!labels.containsKey(normalize(args.get(0)))) {
                    throw new ProgramException(instruction.line(), "Label introuvable: " + args.get(0));
                }
            }
            case "COUNT" -> {
                if (args.size() < 1 || args.size() > 2) {
                    throw new ProgramException(instruction.line(), "COUNT attend 1 ou 2 arguments.");
                }
            }
            case "PUSH" -> {
                if (args.size() > 1) {
                    throw new ProgramException(instruction.line(), "PUSH attend 0 ou 1 argument.");
                }
            }
            case "PUSHIF" -> {
                if (args.size() < 1 || args.size() > 2) {
                    throw new ProgramException(instruction.line(), "PUSHIF attend 1 ou 2 arguments.");
                }
            }
            case "ROUTE", "EJECT", "PUSHTO" -> {
                if (args.size() < 1 || args.size() > 2) {
                    throw new ProgramException(instruction.line(), op + " attend 1 ou 2 arguments.");
                }
            }
            case "ROUTEIF", "EJECTIF", "PUSHTOIF" -> {
                if (args.size() < 2 || args.size() > 3) {
                    throw new ProgramException(instruction.line(), op + " attend 2 ou 3 arguments.");
                }
            }
            default -> throw new ProgramException(instruction.line(), "Instruction inconnue: " + op);
        }
    }

    private static void requireArgs(Instruction instruction, int expected) {
        if (instruction.args().size() != expected) {
            throw new ProgramException(instruction.line(), instruction.op() + " attend " + expected + " argument(s).");
        }
    }

    private static int registerIndex(Instruction instruction, String token) {
        int register = registerIndexOrMinusOne(normalize(token));
        if (register < 0) {
            throw new ProgramException(instruction.line(), "Registre attendu: " + token);
        }
        return register;
    }

    /**
     * Only A, B, D and three spellings for index 2 are registers; anything else returns -1 so
     * callers can fall back to other operand forms. The token must already be normalized.
     */
    private static int registerIndexOrMinusOne(String token) {
        return switch (token) {
            case "A" -> 0;
            case "B" -> 1;
            case "C", "R2", "C_REG" -> 2;
            case "D" -> 3;
            default -> -1;
        };
    }

    /**
     * Expects an upper-cased token: 0x1F arrives as 0X1F and gives 31, $FF gives 255, %101 gives
     * 5, and plain decimal may carry a sign. Returns null rather than throwing so valueOf can try
     * the token as a port name.
     */
    private static Integer parseNumber(String token) {
        try {
            if (token.startsWith("0X")) {
                return Integer.parseInt(token.substring(2), 16);
            }
            if (token.startsWith("$")) {
                return Integer.parseInt(token.substring(1), 16);
            }
            if (token.startsWith("%")) {
                return Integer.parseInt(token.substring(1), 2);
            }
            return Integer.parseInt(token);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Keeps the low eight bits; negative values wrap, e.g. -1 becomes 255.
     */
    private static int byteValue(int value) {
        return value & 0xFF;
    }

    /**
     * Cuts at whichever of ';' or '#' comes first, e.g. "INC A # x ; y" keeps "INC A ".
     */
    private static String stripComment(String line) {
        int semicolon = line.indexOf(';');
        int hash = line.indexOf('#');
        int cut = -1;
        if (semicolon >= 0 && hash >= 0) {
            cut = Math.min(semicolon, hash);
        } else if (semicolon >= 0) {
            cut = semicolon;
        } else if (hash >= 0) {
            cut = hash;
        }
        return cut >= 0 ? line.substring(0, cut) : line;
    }

    /**
     * Null becomes empty, and Locale.ROOT makes upper-casing independent of the default locale, so
     * the same source gives the same ops and labels everywhere.
     */
    private static String normalize(String token) {
        return token == null ? "" : token.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Every input and effect of a program passes through this interface. readPort, writeOutput and
     * routeItems may throw IllegalArgumentException to refuse a name, which tick reports as a line
     * error; any other exception leaves tick uncaught.
     */
    public interface Host {
        int readPort(String port);

        int readRam(int address);

        void writeRam(int address, int value);

        void writeOutput(String port, int value);

        int readComparator();

        void writeComparator(int value);

        boolean inputMatches(String item);

        int countInput(String item);

        int pushItems(int amount);

        int routeItems(String face, int amount);

        default int instructionBudget() {
            return DEFAULT_INSTRUCTION_BUDGET;
        }

        void resetOutputs();
    }

    /**
     * line is the 1-based source line, op is upper-cased, and args are the remaining tokens as
     * written, without commas.
     */
    private record Instruction(int line, String op, List<String> args) {
    }

    private record ParseResult(List<Instruction> instructions, Map<String, Integer> labels) {
    }

    /**
     * Per-tick machine state: four registers indexed 0..3 that always hold 0..255, plus zero and
     * carry flags, all starting cleared.
     */
    private static final class Cpu {
        private final int[] registers = new int[4];
        private boolean zero;
        private boolean carry;
    }

    private static final class Halt {
        /**
         * Integer.MIN_VALUE can never be an instruction index, so execute can return it alongside
         * real addresses without ambiguity.
         */
        private static final int NOW = Integer.MIN_VALUE;
    }

    /**
     * Carries the source line so compile and tick can prefix their messages with it.
     */
    private static final class ProgramException extends RuntimeException {
        private final int line;

        private ProgramException(int line, String message) {
            super(message);
            this.line = line;
        }

        private int line() {
            return line;
        }
    }
}
