/*
 * Contract for an adapter that reads the arm state of two areas and sends new modes, reporting
 * when arming starts and when it fails through an optional callback.
 */
package de.quadato.lupusec.core.adapter.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.ArmState;

public interface IStateAdapter extends IAdapter
{
    void sendState(int area, ArmState newMode);

    ArmState getArea1();
    ArmState getArea2();

    void setArmingCallback(@Nullable ArmingCallback armingCallback);

    public interface ArmingCallback
    {
        void onArming(int area, @NonNull ArmState newMode);
        boolean onArmingFailed(@NonNull ArmState currentArm1, @NonNull ArmState currentArm2, @NonNull String errorMsg);
    }
}
