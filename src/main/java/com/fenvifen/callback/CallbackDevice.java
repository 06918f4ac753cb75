/*
 * Reports hardware device login progress and the resulting DeviceState with a code.
 */
package com.fenvifen.callback;

import com.fenvifen.constant.DeviceState;

/**
 * 硬件设备回调接口
 */
public interface CallbackDevice {
    void OnLogining();

    void OnDeviceState(DeviceState deviceStatus, int code);
}
