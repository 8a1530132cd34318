/*
 * Declares a WebView settings contract as getter and setter pairs, plus four nested enums whose
 * constants and numbers match those of android.webkit.WebSettings, so code can configure a WebView
 * through this type instead of through a concrete settings class. Methods declared with and
 * without "public abstract" are identical, since interface methods are implicitly public and
 * abstract.
 */
package com.melmevio.waka.webview;

public interface WebSettingsInterface {

	public enum LayoutAlgorithm{
		NORMAL,
		@Deprecated
		SINGLE_COLUMN,
		NARROW_COLUMNS
	}
	
	public enum PluginState{
		ON,
		ON_DEMAND,
		OFF
	}
	
	/**
	 * Each constant stores its number in a package-private field, which no member of this
	 * interface reads.
	 */
	public enum ZoomDensity{
		FAR(150),
		MEDIUM(100),
		CLOSE(75);
		int density;
		ZoomDensity(int density){
			this.density = density;
		}
	}
	
	/**
	 * Sizes are relative to NORMAL at 100, so LARGER at 150 is one and a half times normal and
	 * SMALLEST at 50 is half.
	 */
	public enum TextSize{
		SMALLEST(50),
		SMALLER(75),
		NORMAL(100),
		LARGER(150),
		LARGEST(200);
		int size;
		TextSize(int size){
			this.size = size;
		}
	}
	
	
	public abstract void setSupportZoom(boolean flag);

	public abstract boolean getBuiltInZoomControls();

	public abstract boolean getDisplayZoomControls();

	public abstract void setBuiltInZoomControls(boolean flag);

	public abstract void setDisplayZoomControls(boolean flag);

	public abstract void setUseWideViewPort(boolean flag);

	public abstract void setUserAgentString(String ua);

	public abstract int getTextZoom();

	public abstract boolean getUseWideViewPort();

	public abstract void setMinimumLogicalFontSize(int size);

	public abstract void setLayoutAlgorithm(LayoutAlgorithm algorithm);

	public abstract void setLoadWithOverviewMode(boolean flag);

	public abstract void setLoadsImagesAutomatically(boolean flag);

	public abstract void setBlockNetworkImage(boolean flag);

	public abstract void setDefaultTextEncodingName(String encoding);

	public abstract String getDefaultTextEncodingName();

	public abstract void setSerifFontFamily(String fontName);

	public abstract String getUserAgentString();

	public abstract void setStandardFontFamily(String fontName);

	public abstract String getCursiveFontFamily();

	public abstract void setPluginState(PluginState pstate);

	public abstract void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

	public abstract void setDomStorageEnabled(boolean flag);

	public abstract void setFixedFontFamily(String fontName);

	public abstract void setAppCachePath(String appCachePath);

	public abstract void setDatabasePath(String databasePath);

	public abstract void setAppCacheMaxSize(long max);

	public abstract void setJavaScriptEnabled(boolean flag);

	public abstract String getFixedFontFamily();

	public abstract String getSansSerifFontFamily();

	public abstract String getSerifFontFamily();

	public abstract String getFantasyFontFamily();

	public abstract void setGeolocationDatabasePath(String geolocationDatabasePath);

	public abstract int getMinimumFontSize();

	public abstract PluginState getPluginState();

	public abstract int getDefaultFontSize();

	public abstract boolean getBlockNetworkImage();

	/**
	 * The cache mode is passed and returned as a plain int, not as one of the enums declared here.
	 */
	public abstract int getCacheMode();

	public abstract boolean getJavaScriptEnabled();

	public abstract boolean getDomStorageEnabled();

	public abstract String getStandardFontFamily();

	public abstract boolean getLoadsImagesAutomatically();

	public abstract void setTextZoom(int textZoom);

	public abstract void setSansSerifFontFamily(String fontName);

	public abstract void setCursiveFontFamily(String fontName);

	public abstract void setDefaultFixedFontSize(int size);

	public abstract void setCacheMode(int mode);

	void setDatabaseEnabled(boolean b);

	void setMinimumFontSize(int size);

	void setDefaultFontSize(int size);

	void setAppCacheEnabled(boolean b);

	void setFantasyFontFamily(String fontName);

	void setGeolocationEnabled(boolean b);

	void setAllowFileAccess(boolean b);

	void setLightTouchEnabled(boolean flag);

	void setSupportMultipleWindows(boolean support);

	void setSavePassword(boolean flag);

	int getMinimumLogicalFontSize();

	int getDefaultFixedFontSize();

	boolean getLightTouchEnabled();

	boolean getJavaScriptCanOpenWindowsAutomatically();

	boolean getLoadWithOverviewMode();

	boolean supportZoom();

}
