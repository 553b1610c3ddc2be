package com.fennovel.app.utils;

/**
 * Server addresses and build-wide switches.
 * <p>
 * The host fields are public static and not final: GlobalData.toTestApiHost/toReleasApiHost swap
 * them, and a run or a test points them at another server (for example the stand-in server on
 * 127.0.0.1) by plain assignment before the first request. The release values keep placeholder
 * domains.
 */
public class Constant {
    /** API base: scheme://host[:port], no trailing slash (TObserver appends "/api"). */
    public static String API_HOST = "http://www.cloud-host.example";
    /** Test API base, same form; setAliasAndTags compares API_HOST with it. */
    public static String TEST_HOST = "http://test.cloud-host.example";

    /** Web host of the shared track page (".../track/share?ciphertext="). */
    public static String SHARE_API_HOST = "http://share.cloud-host.example";
    /**
     * The test counterpart of SHARE_API_HOST, in the same form. Whatever swaps the share host must
     * swap both.
     */
    public static String SHARE_TEST_HOST = "http://share-test.cloud-host.example";

    /** Base URLs of the terran http frame (a base URL with a path must end with "/"). */
    public static String IMG_HOST = "http://img.cloud-host.example/";
    /**
     * The test counterpart of IMG_HOST. It must also end with "/", because a base URL with a path
     * needs it.
     */
    public static String IMG_HOST_TEST = "http://img-test.cloud-host.example/";

    /** Update service base, ends with "/" (UpdateManager appends "detectUpdate?..."). */
    public static String UPDATE_PATH = "http://download.cloud-host.example/";
    /** Advertisement service base, ends with "/". */
    public static String ADVERTISEMENT_PATH = "http://ad.cloud-host.example/ad/";
    /** Shop base, no trailing slash. */
    public static String GOODS_LIST_PATH = "http://mall.example";

    /** Device icon folder, ends with "/" (callers append "new_<icon>_<status>_2.png"). */
    public static String ICON_HOST = "http://img.cloud-host.example/icon/";

    /** The app's download and share link. */
    public static String SHARE_URL = "http://www.cloud-host.example/app/download";

    /** "baidu" or "google". */
    public static String MAP_TYPE = "baidu";
}
