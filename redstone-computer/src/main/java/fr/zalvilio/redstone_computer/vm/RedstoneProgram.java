/*
 * Compiles the text of a small assembly-style language into a list of instructions plus a label
 * table, then runs it against a Host callback that supplies ports, RAM, a comparator value, text
 * printing and item moves. compile strips and size-checks the source, parse splits it into
 * labelled lines, and validate checks each opcode's argument count and jump targets. Any error
 * found there becomes an invalid program whose status names the source line. Each tick call starts
 * a fresh Cpu with four byte registers and zero/carry flags at instruction 0, so only what the
 * Host stores outlasts a tick. A run stops at the end of the list, on a halt, or when the Host's
 * per-tick instruction budget runs out, and tick reports the outcome as a status string.
 */
package fr.zalvilio.redstone_computer.vm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Programme compile, immuable pendant l'execution. */
public final class RedstoneProgram {
    /**
     * Limit on the stripped source length; compile checks it before parsing, so an over-long text
     * never reaches parse.
     */
    public static final int MAX_PROGRAM_CHARS = 4096;
    /**
     * Cap on stored instructions; blank, comment and label-only lines do not count, and parse
     * rejects the 129th instruction.
     */
    public static final int MAX_INSTRUCTIONS = 128;
    /**
     * Per-tick instruction count that Host.instructionBudget returns unless the host overrides it.
     */
    private static final int DEFAULT_INSTRUCTION_BUDGET = 96;
    /**
     * Shared valid program for null or blank source; with no instructions, tick's loop never runs
     * and this status is returned.
     */
    private static final RedstoneProgram EMPTY = new RedstoneProgram(List.of(), Map.of(), "OK: programme vide.", true);

    /**
     * Parsed instructions in source order; the program counter in tick is an index into this list.
     */
    private final List<Instruction> instructions;
    /**
     * Maps uppercased label names to the index of the instruction that follows them; a label after
     * the last instruction maps to the list size, so jumping to it ends the tick.
     */
    private final Map<String, Integer> labels;
    /**
     * Returned by tick after a normal end or halt, and holds the error text of an invalid program.
     */
    private final String status;
    private final boolean valid;

    /**
     * Stores unmodifiable copies, so later changes to the parser's collections cannot alter a
     * compiled program.
     */
    private RedstoneProgram(List<Instruction> instructions, Map<String, Integer> labels, String status, boolean valid) {
        this.instructions = List.copyOf(instructions);
        this.labels = Map.copyOf(labels);
        this.status = status;
        this.valid = valid;
    }

    public static RedstoneProgram empty() { return EMPTY; }

    /**
     * Errors raised by parse or validate become an invalid program rather than escaping, and the
     * status of a valid one counts instructions and labels.
     */
    public static RedstoneProgram compile(String raw) {
        String source = raw == null ? "" : raw.strip();
        if (source.isEmpty()) return empty();
        if (source.length() > MAX_PROGRAM_CHARS) {
            return invalid("Programme trop long: " + source.length() + "/" + MAX_PROGRAM_CHARS + " caracteres.");
        }
        try {
            ParseResult parsed = parse(source);
            // Validation waits until the whole source is parsed because jump checks need labels
            // declared further down the text.
            for (Instruction instruction : parsed.instructions()) validate(instruction, parsed.labels());
            return new RedstoneProgram(parsed.instructions(), parsed.labels(),
                    "OK: " + parsed.instructions().size() + " instructions, " + parsed.labels().size() + " labels.", true);
        } catch (ProgramException exception) {
            return invalid("Erreur ligne " + exception.line() + ": " + exception.getMessage());
        }
    }

    public boolean isValid() { return this.valid; }
    public String status() { return this.status; }

    public String tick(Host host) {
        if (!this.valid) return this.status;
        // Registers and flags start cleared on every tick; only values stored through the host
        // outlast it.
        Cpu cpu = new Cpu();
        int pc = 0;
        // A host budget below 1 is raised to 1, so a program with instructions runs at least one
        // per tick.
        int maxBudget = Math.max(1, host.instructionBudget());
        int budget = maxBudget;
        try {
            while (pc >= 0 && pc < this.instructions.size() && budget-- > 0) {
                // execute returns the index to run next: pc + 1, a label index for a taken jump,
                // or Halt.NOW.
                int next = execute(this.instructions.get(pc), cpu, host, pc + 1);
                if (next == Halt.NOW) return this.status;
                pc = next;
            }
            // Budget ends at 0 when the last unit ran the final instruction, so only a program
            // stopped with pc still in range pauses. With a budget of 96, the 97th check leaves -1.
            return budget <= 0 && pc < this.instructions.size() ? "Pause: budget CPU atteint (" + maxBudget + " instructions/tick)." : this.status;
        } catch (ProgramException exception) {
            // Only ProgramException is turned into a message here, so runtime errors carry their
            // source line while other exceptions from the host leave tick.
            return "Erreur ligne " + exception.line() + ": " + exception.getMessage();
        }
    }

    private static RedstoneProgram invalid(String status) { return new RedstoneProgram(List.of(), Map.of(), status, false); }

    /**
     * Runs one instruction and returns the next pc. Register results are masked to one byte, and
     * flags change only where a case sets them, so AND, OR, XOR, MIN, MAX, SHL and SHR keep the
     * carry left by an earlier instruction.
     */
    private int execute(Instruction instruction, Cpu cpu, Host host, int nextPc) {
        String op = instruction.op();
        List<String> args = instruction.args();
        switch (op) {
            case "NOP" -> { return nextPc; }
            case "HALT", "END", "STOP" -> { return Halt.NOW; }
            case "LD", "LOAD", "RECV" -> {
                require(instruction, 2);
                setTarget(instruction, args.get(0), value(instruction, args.get(1), cpu, host), cpu, host);
                return nextPc;
            }
            // Same behaviour as LD: the source is evaluated before the target, so MOV A, [A] reads
            // RAM at the old A and then stores the result in A.
            case "MOV", "SET" -> {
                require(instruction, 2);
                setTarget(instruction, args.get(0), value(instruction, args.get(1), cpu, host), cpu, host);
                return nextPc;
            }
            // The address comes first and the value second, the reverse of MOV; neither is masked
            // here, so STORE 3, 300 passes 300 to the host.
            case "STORE" -> {
                require(instruction, 2);
                int address = value(instruction, args.get(0), cpu, host);
                host.writeRam(address, value(instruction, args.get(1), cpu, host));
                return nextPc;
            }
            // The port name goes to the host as written, while a MOV to a port passes the
            // uppercased key; host rejections become line-tagged errors.
            case "OUT", "POWER", "SEND" -> {
                require(instruction, 2);
                try {
                    host.writeOutput(args.get(0), value(instruction, args.get(1), cpu, host));
                } catch (IllegalArgumentException exception) {
                    throw new ProgramException(instruction.line(), exception.getMessage());
                }
                return nextPc;
            }
            // Arguments were split on whitespace and commas, so the text is rebuilt with single
            // spaces: 'PRINT a,  b' prints 'a b'. A false reply from the host stops the tick like
            // HALT.
            case "PRINT", "PRT" -> {
                String message = String.join(" ", args);
                try {
                    return host.printText(instruction.line(), message) ? nextPc : Halt.NOW;
                } catch (IllegalArgumentException exception) {
                    throw new ProgramException(instruction.line(), exception.getMessage());
                }
            }
            case "ANALOG", "COMPARE", "COMPARATOR" -> {
                require(instruction, 1);
                host.writeComparator(value(instruction, args.get(0), cpu, host));
                return nextPc;
            }
            // The first argument must be a register and is both left operand and destination. ADD
            // sets carry when the unmasked sum passes 255, SUB when it borrows: A=250, ADD A, 10
            // gives 260, stored as 4 with carry set; A=3, SUB A, 5 gives -2, stored as 254 with
            // carry set.
            case "ADD", "SUB", "AND", "OR", "XOR", "MIN", "MAX", "SHL", "SHR" -> {
                require(instruction, 2);
                int index = register(instruction, args.get(0));
                int left = cpu.registers[index];
                int right = value(instruction, args.get(1), cpu, host);
                int result = switch (op) {
                    case "ADD" -> { cpu.carry = left + right > 0xFF; yield left + right; }
                    case "SUB" -> { cpu.carry = left < right; yield left - right; }
                    case "AND" -> left & right;
                    case "OR" -> left | right;
                    case "XOR" -> left ^ right;
                    case "MIN" -> Math.min(left, right);
                    case "MAX" -> Math.max(left, right);
                    // Shift counts are clamped to 0..7, so SHL A, 20 shifts by 7; bits moved past
                    // bit 7 are dropped by the byte mask.
                    case "SHL" -> left << Math.max(0, Math.min(7, right));
                    case "SHR" -> left >>> Math.max(0, Math.min(7, right));
                    default -> left;
                };
                cpu.registers[index] = byteValue(result);
                cpu.zero = cpu.registers[index] == 0;
                return nextPc;
            }
            // NOT always sets carry because ~x is negative for every register value; INC on 255
            // wraps to 0 with carry and zero set, DEC on 0 wraps to 255 with carry set. BOOL maps
            // any non-zero value to 15 and clears carry.
            case "NOT", "BOOL", "INC", "DEC" -> {
                require(instruction, 1);
                int index = register(instruction, args.get(0));
                int value = cpu.registers[index];
                int result = switch (op) {
                    case "NOT" -> ~value;
                    case "BOOL" -> value == 0 ? 0 : 15;
                    case "INC" -> value + 1;
                    case "DEC" -> value - 1;
                    default -> value;
                };
                cpu.carry = result < 0 || result > 0xFF;
                cpu.registers[index] = byteValue(result);
                cpu.zero = cpu.registers[index] == 0;
                return nextPc;
            }
            // The register is overwritten with 15 or 0 and zero is cleared when the test holds, so
            // JNZ jumps on a true result; carry still records left < right, as CMP does.
            case "EQ", "NE", "GT", "LT", "GE", "LE" -> {
                require(instruction, 2);
                int index = register(instruction, args.get(0));
                int left = cpu.registers[index];
                int right = value(instruction, args.get(1), cpu, host);
                boolean result = switch (op) {
                    case "EQ" -> left == right;
                    case "NE" -> left != right;
                    case "GT" -> left > right;
                    case "LT" -> left < right;
                    case "GE" -> left >= right;
                    case "LE" -> left <= right;
                    default -> false;
                };
                cpu.registers[index] = result ? 15 : 0;
                cpu.zero = !result;
                cpu.carry = left < right;
                return nextPc;
            }
            // Unlike EQ and the other tests, this leaves every register untouched and only sets
            // the flags; both operands may be any value token.
            case "CMP", "TEST" -> {
                require(instruction, 2);
                int left = value(instruction, args.get(0), cpu, host);
                int right = value(instruction, args.get(1), cpu, host);
                cpu.zero = left == right;
                cpu.carry = left < right;
                return nextPc;
            }
            // Targets were checked at compile time, and labelAddress repeats the lookup, raising a
            // line-tagged error if it fails.
            case "JMP", "JZ", "JNZ", "JC", "JNC" -> {
                require(instruction, 1);
                boolean jump = switch (op) {
                    case "JMP" -> true;
                    case "JZ" -> cpu.zero;
                    case "JNZ" -> !cpu.zero;
                    case "JC" -> cpu.carry;
                    case "JNC" -> !cpu.carry;
                    default -> false;
                };
                return jump ? labelAddress(instruction, args.get(0)) : nextPc;
            }
            // The item id is passed as written, not uppercased.
            case "MATCH" -> {
                require(instruction, 2);
                int index = register(instruction, args.get(0));
                boolean matches = host.inputMatches(args.get(1));
                cpu.registers[index] = matches ? 15 : 0;
                cpu.zero = !matches;
                return nextPc;
            }
            // Without a second argument the host gets an empty id. The count is masked to a byte,
            // so 300 items read as 44.
            case "COUNT" -> {
                if (args.size() < 1 || args.size() > 2) throw new ProgramException(instruction.line(), "COUNT attend un registre et un item optionnel.");
                int index = register(instruction, args.get(0));
                cpu.registers[index] = byteValue(host.countInput(args.size() == 2 ? args.get(1) : ""));
                cpu.zero = cpu.registers[index] == 0;
                return nextPc;
            }
            // Item results go to register A, while zero is judged on the host's raw count before
            // the byte mask.
            case "PUSH" -> {
                int pushed = host.pushItems(args.isEmpty() ? 1 : value(instruction, args.get(0), cpu, host));
                cpu.registers[0] = byteValue(pushed); cpu.zero = pushed <= 0; return nextPc;
            }
            // A condition of zero or below skips the host call and reports 0; the amount is
            // evaluated first, so an unreadable port in it still raises an error.
            case "PUSHIF" -> {
                if (args.size() < 1 || args.size() > 2) throw new ProgramException(instruction.line(), "PUSHIF attend une condition et une quantite optionnelle.");
                int condition = value(instruction, args.get(0), cpu, host);
                int amount = args.size() == 2 ? value(instruction, args.get(1), cpu, host) : 1;
                int pushed = condition > 0 ? host.pushItems(amount) : 0;
                cpu.registers[0] = byteValue(pushed); cpu.zero = pushed <= 0; return nextPc;
            }
            // With one argument a single item is routed; the face token reaches the host as
            // written.
            case "ROUTE", "EJECT", "PUSHTO" -> {
                if (args.size() < 1 || args.size() > 2) throw new ProgramException(instruction.line(), op + " attend une face et une quantite optionnelle.");
                int amount = args.size() == 2 ? value(instruction, args.get(1), cpu, host) : 1;
                int pushed = routeItems(instruction, args.get(0), amount, host);
                cpu.registers[0] = byteValue(pushed); cpu.zero = pushed <= 0; return nextPc;
            }
            // The amount is evaluated even when the condition fails; only the host call is
            // skipped.
            case "ROUTEIF", "EJECTIF", "PUSHTOIF" -> {
                if (args.size() < 2 || args.size() > 3) throw new ProgramException(instruction.line(), op + " attend une condition, une face et une quantite optionnelle.");
                int condition = value(instruction, args.get(0), cpu, host);
                int amount = args.size() == 3 ? value(instruction, args.get(2), cpu, host) : 1;
                int pushed = condition > 0 ? routeItems(instruction, args.get(1), amount, host) : 0;
                cpu.registers[0] = byteValue(pushed); cpu.zero = pushed <= 0; return nextPc;
            }
            // Clears all four registers and carry, but sets zero, unlike a fresh Cpu where zero
            // starts false.
            case "RESET" -> {
                require(instruction, 0);
                host.resetOutputs();
                Arrays.fill(cpu.registers, 0);
                cpu.zero = true; cpu.carry = false; return nextPc;
            }
            // Mirrors validate's default, so both switches must list the same opcodes for a
            // compiled program to run.
            default -> throw new ProgramException(instruction.line(), "Instruction inconnue: " + op);
        }
    }

    /**
     * Wraps the host call so an IllegalArgumentException becomes an error naming the source line.
     */
    private int routeItems(Instruction instruction, String faceToken, int amount, Host host) {
        try {
            return host.routeItems(faceToken, amount);
        } catch (IllegalArgumentException exception) {
            throw new ProgramException(instruction.line(), exception.getMessage());
        }
    }

    /**
     * Resolves an operand in a fixed order: bracketed address, register name, keyword, number,
     * then port name. The order means a port called A or 10 cannot be read, and brackets nest, so
     * [[2]] reads RAM at the address held in cell 2. Numbers are not masked, so 1000 reaches
     * arithmetic as 1000.
     */
    private int value(Instruction instruction, String token, Cpu cpu, Host host) {
        String key = normalize(token);
        if (key.startsWith("[") && key.endsWith("]")) {
            int address = value(instruction, key.substring(1, key.length() - 1), cpu, host);
            return host.readRam(address);
        }
        int registerIndex = registerIndexOrMinusOne(key);
        if (registerIndex >= 0) return cpu.registers[registerIndex];
        return switch (key) {
            case "ON", "TRUE" -> 15;
            case "OFF", "FALSE" -> 0;
            // Flags read as 15 or 0; C names register 2, so the carry flag is spelled CARRY.
            case "Z", "ZERO" -> cpu.zero ? 15 : 0;
            case "CARRY" -> cpu.carry ? 15 : 0;
            case "CMP", "COMPARE", "COMPARATOR" -> host.readComparator();
            default -> {
                Integer numeric = parseNumber(key);
                if (numeric != null) yield numeric;
                try {
                    yield host.readPort(key);
                } catch (IllegalArgumentException exception) {
                    throw new ProgramException(instruction.line(), exception.getMessage());
                }
            }
        };
    }

    /**
     * Resolves a destination in the same order as value, without keyword or number targets;
     * anything left is treated as an output port name, so MOV 5, A writes to port 5. Register
     * writes update zero but keep carry; RAM, comparator and port writes touch neither flag.
     */
    private void setTarget(Instruction instruction, String token, int value, Cpu cpu, Host host) {
        String key = normalize(token);
        if (key.startsWith("[") && key.endsWith("]")) {
            int address = value(instruction, key.substring(1, key.length() - 1), cpu, host);
            host.writeRam(address, value);
            return;
        }
        int registerIndex = registerIndexOrMinusOne(key);
        if (registerIndex >= 0) {
            cpu.registers[registerIndex] = byteValue(value);
            cpu.zero = cpu.registers[registerIndex] == 0;
            return;
        }
        if (key.equals("CMP") || key.equals("COMPARE") || key.equals("COMPARATOR")) {
            host.writeComparator(value);
            return;
        }
        try {
            host.writeOutput(key, value);
        } catch (IllegalArgumentException exception) {
            throw new ProgramException(instruction.line(), exception.getMessage());
        }
    }

    private int labelAddress(Instruction instruction, String label) {
        Integer address = this.labels.get(normalize(label));
        if (address == null) throw new ProgramException(instruction.line(), "Label introuvable: " + label);
        return address;
    }

    /**
     * For each line: strip the comment, peel off leading labels, then split the rest into an
     * uppercased opcode and arguments in their source case. A label records instructions.size()
     * when seen, so it points at the next instruction, possibly on a later line.
     */
    private static ParseResult parse(String source) {
        Map<String, Integer> labels = new HashMap<>();
        List<Instruction> instructions = new ArrayList<>();
        String[] lines = source.split("\\R");
        for (int i = 0; i < lines.length; i++) {
            // Line numbers are 1-based and count blank and comment lines, so errors match
            // positions in the source text.
            int line = i + 1;
            String text = stripComment(lines[i]).trim();
            if (text.isEmpty()) continue;
            int colon;
            // A colon at index 0 is not a label, so ':' stays in the text and the line fails as an
            // unknown instruction. Several labels can share a line: 'a: b: NOP' maps both to the
            // same index.
            while ((colon = text.indexOf(':')) > 0) {
                String label = text.substring(0, colon).trim();
                // A space or tab before the colon means it belongs to the instruction, as in
                // 'PRINT time: 5', so peeling stops.
                if (label.contains(" ") || label.contains("\t")) break;
                // Names are uppercased first, so 'Loop' and 'LOOP' collide as duplicates.
                if (labels.putIfAbsent(normalize(label), instructions.size()) != null) throw new ProgramException(line, "Label duplique: " + label);
                text = text.substring(colon + 1).trim();
                if (text.isEmpty()) break;
            }
            if (text.isEmpty()) continue;
            if (instructions.size() >= MAX_INSTRUCTIONS) throw new ProgramException(line, "Trop d'instructions: maximum " + MAX_INSTRUCTIONS + ".");
            // Commas are plain separators, so 'ADD A,5' and 'ADD A 5' parse the same.
            String[] raw = text.replace(',', ' ').trim().split("\\s+");
            if (raw.length == 0 || raw[0].isBlank()) continue;
            String op = normalize(raw[0]);
            List<String> args = new ArrayList<>();
            for (int j = 1; j < raw.length; j++) if (!raw[j].isBlank()) args.add(raw[j].trim());
            instructions.add(new Instruction(line, op, args));
        }
        return new ParseResult(instructions, labels);
    }

    /**
     * Checks only the opcode and argument count, plus that jump labels exist, so a missing label
     * fails compile instead of a tick. Whether operands name a register or port is still checked
     * at run time.
     */
    private static void validate(Instruction instruction, Map<String, Integer> labels) {
        String op = instruction.op();
        List<String> args = instruction.args();
        switch (op) {
            case "NOP", "HALT", "END", "STOP", "RESET" -> require(instruction, 0);
            case "LD", "LOAD", "RECV", "MOV", "SET", "STORE", "OUT", "POWER", "SEND", "ADD", "SUB",
                 "AND", "OR", "XOR", "MIN", "MAX", "SHL", "SHR", "EQ", "NE", "GT", "LT", "GE", "LE",
                 "CMP", "TEST", "MATCH" -> require(instruction, 2);
            case "NOT", "BOOL", "INC", "DEC", "ANALOG", "COMPARE", "COMPARATOR" -> require(instruction, 1);
            case "JMP", "JZ", "JNZ", "JC", "JNC" -> {
                require(instruction, 1);
                if (!labels.containsKey(normalize(args.get(0)))) throw new ProgramException(instruction.line(), "Label introuvable: " + args.get(0));
            }
            case "COUNT" -> { if (args.size() < 1 || args.size() > 2) throw new ProgramException(instruction.line(), "COUNT attend 1 ou 2 arguments."); }
            case "PRINT", "PRT" -> { if (args.isEmpty()) throw new ProgramException(instruction.line(), op + " attend un texte."); }
            case "PUSH" -> { if (args.size() > 1) throw new ProgramException(instruction.line(), "PUSH attend 0 ou 1 argument."); }
            case "PUSHIF" -> { if (args.size() < 1 || args.size() > 2) throw new ProgramException(instruction.line(), "PUSHIF attend 1 ou 2 arguments."); }
            case "ROUTE", "EJECT", "PUSHTO" -> { if (args.size() < 1 || args.size() > 2) throw new ProgramException(instruction.line(), op + " attend 1 ou 2 arguments."); }
            case "ROUTEIF", "EJECTIF", "PUSHTOIF" -> { if (args.size() < 2 || args.size() > 3) throw new ProgramException(instruction.line(), op + " attend 2 ou 3 arguments."); }
            default -> throw new ProgramException(instruction.line(), "Instruction inconnue: " + op);
        }
    }

    /**
     * Demands an exact count; opcodes taking a range check sizes themselves.
     */
    private static void require(Instruction instruction, int expected) {
        if (instruction.args().size() != expected) throw new ProgramException(instruction.line(), instruction.op() + " attend " + expected + " argument(s).");
    }

    /**
     * Accepts only register names, so ADD 5, A fails here at run time.
     */
    private static int register(Instruction instruction, String token) {
        int index = registerIndexOrMinusOne(normalize(token));
        if (index < 0) throw new ProgramException(instruction.line(), "Registre attendu: " + token);
        return index;
    }

    /**
     * Maps register names to indices 0 to 3, with R2 and C_REG as aliases of C; the key must
     * already be uppercased.
     */
    private static int registerIndexOrMinusOne(String key) {
        return switch (key) { case "A" -> 0; case "B" -> 1; case "C", "R2", "C_REG" -> 2; case "D" -> 3; default -> -1; };
    }

    /**
     * The key is already uppercased, so a 0x prefix arrives as 0X. 0X and $ read hex, % reads
     * binary: $1F gives 31, %101 gives 5. Unparsable text returns null, and value then treats it
     * as a port name.
     */
    private static Integer parseNumber(String key) {
        try {
            if (key.startsWith("0X")) return Integer.parseInt(key.substring(2), 16);
            if (key.startsWith("$")) return Integer.parseInt(key.substring(1), 16);
            if (key.startsWith("%")) return Integer.parseInt(key.substring(1), 2);
            return Integer.parseInt(key);
        } catch (NumberFormatException ignored) { return null; }
    }

    /**
     * Keeps the low 8 bits, so -2 becomes 254 and 260 becomes 4.
     */
    private static int byteValue(int value) { return value & 0xFF; }

    /**
     * Cuts at whichever of ';' or '#' comes first, so neither character can appear in PRINT text.
     */
    private static String stripComment(String line) {
        int semicolon = line.indexOf(';');
        int hash = line.indexOf('#');
        int cut = semicolon >= 0 && hash >= 0 ? Math.min(semicolon, hash) : semicolon >= 0 ? semicolon : hash;
        return cut >= 0 ? line.substring(0, cut) : line;
    }

    /**
     * Locale.ROOT keeps uppercasing independent of the default locale; null becomes an empty
     * string.
     */
    private static String normalize(String value) { return value == null ? "" : value.trim().toUpperCase(Locale.ROOT); }

    /**
     * Supplies every input and side effect of a running program. IllegalArgumentException from
     * readPort, writeOutput, printText and routeItems becomes a line-tagged error; from the other
     * methods it is not caught.
     */
    public interface Host {
        int readPort(String portName);
        int readRam(int address);
        void writeRam(int address, int value);
        void writeOutput(String portName, int value);
        /**
         * Returning false halts the current tick.
         */
        boolean printText(int line, String message);
        int readComparator();
        void writeComparator(int value);
        boolean inputMatches(String targetId);
        int countInput(String targetId);
        /**
         * The returned count lands in register A, masked to a byte.
         */
        int pushItems(int limit);
        int routeItems(String targetFace, int limit);
        void resetOutputs();
        /**
         * tick raises a value below 1 to 1.
         */
        default int instructionBudget() { return DEFAULT_INSTRUCTION_BUDGET; }
    }

    private record ParseResult(List<Instruction> instructions, Map<String, Integer> labels) {}
    /**
     * op is uppercased, args keep their source case, and line is the 1-based source line used in
     * errors.
     */
    private record Instruction(int line, String op, List<String> args) {}
    /** Valeur de retour de execute signalant l'arret du programme. */
    private static final class Halt { private static final int NOW = Integer.MIN_VALUE; }
    /**
     * Four registers A to D, each written only with values from 0 to 255, plus zero and carry
     * flags; tick makes a new one per call.
     */
    private static final class Cpu { private final int[] registers = new int[4]; private boolean zero; private boolean carry; }
    /**
     * Carries the 1-based source line so compile and tick can prefix their error messages with it.
     */
    private static final class ProgramException extends RuntimeException { private final int line; private ProgramException(int line, String message) { super(message); this.line = line; } private int line() { return line; } }
}
