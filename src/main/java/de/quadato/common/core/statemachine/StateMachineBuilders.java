/*
 * Static factory that hands out a new StateMachineBuilderImplementation typed as
 * StateMachineBuilder.
 */
package de.quadato.common.core.statemachine;

import androidx.annotation.NonNull;

public final class StateMachineBuilders<T extends State> {

  @NonNull
  public static <T extends State> StateMachineBuilder<T> newBuilder() {
    return new StateMachineBuilderImplementation<>();
  }
}
