package de.quadato.common.serialization;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Placeholder that is serialized in place of null.
 */
final class Null implements Serializable
{
  public static final String upperCaseName = Null.class.getSimpleName().toUpperCase();

  public Null()
  {
  }

  @NonNull
  @Override
  public String toString()
  {
    return upperCaseName;
  }
}
