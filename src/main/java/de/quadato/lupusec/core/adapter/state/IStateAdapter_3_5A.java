/*
 * Joins the state adapter contract with IAdapter.Notifying and adds no members.
 */
package de.quadato.lupusec.core.adapter.state;

import de.quadato.common.core.adapter.IAdapter;

public interface IStateAdapter_3_5A extends IStateAdapter, IAdapter.Notifying
{
}
