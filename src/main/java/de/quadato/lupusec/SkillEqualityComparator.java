/*
 * EqualityComparator for Skill values exposed through one shared INSTANCE; deepEquals hands itself
 * and both values to DeepEqualityHelper.alwaysEqual.
 */
package de.quadato.lupusec;

import de.quadato.common.types.EqualityComparator;
import de.quadato.lupusec.core.Skill;

import java.io.Serializable;
import java.util.Objects;

public final class SkillEqualityComparator implements EqualityComparator, Serializable
{
    public static final SkillEqualityComparator INSTANCE;

    static {
        INSTANCE = new SkillEqualityComparator();
    }
    public SkillEqualityComparator() {
    }
    
    @Override
    public boolean deepEquals(Object obj, Object obj1) {
    
        return DeepEqualityHelper.alwaysEqual(this, obj, obj1);
    }
    
    @Override
    public final boolean equals(Object a, Object b) {
        
        // The casts throw ClassCastException for a non-null argument that is not a Skill; nulls
        // pass the cast, and two nulls compare equal.
        return Objects.equals((Skill)a, (Skill)b);
    }
    
}
