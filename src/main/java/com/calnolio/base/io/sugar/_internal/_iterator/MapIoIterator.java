package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.io.sugar.IoIterator;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Applies a function to the elements of another iterator
 *
 * @param <P> type of the original elements being iterated over
 * @param <E> type of the elements being iterated over
 */
public final class MapIoIterator<P, E> extends SourcedIoIterator<P, E> {

	private final IoFunction<? super @NotNull P, @NotNull E> mapper;

	public MapIoIterator(final @NotNull IoIterator<P> source, final IoFunction<? super @NotNull P, @NotNull E> mapper) {
		super(source);
		this.mapper = mapper;
	}

	@Override
	public boolean hasNext0() throws IOException {
		return source.hasNext();
	}

	@Override
	public @NotNull E next0() throws IOException {
		return mapper.apply(source.next());
	}
}
