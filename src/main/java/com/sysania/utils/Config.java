package com.sysania.utils;

import android.content.Context;

import com.sysania.shotl.BuildConfig;

/**
 * App-wide settings of this build: the application context, the brand string of the flavor, the
 * backend base URLs, the debug switch, keys and the names of the bundled legal documents.
 * <p>
 * A Java class with static fields and same-named static getters, because callers read both
 * {@code Config.context} and {@code Config.getContext()}, {@code Config.isDebug} and
 * {@code Config.isDebug()}.
 */
public class Config {

    /** System property with the v1 base URL of the backend. */
    public static final String PROPERTY_API_URL = "shotl.api.url";
    /** System property with the v2 base URL of the backend. */
    public static final String PROPERTY_API_URL_V2 = "shotl.api.url.v2";
    /** Base URL used when {@link #PROPERTY_API_URL} is not set: a backend on this machine. */
    private static final String DEFAULT_API_URL = "http://localhost:8080/";

    /** The application context, set by the Application class when the app starts. */
    public static Context context;

    /**
     * Brand string of the flavor. It is sent to the backend (User-Agent, passenger-app header,
     * {@code passenger_app=} of the document pages) and compared by the screens that differ per
     * brand. The login may override it (for instance with "DemoIpad").
     */
    public static String APP;

    /** v1 base URL of the backend, ending with a slash: the default environment. */
    public static String API_URL;

    /** v2 base URL of the backend, ending with a slash. */
    public static String API_URL_V2;

    /**
     * Debug build switch: {@code BuildConfig.DEBUG} (false in this release build). When true the
     * stored backend environment is kept and can be changed on the login screen, the log is
     * written, and the "nearest area" button shows. Mutable, so that a test may turn it on.
     */
    public static boolean isDebug = BuildConfig.DEBUG;

    /** Key sent with each Directions request; a real build injects its own. */
    public static String KEY_API_DIRECTIONS = "directions-api-key";

    /**
     * Fixed area centre used as the client position and search origin by the "Move Shuttle"
     * brand only; this flavor has none.
     */
    public static double LATITUDE_AREA = 0.0;
    /** See {@link #LATITUDE_AREA}. */
    public static double LONGITUDE_AREA = 0.0;

    /** When false, the server-driven new-version prompt is skipped. */
    public static boolean VERSION_CONTROL_ENABLE = true;

    /** Base names of the bundled HTML documents in assets, read as {@code <name>_<language>.html}. */
    public static String FILENAME_IMPRINT = "imprint";
    public static String FILENAME_ACKNOWLEDGMENTS = "acknowledgments";
    public static String FILENAME_TERMS_CONDITIONS = "terms_conditions";
    public static String FILENAME_PRIVACY_POLICY = "privacy_policy";
    public static String FILENAME_PRIVACY_POLICY_ETNY = "privacy_policy_etny";

    static {
        setConfigByFlavor(BuildConfig.FLAVOR);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * Sets the brand string (the flavor's name) and (re)reads the base URLs. The URLs come from the
     * system properties {@link #PROPERTY_API_URL} (default {@code http://localhost:8080/}) and
     * {@link #PROPERTY_API_URL_V2} (default: the v1 URL followed by {@code v2/}), so a value set
     * before the login is honoured.
     */
    public static void setConfigByFlavor(String flavor) {
        APP = flavor;
        API_URL = System.getProperty(PROPERTY_API_URL, DEFAULT_API_URL);
        API_URL_V2 = System.getProperty(PROPERTY_API_URL_V2, API_URL + "v2/");
    }
}
