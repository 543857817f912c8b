package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableParticle;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class BeamableParticleDef<T extends Beamable> extends BeamableDef<T> {

  public BeamableParticleDef(@NotNull BeamInfo<T> info, boolean isAbstract, @NotNull String name) {
    super(info, isAbstract, name);
    setBeamableObjectReadHandler((reader, refs) -> {
      @NotNull T object = beamableParticleReadHandler.read(new BeamableParticleDef.ReaderAdapter(reader));
      reader.register(object);
      return object;
    });
    setBeamableObjectWriteHandler((beamableObject, writer, refs) -> beamableParticleWriteHandler.write(beamableObject, new BeamableParticleDef.WriterAdapter(writer)));
  }

  /**
   * @param superClass the super beamable class
   * @return this object def
   */
  public BeamableParticleDef<T> superClass(@NotNull BeamId superClass) {
    setSuperClassBeamID(superClass);
    return this;
  }

  /**
   * @param handler instance of {@link BeamableParticleReadHandler}
   * @return this object def
   */
  public BeamableParticleDef<T> read(BeamableParticleReadHandler<T> handler) {
    setBeamableParticleReadHandler(handler);
    return this;
  }

  /**
   * @param handler instance of {@link BeamableParticleWriteHandler}
   * @return this object def
   */
  public BeamableParticleDef<T> write(BeamableParticleWriteHandler<T> handler) {
    setBeamableParticleWriteHandler(handler);
    return this;
  }

  /**
   * Interface used for particle reader handling
   *
   * @param <T> the type of the object
   */
  public interface BeamableParticleReadHandler<T extends Beamable> {

    /**
     * Constructor-like read method.
     *
     * @param reader the {@link BeamableParticleReader}
     * @return the deserialized object
     * @throws IOException due to I/O
     */
    T read(BeamableParticleReader reader) throws IOException;

  }

  /**
   * Interface used for particle writer handling
   *
   * @param <T> the type of the object
   */
  public interface BeamableParticleWriteHandler<T extends Beamable> {

    /**
     * Write method for the object.
     *
     * @param particle          the object to write
     * @param beamableParticleWriter the {@link BeamableParticleWriter}
     * @throws IOException due to I/O
     */
    void write(T particle, BeamableParticleWriter beamableParticleWriter) throws IOException;

  }


  private static final class ReaderAdapter implements BeamableParticleReader {

    private final BeamableObjectReader reader;

    private final ValueReader valueReader;

    private ReaderAdapter(BeamableObjectReader reader) throws IOException {
      this.reader = reader;
      this.valueReader = reader.position("value");
    }

    /**
     * Reads a boolean value from associated field.
     *
     * @return the value
     * @throws IOException in case of problems
     */
    @Override
    public boolean readBoolean() throws IOException {
      return valueReader.readBoolean();
    }

    /**
     * Reads a byte value from associated field.
     *
     * @return the value
     * @throws IOException in case of problems
     */
    @Override
    public byte readByte() throws IOException {
      return valueReader.readByte();
    }

    /**
     * Reads an int value from associated field.
     *
     * @return the value
     * @throws IOException in case of problems
     */
    @Override
    public int readInt() throws IOException {
      return valueReader.readInt();
    }

    /**
     * Reads a long value from associated field.
     *
     * @return the value
     * @throws IOException in case of problems
     */
    @Override
    public long readLong() throws IOException {
      return valueReader.readLong();
    }

    /**
     * Reads a double value from associated field.
     *
     * @return the value
     * @throws IOException in case of problems
     */
    @Override
    public double readDouble() throws IOException {
      return valueReader.readDouble();
    }

    /**
     * Reads a string value from associated field.
     *
     * @return the value
     * @throws IOException in case of problems
     */
    @NotNull
    @Override
    public String readString() throws IOException {
      return valueReader.readString();
    }

    /**
     * Applies an internal validation routine.
     *
     * @param particle the object to validate
     * @param beamInfo the {@link BeamInfo} of the object
     */
    @Override
    public <T extends BeamableParticle> void validate(T particle, BeamInfo<T> beamInfo) {
      reader.validate(particle, beamInfo);
    }
  }

  private static final class WriterAdapter implements BeamableParticleWriter {

    private final ValueWriter writer;

    private WriterAdapter(ValueWriter writer) {
      this.writer = writer;
    }

    @Override
    public void writeBoolean(boolean value) throws IOException {
      writer.writeBoolean(value);
    }

    @Override
    public void writeByte(byte value) throws IOException {
      writer.writeByte(value);
    }

    @Override
    public void writeInt(int value) throws IOException {
      writer.writeInt(value);
    }

    @Override
    public void writeLong(long value) throws IOException {
      writer.writeLong(value);
    }

    @Override
    public void writeDouble(double value) throws IOException {
      writer.writeDouble(value);
    }

    @Override
    public void writeString(@NotNull String value) throws IOException {
      writer.writeString(value);
    }
  }

}
