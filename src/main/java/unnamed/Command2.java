/*
 * Holds one timed animation step: an opcode selecting a position, velocity or rotation change, up
 * to two arguments and a duration. Track.read builds these and Track.applyChannel replays them.
 */
package unnamed;

public final class Command2 {

	public static final int OPCODE_TRANSLATE = 1;
	public static final int OPCODE_ROTATE = 4;
	public static final int OPCODE_VELOCITY = 2;
	public static final int OPCODE_SPRING_VELOCITY = 3;
	public static final int OPCODE_SPIN = 5;
	public static final int OPCODE_SPIN_SPRING = 6;

	public int opcode;

	public int arg1, arg2, duration;

	/**
	 * Opcodes 4, 5 and 6 keep only arg1. An unknown opcode stores no arguments, so arg1 and arg2
	 * stay zero, but duration is always stored.
	 */
	protected Command2(int op_, int arg1_, int arg2_, int duration_) {
		opcode = op_;
		switch(opcode) {
			case OPCODE_TRANSLATE:
			case OPCODE_VELOCITY:
			case OPCODE_SPRING_VELOCITY:
				arg1 = arg1_;
				arg2 = arg2_;
				break;
			case OPCODE_ROTATE:
			case OPCODE_SPIN:
			case OPCODE_SPIN_SPRING:
				arg1 = arg1_;
				break;
			default:
				break;
		}
		duration = duration_;
	}

	/**
	 * Field-by-field copy, so the Track copy constructor can give each track its own command
	 * objects.
	 */
	Command2(Command2 c) {
		opcode = c.opcode;
		arg1 = c.arg1;
		arg2 = c.arg2;
		duration = c.duration;
	}
}
