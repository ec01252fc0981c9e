/*
 * Two-valued setting whose constants are ENABLED and DISABLED.
 */
package com.amazon.device.ads;

enum cw {
    ENABLED,
    DISABLED
}
