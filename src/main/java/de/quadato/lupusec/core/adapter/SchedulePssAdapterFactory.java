/*
 * Builds a ParametrizedAdapterFactory for ISchedulePssAdapter; construction fails if
 * SchedulePssAdapter_2_18N carries neither minimum firmware annotation.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.schedulepss.ISchedulePssAdapter;
import de.quadato.lupusec.core.adapter.schedulepss.SchedulePssAdapter_2_18N;

class SchedulePssAdapterFactory extends ParametrizedAdapterFactory<ISchedulePssAdapter> {

    public SchedulePssAdapterFactory() {
        registerAdapter(SchedulePssAdapter_2_18N.class);
    }

}
