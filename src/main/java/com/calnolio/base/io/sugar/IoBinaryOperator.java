package com.calnolio.base.io.sugar;

/**
 * Exception throwing analog to {@link BinaryOperator}.
 *
 * @param <T> the type of the operands and result of the operator
 * @see BinaryOperator
 */
@SuppressWarnings({"unused"})
public interface IoBinaryOperator<T> extends IoBiFunction<T, T, T> {
}
