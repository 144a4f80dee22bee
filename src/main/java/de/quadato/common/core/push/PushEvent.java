/*
 * Maps the integer event codes of push notifications to named event kinds and back. Each constant
 * carries its code, which getValue returns. FromInteger turns a code into a constant: 0 to 11 give
 * the matching kinds, and any other number, including -1, gives Unknown. So
 * FromInteger(e.getValue()) returns e for every constant, Unknown included.
 */
package de.quadato.common.core.push;

public enum PushEvent {

    Unknown(-1),

    VideoMotion(0),

    VideoBlind(1),

    AlarmLocal(2),

    AlarmIpc(3),

    NoStorage(4),

    LowStorageSpace(5),

    StorageFailure(6),

    VirtualFence(7),

    AudioDetection(8),

    HumanDetection(9),

    VehicleDetection(10),

    AlarmRegion(11);


    private final int value;
    private static final long serialVersionUID = -9275722933003L;

    PushEvent(int value) {
        this.value = value;
    }

    /**
     * Never returns null. For example, 7 gives VirtualFence, while 12 or -5 fall through the
     * switch to Unknown.
     */
    public static PushEvent FromInteger(int i) {
        switch (i) {
            case 0:
                return VideoMotion;
            case 1:
                return VideoBlind;
            case 2:
                return AlarmLocal;
            case 3:
                return AlarmIpc;
            case 4:
                return NoStorage;
            case 5:
                return LowStorageSpace;
            case 6:
                return StorageFailure;
            case 7:
                return VirtualFence;
            case 8:
                return AudioDetection;
            case 9:
                return HumanDetection;
            case 10:
                return VehicleDetection;
            case 11:
                return AlarmRegion;
        }
        return Unknown;
    }

    public int getValue() {
        return value;
    }

}
