/*
 * Looks up the skills for an owner and uses SensorProfile.Unknown as the default through
 * GetValueOrDefault, which matches the @NonNull contract on the result.
 */
package de.quadato.lupusec;

import androidx.annotation.NonNull;

import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.SensorProfile;
import de.quadato.lupusec.types.SkillOwner;

public final class SkillProfileResolver {

    @NonNull
    public static SensorProfile getSkillProfile(final SkillOwner owner) {
        return MiscUtil.GetValueOrDefault(
                SensorDataProvider.GetSkills(owner),
                SensorProfile.Unknown
        );
    }
}
