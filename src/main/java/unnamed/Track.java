/*
 * Plays a list of timed commands on a particle, one channel per particle. Per-channel indices,
 * counters and particle slots live in ArrayUtil, and each applyChannel call advances them and
 * applies the current command. When the list ends, the particle slot is cleared, or the index
 * restarts if the track loops.
 */
package unnamed;

import java.util.Vector;

public final class Track {

	private Vector commands;
	private boolean looping = false;

	private Track(boolean looping_) {
		commands = new Vector();
		looping = looping_;
	}

	/**
	 * Each command is copied, so the tracks do not share command objects.
	 */
	public Track(Track source) {
		commands = new Vector();
		looping = source.looping;
		for (int i = 0; i < source.commands.size(); ++i) {
			Command2 c = (Command2) source.commands.elementAt(i);
			commands.addElement(new Command2(c));
		}
	}

	/**
	 * A command with duration d is applied for d calls; then the index advances and the next
	 * command applies in the same call, which counts as its first. A duration of zero or less
	 * never advances.
	 */
	protected final void applyChannel(int channel, ArrayUtil arrays) {
		if (arrays.indices[channel] < commands.size()) {
			Command2 cmd = (Command2) commands.elementAt(arrays.indices[channel]);
			if (cmd.duration > 0) {
				arrays.counters[channel]++;
				// Duration 2 with counter 0: two calls raise it to 1 and 2. The third raises it to
				// 3, advances the index and sets the counter to 1.
				if (arrays.counters[channel] > cmd.duration) {
					arrays.indices[channel]++;
					arrays.counters[channel] = 1;
				}
			}
		} else {
			// A finished non-looping track clears the channel's particle and applies nothing.
			if (!looping) {
				// free particle
				arrays.particles[channel] = null;
				return;
			} else {
				// reset instruction index
				arrays.indices[channel] = 0;
			}
		}

		if (arrays.indices[channel] < commands.size()) {
			Command2 cmd = (Command2) commands.elementAt(arrays.indices[channel]);
			Particle particle = arrays.particles[channel];
			switch(cmd.opcode) {
				case Command2.OPCODE_TRANSLATE:
					particle.position.x = cmd.arg1;
					particle.position.y = cmd.arg2;
					break;
				case Command2.OPCODE_VELOCITY:
					particle.velocity.set(cmd.arg1, cmd.arg2);
					break;
				case Command2.OPCODE_SPRING_VELOCITY:
					// The velocity is scaled by the reader's scale.
					particle.velocity.setScaled(cmd.arg1, cmd.arg2, arrays.getScale());
					break;
				case Command2.OPCODE_ROTATE:
					particle.setRotation(cmd.arg1);
					break;
				case Command2.OPCODE_SPIN:
					particle.angularVelocity = cmd.arg1;
					break;
				case Command2.OPCODE_SPIN_SPRING:
					// Adds arg1 times the Q12 scale to the existing spin, rather than replacing
					// it.
					particle.angularVelocity+=(int) ((long) cmd.arg1 * arrays.getScale() >>12);
					break;
				default:
					// no op
					break;
			};
		}
	}

	public static Track read(DataReader in) {
		boolean looping = in.readByte() > 0;
		Track result = new Track(looping);
		int numCommands = in.readByte();
		for(int i = 0; i < numCommands; ++i) {
			// Each command is an opcode byte, two coordinates and a duration byte; the constructor
			// drops arguments the opcode does not use.
			Command2 cmd = new Command2(in.readByte(),
											in.readCoordinate(),
											in.readCoordinate(),
											in.readByte());
			result.commands.addElement(cmd);
		}
		return result;
	}
}
