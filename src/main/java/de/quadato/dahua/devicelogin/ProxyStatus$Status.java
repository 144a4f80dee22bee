/*
 * Proxy lifecycle states, each carrying a bit value.
 */
package de.quadato.dahua.devicelogin;

public enum ProxyStatus$Status
{
    UNKNOWN,
    IDLE,
    INITIALIZING,
    INITIALIZED,
    CLOSING,
    ERROROUS,
    DISPOSED;
    
    private final int status;
    
    private ProxyStatus$Status() {
        // Subtraction binds before the shift, so IDLE is 1, INITIALIZING is 2, and so on up to
        // DISPOSED at 32.
        this.status = 1 << this.ordinal() - 1;
    }
    
    public int getValue() {
        return this.status;
    }
}
