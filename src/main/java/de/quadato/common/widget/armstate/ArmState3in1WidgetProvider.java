/*
 * Adds nothing to ArmStateWidgetProviderBase; every widget behaviour is inherited unchanged.
 */
package de.quadato.common.widget.armstate;

public class ArmState3in1WidgetProvider extends ArmStateWidgetProviderBase
{

}
