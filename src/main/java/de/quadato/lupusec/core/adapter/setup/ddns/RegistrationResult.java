/*
 * Possible outcomes of a DDNS hostname registration; Unknown covers failed or unrecognised
 * replies.
 */
package de.quadato.lupusec.core.adapter.setup.ddns;

public enum RegistrationResult
{
	Success,
	Invalid,
	Empty,
	Length,
	NotAvailable,
	Unknown
}
