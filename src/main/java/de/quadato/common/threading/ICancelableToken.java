package de.quadato.common.threading;

/**
 * A token that can be canceled and asked whether it was.
 */
public interface ICancelableToken extends IToken, ICancelable {
}
