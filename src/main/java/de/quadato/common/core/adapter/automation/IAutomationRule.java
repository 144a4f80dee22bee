/*
 * Named, numbered automation rule that can be enabled, disabled or checked for emptiness.
 */
package de.quadato.common.core.adapter.automation;

public interface IAutomationRule {
    String getName();

    void setName(String name);

    int getNum();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isEmpty();
}
