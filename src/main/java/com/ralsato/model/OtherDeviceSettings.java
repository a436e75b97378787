package com.ralsato.model;

/**
 * Reply of /device/setting, passed on by DeviceService.getOtherSettings and sent by
 * updateOtherSettings. No screen reads any of its values.
 */
public class OtherDeviceSettings {
}
