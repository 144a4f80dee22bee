/*
 * Immutable holder for a serialization outcome. SafeSerializer.serialize returns success with the
 * encoded bytes, or returns failure carrying the caught SerializableException instead of throwing
 * it. Callers such as serializeToString check success before using result.
 */
package de.quadato.common.serialization;

import androidx.annotation.NonNull;

import de.quadato.common.types.exceptions.SerializableException;

import java.io.Serializable;

public final class SerializerResult<E> implements Serializable
{
  public static final String simpleName = SerializerResult.class.getSimpleName();
  public final byte[]                result;
  public final boolean               success;
  public final SerializableException exception;

  public SerializerResult(final boolean success, byte[] result, final SerializableException exception, final E[] generic)
  {
    this.result = result;
    this.success = success;
    this.exception = exception;
  }

  public static <E> SerializerResult<E> success(final byte[] result)
  {
    return new SerializerResult<E>(true, result, null, null);
  }

  public static <E> SerializerResult<E> failure(final SerializableException exception)
  {
    // Failure stores an empty array rather than null, so result from either factory is non-null
    // unless success was given null.
    return new SerializerResult<E>(false, new byte[0], exception, null);
  }

  @NonNull
  @Override
  public String toString()
  {
    // result is a byte array, so this prints the array's default identity text, not its contents.
    return String.format("%s: %s", simpleName, (this.result == null ? Serializer.nullInstance : this.result).toString());
  }
}
