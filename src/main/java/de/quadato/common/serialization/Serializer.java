package de.quadato.common.serialization;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.types.exceptions.DeserializableException;
import de.quadato.common.types.exceptions.SerializableException;
import de.quadato.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Thread-Safe Generic Serializer
 *
 * @param <T> Custom Object class that is able to be serialized
 */
public class Serializer<T extends Serializable>
{
  public static final Null   nullInstance    = new Null();
  public static final String nullString      = Null.upperCaseName;

  /**
   * Deserializes byte[] to T. Hides exceptions like IOException and ClassNotFoundException.
   *
   * @param bytes byte[] to be deserialized.
   *
   * @return Object of type T deserialized from bytes or null if bytes could not be read or
   * represent a serialized null.
   * @throws IllegalArgumentException if param bytes is null.
   * @throws DeserializableException  is thrown if the conversion failed.
   */
  public static <T extends Serializable> T Deserialize(byte[] bytes) throws DeserializableException
  {

    if (bytes == null) {
      throw new IllegalArgumentException("bytes is null");
    }
    T object = null;

    try {
      final ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      try (final ObjectInput in = new ObjectInputStream(bis)) {
        //noinspection unchecked
        Object deserialization = in.readObject();
        object = (deserialization instanceof Null) ? null : (T) deserialization;
      } finally {
        bis.close();
      }
    } catch (ClassCastException e) {
      throw new DeserializableException(e.toString());
    } catch (IOException | ClassNotFoundException e) {
      e.printStackTrace();
    }
    return object;
  }

  /**
   * Serializes obj of type T to byte[]. IOExceptions are rethrown as SerializableException.
   *
   * @param obj Object of type T to be serialized.
   *
   * @return byte[] that represents the serialized obj.
   * @throws SerializableException is thrown if the conversion failed.
   */
  public static <T extends Serializable> byte[] Serialize(@Nullable T obj) throws SerializableException
  {
    byte[] bytes;
    if (obj == null) {
      obj = (T) nullInstance;
    }
    try {
      final ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try {
        try (final ObjectOutput out = new ObjectOutputStream(bos)) {
          out.writeObject(obj);
        }
        bytes = bos.toByteArray();
      } finally {
        bos.close();
      }
    } catch (IOException e) {
      throw new SerializableException(e.toString());
    }
    return bytes;
  }

  /**
   * Serializes obj of type T to byte[] and stores it in the bundle. Passing null as obj will
   * result in a serialized null placeholder passed to the bundle.
   *
   * @param obj    Object of type T to be serialized.
   * @param bundle Bundle to store the serialization in.
   * @param key    Identifier that can be used to retrieve the serialization from the bundle.
   * @throws IllegalArgumentException if bundle or key are null.
   * @throws SerializableException    is thrown if the serialization failed.
   */
  public static <T extends Serializable> void Serialize(@Nullable T obj, Bundle bundle, String key) throws SerializableException
  {
    if (bundle == null) {
      throw new IllegalArgumentException("bundle is null");
    }
    if (key == null) {
      throw new IllegalArgumentException("key is null");
    }
    byte[] bytes;
    try {
      //This operation may cause an Out Of Memory Error. Thus we trigger GC and retry.
      bytes = Serialize(obj);
      //If we run out of memory again after the GC, the error is thrown.
    } catch (OutOfMemoryError e) {
      ApplicationContextProvider.gc();
      bytes = Serialize(obj);
    }
    bundle.putByteArray(key, bytes);
  }

  /**
   * Deserializes obj of type T from the bundle.
   *
   * @param bundle Bundle to be searched
   * @param key    Key associated with the serialized T.
   * @return Object of type T
   * @throws IllegalArgumentException if bundle or key are null.
   * @throws DeserializableException  is thrown if the deserialization failed.
   */
  @Nullable
  public static <T extends Serializable> T Deserialize(Bundle bundle, String key) throws DeserializableException
  {
    if (bundle == null) {
      throw new IllegalArgumentException("bundle is null");
    }
    if (key == null) {
      throw new IllegalArgumentException("key is null");
    }
    final byte[] serialization = bundle.getByteArray(key);
    if (serialization != null) {
      return Deserialize(serialization);
    } else {
      return null;
    }
  }

  /**
   * Deserializes byte[] to T.
   *
   * @param bytes byte[] to be deserialized.
   * @return Object of type T.
   * @throws IllegalArgumentException if bytes is null.
   * @throws DeserializableException  is thrown if the deserialization failed.
   */
  public T deserialize(byte[] bytes) throws DeserializableException
  {
    if (bytes == null) {
      throw new IllegalArgumentException("bytes is null");
    }
    return Deserialize(bytes);
  }

  /**
   * Serializes obj of type T to byte[].
   *
   * @param obj Object of type T to be serialized.
   * @return byte[]
   * @throws SerializableException is thrown if the serialization failed.
   */
  public byte[] serialize(@Nullable T obj) throws SerializableException
  {
    return Serialize(obj);
  }

  /**
   * Serializes obj of type T into the bundle. The entry in the bundle can be retrieved using the
   * key parameter.
   *
   * @param obj    Object of type T to be serialized.
   * @param bundle Bundle to store the serialization in.
   * @param key    Identifier that can be used to retrieve the serialization from the bundle.
   * @throws IllegalArgumentException if bundle or key are null.
   * @throws SerializableException    is thrown if the serialization failed.
   */
  public void serializeToBundle(@Nullable T obj, Bundle bundle, String key) throws SerializableException
  {
    Serialize(obj, bundle, key);
  }

  /**
   * Deserializes obj of type T from the bundle.
   *
   * @param bundle Bundle to be searched
   * @param key    Key associated with the serialized T.
   * @return Object of type T
   * @throws IllegalArgumentException if bundle or key are null.
   * @throws DeserializableException  is thrown if the deserialization failed.
   */
  @Nullable
  public T deserializeFromBundle(Bundle bundle, String key) throws DeserializableException
  {
    if (bundle == null) {
      throw new IllegalArgumentException("bundle is null");
    }
    if (key == null) {
      throw new IllegalArgumentException("key is null");
    }
    final byte[] serialization = bundle.getByteArray(key);
    if (serialization != null) {
      return this.deserialize(serialization);
    } else {
      return null;
    }
  }

  /**
   * Serializes obj of type T to a hex string using 0-9A-F to represent the data. Passing null as obj will
   * result in a serialized null placeholder.
   *
   * @param obj Object of type T to be serialized.
   * @return String that represents the object encoded using hexadecimal characters.
   * @throws SerializableException is thrown if the serialization failed.
   */
  @Size(min = 0)
  @NonNull
  public String serializeToString(@Nullable final T obj) throws SerializableException
  {
    final byte[] bytes = serialize(obj);
    return bytes == null ? Serializer.nullString : StringUtil.GetHexString(bytes);
  }

  /**
   * Deserializes obj of type T from the byteString. A byteString is a string of hex characters
   * representing byte values. All in all the passed string therefore must have an even length
   * (2 hex characters represent 1 byte).
   *
   * @param byteString String that is hex encoded representing of a byte[] that contains a
   *                   serialized Object.
   * @return Object of type T
   * @throws IllegalArgumentException if byteString is null.
   * @throws DeserializableException  is thrown if the deserialization failed.
   */
  @Nullable
  public T deserializeFromString(@NonNull @Size(min = 0) final String byteString) throws DeserializableException
  {
    if (byteString == null) {
      throw new IllegalArgumentException("byteString is null");
    }

    if (Serializer.nullString.equals(byteString)) {
      return null;
    }

    return this.deserialize(StringUtil.HexStringToByteArray(byteString));
  }
}
