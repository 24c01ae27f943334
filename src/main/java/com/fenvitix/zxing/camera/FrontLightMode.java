package com.fenvitix.zxing.camera;

/**
 * Only AUTO makes AmbientLightManager listen to the light sensor.
 */
public enum FrontLightMode {
    // Always on.
    ON,
    // Follows the ambient light sensor.
    AUTO,
    // Always off.
    OFF
}
