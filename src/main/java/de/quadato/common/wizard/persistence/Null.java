/*
 * Serializable marker saved in a Bundle in place of a null field value.
 */
package de.quadato.common.wizard.persistence;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Null implements Serializable {
    private static final long serialVersionUID = 979740382823098675L;
}
