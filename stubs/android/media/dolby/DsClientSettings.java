package android.media.dolby;

/** Stand-in for the device's Dolby profile settings (android.media.dolby): an opaque value. */
public class DsClientSettings {
}
