/*
 * Adds nothing to ArmStateWidgetProviderBase; every widget behaviour is inherited unchanged.
 */
package de.quadato.common.widget.armstate;

public class ArmStateWidgetProvider extends ArmStateWidgetProviderBase
{

}
