/*
 * Prints each event of a tunnel analysis to a PrintStream as one line, indented by nesting depth,
 * so an object graph can be read as a text outline. startObject, startSequence and startMap each
 * write a header line and then add two spaces of indent, and the matching end call removes them,
 * so starts and ends must come in balanced pairs. Values, references and fields are written at the
 * current depth. A failure prints the exception and its whole cause chain in stack-trace form.
 */
package com.calnolio.base.scotty.tool;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.scotty.TransporterSettings;

import java.io.IOException;
import java.io.PrintStream;

import org.jetbrains.annotations.NotNull;

public class DebugTunnelAnalyzerVisitor implements TunnelAnalyzerVisitor
{
	private final PrintStream out;
	/**
	 * Current count of leading spaces, changed by two per nesting level; if end calls outnumber
	 * start calls it goes negative, and String.repeat then throws IllegalArgumentException on the
	 * next line written.
	 */
	private int indent;


	public DebugTunnelAnalyzerVisitor(PrintStream out)
	{
		this.out = out;
	}


	@Override public void startObjectGraph(TransporterSettings.Version version)
	{
		writeLine("startObjectGraph: " + version.name());
	}


	@Override public void endObjectGraph()
	{
		writeLine("endObjectGraph");
	}


	@Override public void startObject(@NotNull TunnelAnalyzerBeamableDef def, int tunnelRef)
	{
		// A tunnelRef of zero or less adds nothing, while a positive one is appended, so a ref of
		// 3 shows as '#3'.
		writeLine("beamableDef: " + def.toString() + " (" + (def.isBinary() ? "Binary" : "JSON") + ")" + (tunnelRef > 0 ? "#" + tunnelRef : ""));

		// Indent is raised before the binary field list so those fields appear as children of the
		// header, and it stays raised until endObject.
		indent();

		if (def.isBinary())
		{
			// Only binary definitions get a numbered field table; JSON definitions print just the
			// header line.
			for (int i = 0; i < def.getBinaryFieldCount(); i++)
			{
				TunnelAnalyzerFieldDef fieldDef = def.getBinaryFieldDef(i);
				writeLine(" - " + i + ". " + fieldDef.typeName() + " " + fieldDef.fieldNameInTunnel());
			}
		}
	}


	@Override public void endObject()
	{
		outdent();
	}


	@Override public void handleReference(int tunnelRef)
	{
		writeLine("ref: " + tunnelRef);
	}


	@Override public void handleField(@NotNull TunnelAnalyzerFieldDef def)
	{
		// A null type name is shown as '?', so a field of unknown type still prints, as in 'field:
		// ? name'.
		writeLine("field: " + (def.typeName() != null ? def.typeName() : "?") + " " + def.fieldNameInTunnel());
	}


	@Override public void handleBoolean(boolean value)
	{
		writeLine("boolean: " + value);
	}


	@Override public void handleByte(byte value)
	{
		writeLine("byte: " + value);
	}


	@Override public void handleInt(int value)
	{
		writeLine("int: " + value);
	}


	@Override public void handleLong(long value)
	{
		writeLine("long: " + value);
	}


	@Override public void handleDouble(double value)
	{
		writeLine("double: " + value);
	}


	@Override public void handleUntypedLong(long value)
	{
		writeLine("untyped long: " + value);
	}


	@Override public void handleUntypedDouble(double value)
	{
		writeLine("untyped double: " + value);
	}


	@Override public void handleNull()
	{
		writeLine("[null]");
	}


	@Override public void handleString(@NotNull String value)
	{
		writeLine("String: '" + value + "'");
	}


	@Override public void handleBooleanArray(boolean[] values)
	{
		writeLine("boolean[]: " + ObjectIterable.of(values));
	}


	@Override public void handleByteArray(byte[] values)
	{
		writeLine("byte[]: " + ObjectIterable.of(values));
	}


	@Override public void handleIntArray(int[] values)
	{
		writeLine("int[]: " + ObjectIterable.of(values));
	}


	@Override public void handleLongArray(long[] values)
	{
		writeLine("long[]: " + ObjectIterable.of(values));
	}


	@Override public void handleDoubleArray(double[] values)
	{
		writeLine("double[]: " + ObjectIterable.of(values));
	}


	@Override public void startSequence()
	{
		writeLine("Sequence");
		indent();
	}


	@Override public void endSequence()
	{
		outdent();
	}


	@Override public void startMap()
	{
		writeLine("Map");
		indent();
	}


	@Override public void endMap()
	{
		outdent();
	}


	@Override public void failed(@NotNull IOException error)
	{
		writeLine("Failed");

		printThrowable(error);
	}


	@Override public void done()
	{
		writeLine("--- Done ---");
	}


	private void printThrowable(@NotNull Throwable error)
	{
		Throwable current = error;
		// Follows getCause until null: the first throwable prints plainly and each cause gets a
		// 'Caused by: ' prefix, each followed by its frames as tab-indented 'at' lines.
		while (current != null)
		{
			writeLine(current == error ? current.toString() : "Caused by: " + current);

			StackTraceElement[] trace = current.getStackTrace();
			for (StackTraceElement element : trace)
			{
				writeLine("\tat " + element);
			}

			current = current.getCause();
		}
	}


	private void writeLine(String line)
	{
		// Indentation is written before every line, stack frames included, so all output follows
		// the current depth.
		out.print(" ".repeat(indent));
		out.println(line);
	}


	private void indent()
	{
		indent += 2;
	}


	private void outdent()
	{
		indent -= 2;
	}
}
