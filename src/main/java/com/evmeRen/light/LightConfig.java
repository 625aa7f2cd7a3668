package com.evmeRen.light;

/**
 * Immutable value handed to start; every field is set once in the constructor.
 */
public final class LightConfig {

    public final String name;
    public final int version;
    public final String model;
    public final String manufacturer;

    public LightConfig(String name, int version, String model, String manufacturer) {

        this.name = name;
        this.version = version;
        this.model = model;
        this.manufacturer = manufacturer;
    }
}
