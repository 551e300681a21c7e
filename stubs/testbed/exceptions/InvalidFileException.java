/*
 * Stand-in for the host testbed's world classes, which are not rebuilt here (see README,
 * "Stand-ins"). It only keeps what WorldParser hands it.
 */
package testbed.exceptions;

/**
 * Thrown when a world file can't be read.
 */
public class InvalidFileException extends RuntimeException {
}
