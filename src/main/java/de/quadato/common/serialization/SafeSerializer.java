package de.quadato.common.serialization;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import de.quadato.common.types.exceptions.DeserializableException;
import de.quadato.common.types.exceptions.SerializableException;
import de.quadato.common.util.StringUtil;

import java.io.Serializable;

public class SafeSerializer<T extends Serializable>
{
  public final Serializer<T> serializer;

  /**
   * SafeSerializer can convert Objects of type T from and to byte[] without throwing exceptions.
   * Exceptions are being wrapped in result objects.
   */
  public SafeSerializer()
  {
    this.serializer = new Serializer<>();
  }

  /**
   * Deserializes byte[] to T wrapped inside a DeSerializerResult.
   *
   * @param bytes byte[] to be deserialized.
   * @return DeSerializerResult<T>. If an exception occurred during deserialization its stored inside the result
   * instead of being thrown.
   */
  public DeSerializerResult<T> deserialize(byte[] bytes)
  {
    T deserialization = null;
    final boolean empty = bytes == null || bytes.length == 0;

    try {
      deserialization = empty ? null : this.serializer.deserialize(bytes);
    } catch (DeserializableException e) {
      return DeSerializerResult.failure(e);
    }
    return DeSerializerResult.success(deserialization);
  }

  /**
   * Serializes obj of type T to byte[] wrapped inside a SerializerResult.
   *
   * @param obj Object of type T to be serialized.
   * @return SerializerResult<T>. If an exception occurred during serialization its stored inside the result
   * instead of being thrown.
   */
  @NonNull
  public SerializerResult<T> serialize(@Nullable T obj)
  {
    if (obj == null) {
      return SerializerResult.success(new byte[0]);
    }
    try {
      return SerializerResult.success(this.serializer.serialize(obj));
    } catch (SerializableException e) {
      return SerializerResult.failure(e);
    }
  }

  /**
   * Serializes obj of type T into the bundle. The entry in the bundle can be retrieved using
   * the key parameter.
   *
   * @param obj Object of type T to be serialized.
   * @throws RuntimeException is thrown if the serialization failed.
   */
  public void serializeToBundle(@Nullable T obj, Bundle bundle, String key)
  {
    if (obj == null) {
      throw new IllegalArgumentException("obj is null");
    }
    if (bundle == null) {
      throw new IllegalArgumentException("bundle is null");
    }
    try {
      this.serializer.serializeToBundle(obj, bundle, key);
    } catch (SerializableException e) {
      throw new RuntimeException("Serialization failed.", e);
    }
  }

  /**
   * @param obj Object of type T to be serialized.
   *
   * @return A hex encoded string representation of the serialized obj using 0-9A-F. Or the string representation
   * of null if the serialization failed.
   */
  @Size(min = 0)
  @NonNull
  public String serializeToString(@Nullable final T obj)
  {
    final SerializerResult<T> result = this.serialize(obj);
    return result.success ? StringUtil.GetHexString(result.result) : Serializer.nullString;
  }

  /**
   * @param bundle bundle that was used to store the serialization result in.
   * @param key    key under which the serialization result was stored.
   *
   * @return Deserialized object stored under bundle[key].
   * @throws IllegalArgumentException if bundle is null.
   * @throws RuntimeException         if the deserialization failed.
   */
  public T deserializeFromBundle(Bundle bundle, String key)
  {
    if (bundle == null) {
      throw new IllegalArgumentException("bundle is null");
    }
    if (bundle.containsKey(key)) {
      final byte[] serialization = bundle.getByteArray(key);
      if (serialization != null) {
        final DeSerializerResult<T> result = this.deserialize(serialization);
        if (result.success) {
          return result.result;
        } else {
          throw new RuntimeException("Deserialization failed.", result.exception);
        }
      }
    }
    return null;
  }

  /**
   * @param byteString A string using 0-9A-F as returned by StringUtil.GetHexString.
   *
   * @return Deserialized object.
   * @throws IllegalArgumentException if passed arguments are null.
   * @throws RuntimeException         if the deserialization failed.
   */
  @Nullable
  public T deserializeFromString(@NonNull @Size(min = 0) final String byteString)
  {
    if (byteString == null) {
      throw new IllegalArgumentException("byteString is null");
    }

    if (Serializer.nullString.equals(byteString)) {
      return null;
    }

    final DeSerializerResult<T> result = this.deserialize(StringUtil.HexStringToByteArray(byteString));

    if (result.success) {
      return result.result;
    } else {
      throw new RuntimeException("Deserialization failed.", result.exception);
    }
  }
}
