package de.bellevan.nocturn;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "de.bellevan.nocturn";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "0.21.0";
    public static final int VERSION_CODE = 21;
    public static final String OPENWEATHER_API_KEY = "YOUR_OPENWEATHER_API_KEY";
}
