/*
 * Wraps one WebSettings object behind WebSettingsInterface and applies the app's defaults to it
 * when constructed. Storage paths and caching are set first, then JavaScript, zoom, viewport, a
 * cache mode chosen by network state, and an extended user agent. Almost every interface method
 * forwards straight to that object. setLayoutAlgorithm, setPluginState and setLightTouchEnabled do
 * nothing, and getPluginState and getLightTouchEnabled return fixed values. The storage directory
 * paths are static, resolved once per process and shared by every instance.
 */
package com.melmevio.waka.webview;

import android.content.Context;
import android.webkit.WebSettings;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.net.NetworkUtils;

/**
 * WebSettingsInterface的实现，封装WebSettings
 */
public class WebSettingsImpl implements WebSettingsInterface {

    /**
     * Log tag for the cache mode messages written by setCacheMode.
     */
    private static final String TAG = "WebSettingsImpl";

    /**
     * Names passed to Context.getDir, which creates each private directory when it is missing.
     */
    private static final String DATABASE_DIR_NAME = "database";
    private static final String CACHE_DIR_NAME = "cache";
    private static final String GEOLOCATION_DIR_NAME = "geolocation";

    /**
     * Cached results of the path getters, filled on first call and reused by later instances.
     */
    private static String sDatabasePath = null;
    private static String sCachePath = null;
    private static String sGeolocationPath = null;

    /**
     * Every forwarding method below reads this field, so it must be set before applySettings runs.
     */
    private WebSettings mSettings = null;

    /**
     * applyCacheSettings writes to the parameter directly, while applySettings mixes direct calls
     * with forwarding calls through mSettings. Both reach the same object because it is passed and
     * stored here. Assigning mSettings first is what lets applySettings call the forwarding
     * methods.
     */
    public WebSettingsImpl(WebSettings settings) {
        mSettings = settings;
        applyCacheSettings(settings);
        applySettings(settings);
    }

    /**
     * Resolved through the application instance rather than a caller's context, so the path is the
     * same for every WebView.
     */
    public static String getCacheDirPath() {
        if (sCachePath == null) {
            sCachePath = MainApplication.getInstance().getDir(CACHE_DIR_NAME, Context.MODE_PRIVATE).getPath();
        }
        return sCachePath;
    }

    /**
     * Uses the same lazy scheme as getCacheDirPath, under its own directory name.
     */
    public static String getDatabaseDirPath() {
        if (sDatabasePath == null) {
            Context context = MainApplication.getInstance().getApplicationContext();
            sDatabasePath = context.getDir(DATABASE_DIR_NAME,
                    Context.MODE_PRIVATE).getPath();
        }
        return sDatabasePath;
    }

    /**
     * Uses the same lazy scheme; the directory is passed to setGeolocationDatabasePath during
     * construction.
     */
    public static String getGeolocationDirPath() {
        if (sGeolocationPath == null) {
            Context context = MainApplication.getInstance().getApplicationContext();
            sGeolocationPath =  context.getDir(GEOLOCATION_DIR_NAME, Context.MODE_PRIVATE)
                    .getPath();
        }
        return sGeolocationPath;
    }

    /**
     * Turns on app cache, database and DOM storage and points each store at its private directory.
     * applySettings enables the same three flags again through the forwarding methods.
     */
    private void applyCacheSettings(WebSettings settings) {
        // 设置webview的应用缓存
        settings.setAppCacheEnabled(true);
        // 启用webview数据库存储api
        settings.setDatabaseEnabled(true);
        // 设置webview的DomStorage
        // 注意，此项设置一定要加上，否则Local Storage无法使用
        settings.setDomStorageEnabled(true);

        // 应用缓存路径
        settings.setAppCachePath(getCacheDirPath());
        // 数据库缓存路径
        settings.setDatabasePath(getDatabaseDirPath());
        // 设置webview的地理定位数据库路径
        settings.setGeolocationDatabasePath(getGeolocationDirPath());
    }

    /**
     * Enables JavaScript, file access, and a wide viewport with overview loading. It limits the
     * app cache to 8 * 1024 * 1024 = 8,388,608 bytes and picks the cache mode from current
     * connectivity.
     */
    private void applySettings(WebSettings settings) {
        // 设置webview是否支持使用JavaScript
        setJavaScriptEnabled(true);

        // 启用数据库功能
        setDatabaseEnabled(true);

        // 启动DomStorage功能
        setDomStorageEnabled(true);

        // 允许访问文件
        settings.setAllowFileAccess(true);
        // 启用应用缓存
        setAppCacheEnabled(true);
        // 应用缓存大小上限为8M
        setAppCacheMaxSize(8 * 1024 * 1024);

        // The network state is read once, at construction, so this mode stays even if connectivity
        // changes later, unless setCacheMode is called again.
        if (NetworkUtils.isNetworkAvailable(MainApplication.getInstance())) {
            // 网络可用加载，优先使用服务器最新的资源文件，如果可解析响应头。如果无Cache-Control之类的，则优先使用本地缓存
            setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 网络不通用优先使用本地缓存
            setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // 启用插件
        settings.setPluginState(WebSettings.PluginState.ON);
        // Built-in zoom keeps pinch zooming active, while setDisplayZoomControls below hides the
        // on-screen buttons.
        settings.setBuiltInZoomControls(true);
        // With the wide viewport enabled below, pages load zoomed out to fit the screen width.
        setLoadWithOverviewMode(true);

        // 自适应屏幕,这个也需要
        settings.setUseWideViewPort(true);

        // 隐藏webview中默认的放大缩小按钮
        settings.setDisplayZoomControls(false);

        // 在默认USER AGENT后追加版本号和渠道号
        StringBuilder sb = new StringBuilder(settings.getUserAgentString());
        // Produces the platform default followed by " Waka/<version name> ChannelId/<channel>".
        // The suffix is appended to whatever the settings hold at this point, so a second wrapper
        // over the same WebSettings appends it again.
        sb.append(" ").append("Waka").append("/").append(ScreenUtil.getVersionName());
        sb.append(" ").append("ChannelId").append("/").append(ScreenUtil.getChannel());
        setUserAgentString(sb.toString());
    }

    @Override
    public void setMinimumFontSize(int size) {
        mSettings.setMinimumFontSize(size);
    }

    @Override
    public void setAppCacheMaxSize(long appCacheMaxSize) {
        mSettings.setAppCacheMaxSize(appCacheMaxSize);
    }

    /**
     * Does nothing, so the layout algorithm is not changed through this wrapper.
     */
    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm sl) {
    }

    /**
     * Does nothing. Plugin state is set only by the direct call in applySettings, and
     * getPluginState reports null regardless.
     */
    @Override
    public void setPluginState(PluginState ps) {
    }

    @Override
    public void setStandardFontFamily(String sffName) {
        mSettings.setStandardFontFamily(sffName);
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        mSettings.setJavaScriptEnabled(flag);
    }

    @Override
    public void setMinimumLogicalFontSize(int size) {
        mSettings.setMinimumLogicalFontSize(size);
    }

    @Override
    public void setFixedFontFamily(String ffName) {
        mSettings.setFixedFontFamily(ffName);
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        mSettings.setLoadsImagesAutomatically(flag);
    }

    @Override
    public void setDefaultFontSize(int size) {
        mSettings.setDefaultFontSize(size);
    }

    @Override
    public void setSansSerifFontFamily(String ffName) {
        mSettings.setSansSerifFontFamily(ffName);
    }

    /**
     * Does nothing, and getLightTouchEnabled always returns false.
     */
    @Override
    public void setLightTouchEnabled(boolean flag) {
    }

    @Override
    public String getStandardFontFamily() {
        return mSettings.getStandardFontFamily();
    }

    @Override
    public void setDefaultFixedFontSize(int size) {
        mSettings.setDefaultFixedFontSize(size);
    }

    @Override
    public void setSerifFontFamily(String ffName) {
        mSettings.setSerifFontFamily(ffName);
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        mSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    @Override
    public String getFixedFontFamily() {
        return mSettings.getFixedFontFamily();
    }

    /**
     * Logs each change, including the one chosen by network state at construction, then forwards
     * it.
     */
    @Override
    public void setCacheMode(int mode) {
        Logger.info(TAG, "setCacheMode:" + mode);
        mSettings.setCacheMode(mode);
    }

    @Override
    public void setCursiveFontFamily(String ffName) {
        mSettings.setCursiveFontFamily(ffName);
    }

    @Override
    public void setSupportMultipleWindows(boolean support) {
        mSettings.setSupportMultipleWindows(support);
    }

    @Override
    public String getSansSerifFontFamily() {
        return mSettings.getSansSerifFontFamily();
    }

    /**
     * Text zoom is a percentage, with 100 as the default size.
     */
    @Override
    public void setTextZoom(int textSize) {
        mSettings.setTextZoom(textSize);
    }

    @Override
    public void setFantasyFontFamily(String ffName) {
        mSettings.setFantasyFontFamily(ffName);
    }

    @Override
    public void setLoadWithOverviewMode(boolean flag) {
        mSettings.setLoadWithOverviewMode(flag);
    }

    @Override
    public String getSerifFontFamily() {

        return mSettings.getSerifFontFamily();
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {
        mSettings.setDefaultTextEncodingName(encoding);

    }

    @Override
    public void setUseWideViewPort(boolean flag) {
        mSettings.setUseWideViewPort(flag);
    }

    @Override
    public String getCursiveFontFamily() {

        return mSettings.getCursiveFontFamily();
    }

    @Override
    public void setUserAgentString(String ua) {
        mSettings.setUserAgentString(ua);
    }

    /**
     * Forwards to WebSettings.setSavePassword, which is deprecated in the platform API.
     */
    @Override
    public void setSavePassword(boolean flag) {
        mSettings.setSavePassword(flag);
    }

    @Override
    public String getFantasyFontFamily() {

        return mSettings.getFantasyFontFamily();
    }

    @Override
    public void setAppCachePath(String appCachePath) {
        mSettings.setAppCachePath(appCachePath);
    }

    @Override
    public void setSupportZoom(boolean support) {
        mSettings.setSupportZoom(support);
    }

    @Override
    public int getMinimumFontSize() {

        return mSettings.getMinimumFontSize();
    }

    @Override
    public void setDatabasePath(String databasePath) {
        mSettings.setDatabasePath(databasePath);
    }

    @Override
    public void setAppCacheEnabled(boolean flag) {
        mSettings.setAppCacheEnabled(flag);
    }

    @Override
    public int getMinimumLogicalFontSize() {

        return mSettings.getMinimumLogicalFontSize();
    }

    @Override
    public void setGeolocationDatabasePath(String databasePath) {
        mSettings.setGeolocationDatabasePath(databasePath);
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        mSettings.setDatabaseEnabled(flag);
    }

    @Override
    public int getDefaultFontSize() {

        return mSettings.getDefaultFontSize();
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        mSettings.setDomStorageEnabled(flag);
    }

    @Override
    public int getDefaultFixedFontSize() {

        return mSettings.getDefaultFixedFontSize();
    }

    @Override
    public void setGeolocationEnabled(boolean flag) {
        mSettings.setGeolocationEnabled(flag);
    }

    @Override
    public void setBlockNetworkImage(boolean flag) {
        mSettings.setBlockNetworkImage(flag);
    }

    @Override
    public boolean getJavaScriptEnabled() {

        return mSettings.getJavaScriptEnabled();
    }

    @Override
    public boolean getLoadsImagesAutomatically() {

        return mSettings.getLoadsImagesAutomatically();
    }

    @Override
    public boolean getLightTouchEnabled() {

        return false;
    }

    /**
     * Returns null whatever the WebSettings holds, including the ON state set in applySettings.
     */
    @Override
    public PluginState getPluginState() {

        return null;
    }

    @Override
    public boolean getJavaScriptCanOpenWindowsAutomatically() {

        return mSettings.getJavaScriptCanOpenWindowsAutomatically();
    }

    @Override
    public String getDefaultTextEncodingName() {

        return mSettings.getDefaultTextEncodingName();
    }

    /**
     * Returns the string including the appended version and channel suffix.
     */
    @Override
    public String getUserAgentString() {

        return mSettings.getUserAgentString();
    }

    @Override
    public boolean getLoadWithOverviewMode() {

        return mSettings.getLoadWithOverviewMode();
    }

    @Override
    public boolean getUseWideViewPort() {

        return mSettings.getUseWideViewPort();
    }

    @Override
    public boolean supportZoom() {

        return mSettings.supportZoom();
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        mSettings.setAllowFileAccess(allow);
    }

    @Override
    public boolean getBuiltInZoomControls() {
        return mSettings.getBuiltInZoomControls();
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        mSettings.setBuiltInZoomControls(enabled);
    }

    @Override
    public boolean getDisplayZoomControls() {
        return mSettings.getDisplayZoomControls();
    }

    @Override
    public void setDisplayZoomControls(boolean enabled) {
        mSettings.setDisplayZoomControls(enabled);
    }

    @Override
    public boolean getBlockNetworkImage() {
        return mSettings.getBlockNetworkImage();
    }

    /**
     * Reports the mode actually stored, for example WebSettings.LOAD_CACHE_ELSE_NETWORK when the
     * device was offline at construction.
     */
    @Override
    public int getCacheMode() {
        return mSettings.getCacheMode();
    }

    @Override
    public boolean getDomStorageEnabled() {
        return mSettings.getDomStorageEnabled();
    }

    @Override
    public int getTextZoom() {
        return mSettings.getTextZoom();
    }

}
