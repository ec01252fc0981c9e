/*
 * Three visibility modes: always visible, always hidden, or controlled by the ad.
 */
package com.amazon.device.ads;

enum cy {
    ALWAYS_VISIBLE,
    ALWAYS_HIDDEN,
    AD_CONTROLLED
}
