package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Instances of this class are used to define how Scotty should handle custom beamables when encoshing/decoshing.
 */
public final class BeamableObjectDef<T extends Beamable> extends BeamableDef<T> {

  public BeamableObjectDef(@NotNull BeamInfo<T> info, boolean isAbstract, @NotNull String name) {
    super(info, isAbstract, name);
  }

  /**
   * @param superClass the super beamable class
   * @return this object def
   */
  public BeamableObjectDef<T> superClass(@NotNull BeamId superClass) {
    // Every setter returns this, so a definition can be written as a single chain.
    setSuperClassBeamID(superClass);
    return this;
  }

  /**
   * @param since         since when the field is beamed, 0 for a mandatory field
   * @param attributeName the Scotty attribute name
   * @param type          the field's type
   * @return this object def
   */
  public BeamableObjectDef<T> field(int since, String attributeName, Type type) {
    addField(since, attributeName, type);
    return this;
  }

  public BeamableObjectDef<T> transientField(String attributeName) {
    // A transient field is registered by name only. It has no since value and no type.
    addTransientField(attributeName);
    return this;
  }

  /**
   * @param handler instance of {@link TypedBeamableObjectReadHandler} taking the reader and the readers for referenced objects as argument
   * @return this object def
   */
  public BeamableObjectDef<T> readTyped(TypedBeamableObjectReadHandler<T> handler) {
    // read and readTyped go through the same setter, so both fill the same handler slot.
    setBeamableObjectReadHandler(handler);
    return this;
  }

  /**
   * @param handler instance of {@link BeamableObjectReadHandler} which does not take the readers for referenced objects as argument
   * @return this object def
   */
  public BeamableObjectDef<T> read(BeamableObjectReadHandler<T> handler) {
    // Wraps the plain handler in the typed form. The refs argument is dropped, so the handler
    // never sees the readers for referenced objects.
    setBeamableObjectReadHandler((reader, refs) -> handler.read(reader));
    return this;
  }

  /**
   * @param handler instance of {@link TypedBeamableObjectWriteHandler} taking the object, the writer and the writers for referenced objects as argument
   * @return this object def
   */
  public BeamableObjectDef<T> writeTyped(TypedBeamableObjectWriteHandler<T> handler) {
    // write and writeTyped go through the same setter, so both fill the same handler slot.
    setBeamableObjectWriteHandler(handler);
    return this;
  }

  /**
   * @param handler instance of {@link BeamableObjectWriteHandler} which does not take the writers for referenced objects as argument
   * @return this object def
   */
  public BeamableObjectDef<T> write(BeamableObjectWriteHandler<T> handler) {
    // Wraps the plain handler in the typed form. The refs argument is dropped, so the handler
    // cannot write referenced objects through the given writers.
    setBeamableObjectWriteHandler((beamableObject, beamableObjectWriter, refs) -> handler.write(beamableObject, beamableObjectWriter));
    return this;
  }

  /**
   * Interface used for BeamableObject reader handling
   */
  public interface BeamableObjectReadHandler<T extends Beamable> {

    /**
     * Constructor-like read method
     *
     * @param reader the {@link BeamableObjectReader}
     * @return the deserialized object
     * @throws IOException due to I/O
     */
    @NotNull T read(BeamableObjectReader reader) throws IOException;

  }

  /**
   * Interface used for BeamableObject writer handling
   */
  public interface BeamableObjectWriteHandler<T extends Beamable> {

    /**
     * Write method for the object
     *
     * @param writer           the {@link ValueWriter}
     * @param beamableObject   the object to write
     * @throws IOException due to I/O
     */
    void write(T beamableObject, ValueWriter writer) throws IOException;

  }

  /**
   * Interface used for typed BeamableObject reader handling
   */
  public interface TypedBeamableObjectReadHandler<T extends Beamable> {

    /**
     * Constructor-like read method
     *
     * @param reader the {@link BeamableObjectReader}
     * @param refs   instances of {@link GenericReader} for the referenced objects
     * @return the deserialized object
     * @throws IOException due to I/O
     */
    @NotNull T read(BeamableObjectReader reader, GenericReader<?>[] refs) throws IOException;

  }

  /**
   * Interface used for typed BeamableObject writer handling
   */
  public interface TypedBeamableObjectWriteHandler<T extends Beamable> {

    /**
     * Write method for the object
     *
     * @param writer           the {@link ValueWriter}
     * @param beamableObject   the object to write
     * @param refs             instances of {@link GenericWriter} to write the referenced objects
     * @throws IOException due to I/O
     */
    void write(T beamableObject, ValueWriter writer, GenericWriter<?>[] refs) throws IOException;

  }

}
