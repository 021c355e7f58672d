package android.dolby;

/** Stand-in for the device's Dolby DS 1.3+ profile settings (android.dolby): an opaque value. */
public class DsClientSettings {
}
