/*
 * Logging sink with a single method for info messages.
 */
package kd.bos.logging;

public interface Log {
	void info(String message);
}
