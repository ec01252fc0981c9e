package com.lanrerex.integration.config;

/**
 * A row of the device-to-carrier table: model name, tier, generation and carrier.
 */
final class DeviceProfile
{
    final String model;
    final int tier;
    final int generation;
    final String carrier;

    DeviceProfile(final String model, final int tier, final int generation, final String carrier) {
        this.model = model;
        this.tier = tier;
        this.generation = generation;
        this.carrier = carrier;
    }
}
