package com.calnolio.base.io.sugar;

/**
 * Signals that a decoding operation was not able to produce a value which might be generated
 * from a given input. Optionally wraps an exception thrown during decoding.
 */
@SuppressWarnings({"unused", "squid:MaximumInheritanceDepth"})
public final class DecodingException extends Exception {

	/**
	 * Constructs a new decoding exception with the specified detail message.
	 *
	 * @param message the detail message
	 */
	public DecodingException(String message) {
		super(message);
	}

	/**
	 * Constructs a new decoding exception with the specified cause and a
	 * detail message of {@code (cause==null ? null : cause.toString())} (which typically contains
	 * the class and detail message of {@code cause}).  This constructor is useful for IO
	 * exceptions that are little more than wrappers for other exceptions.
	 *
	 * @param cause the cause (which is saved for later retrieval by the
	 *              {@link #getCause()} method).  (A {@code null} value is permitted,
	 *              and indicates that the cause is nonexistent or unknown.)
	 */
	public DecodingException(Exception cause) {
		super(cause);
	}
}
