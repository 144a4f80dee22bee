/*
 * Wraps one camera entry from the SDK's matrix camera query as a CameraData value. The constructor
 * copies every field out of the native struct once, turning its fixed-size char buffers into
 * trimmed strings, and the accessors just return those copies. The struct itself is kept so that
 * CameraList can build a fresh Camera from it when copying a list.
 */
package de.quadato.dahua.devicelogin.recorder;

import com.company.NetSDK.SDK_MATRIX_CAMERA_INFO;

import de.quadato.dahua.types.CameraData;

final class Camera implements CameraData {
    /**
     * The SDK struct this camera was built from; CameraList.copy rebuilds cameras from it instead
     * of sharing Camera instances.
     */
    public final SDK_MATRIX_CAMERA_INFO constructingObject;
    private static final long serialVersionUID = 613746456385L;
    private int channel;
    private String ip;
    private int streamType;
    private int channelType;
    private boolean isRemote;
    private String deviceId;
    private String controlId;
    private String name;
    private String type;
    private int uid;

    public Camera(SDK_MATRIX_CAMERA_INFO info) {
        this.constructingObject = info;
        this.channel = info.nUniqueChannel;
        this.uid = this.channel;
        // String.trim drops every char at or below a space, which includes the NUL padding that
        // fills the rest of the char buffer.
        this.ip = new String(info.stuRemoteDevice.szIp).trim();
        this.type = new String(info.stuRemoteDevice.szDevType).trim();
        this.name = new String(info.stuRemoteDevice.szDevName).trim();
        this.deviceId = new String(info.szDevID).trim();
        this.controlId = new String(info.szControlID).trim();
        this.streamType = info.emStreamType;
        this.channelType = info.emChannelType;
        this.isRemote = info.bRemoteDevice;
    }

    @Override
    public int NET_LOGIC_CHN_TYPE() {
        return this.channelType;
    }

    @Override
    public int NET_STREAM_TYPE() {
        return this.streamType;
    }

    @Override
    public int channel() {
        return this.channel;
    }

    @Override
    public String controlId() {
        return this.controlId;
    }

    @Override
    public String deviceId() {
        return this.deviceId;
    }

    @Override
    public String ip() {
        return this.ip;
    }

    @Override
    public boolean isRemote() {
        return this.isRemote;
    }

    @Override
    public String name() {
        return this.name;
    }

    @Override
    public String type() {
        return this.type;
    }
}
