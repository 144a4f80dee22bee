/*
 * Immutable holder for a deserialization outcome. SafeSerializer.deserialize returns success with
 * the decoded value, which may be null, or returns failure carrying the caught
 * DeserializableException instead of throwing it. Callers check success before reading result or
 * exception.
 */
package de.quadato.common.serialization;

import androidx.annotation.NonNull;

import de.quadato.common.types.exceptions.DeserializableException;

import java.io.Serializable;

public final class DeSerializerResult<E> implements Serializable
{
  public static final String simpleName = DeSerializerResult.class.getSimpleName();
  public final        String type;
  public final E                     result;
  public final boolean               success;
  public final DeserializableException exception;

  public DeSerializerResult(final boolean success, final E result, final DeserializableException exception)
  {
    this.result = result;
    // type holds the runtime class name of result, or null when result is null, so a successful
    // decode of an empty or null payload reports type null.
    this.type = result == null ? null : result.getClass().getName();
    this.success = success;
    this.exception = exception;
  }

  public static <E> DeSerializerResult<E> success(final E result)
  {
    return new DeSerializerResult<E>(true, result, null);
  }

  public static <E> DeSerializerResult<E> failure(final DeserializableException exception)
  {
    return new DeSerializerResult<E>(false, null, exception);
  }

  @NonNull
  @Override
  public String toString()
  {
    // A null result prints as the Null placeholder's text, so toString does not throw on null.
    return String.format("%s<%s> : %s", simpleName, this.type, (this.result == null ? Serializer.nullInstance : this.result).toString());
  }
}
