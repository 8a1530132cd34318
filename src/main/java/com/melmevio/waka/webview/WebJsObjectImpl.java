/*
 * Exposes native actions to JavaScript running in a WebView, with each @JavascriptInterface method
 * callable from page script. Navigation, share, title and button requests are forwarded to the
 * WebJsCallback supplied by the host. Account, location, version and AES helpers return values
 * straight back to the script. Most calls that open screens or show toasts are queued on the
 * supplied Handler, since bridge methods run on a WebView background thread rather than the UI
 * thread. The activity, callback and handler are fixed at construction and shared by every method.
 */
package com.melmevio.waka.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.net.codec.AesCipher;
import com.melmevio.waka.common.util.JsonUtils;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.entities.model.share.ShareData;
import com.melmevio.waka.netimpl.home.UserConfigLoader;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.page.branch.BranchSearchActivity;
import com.melmevio.waka.page.calendar.CalendarEventEditActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5的JS Interface
 */
public class WebJsObjectImpl {

    private final static String TAG = "WebJsObjectImpl";

    /**
     * Used as the Context for account, location and intent calls and as the source of every
     * launched activity; some methods check whether it is a WebViewActivity before acting.
     */
    private Activity activity;
    /**
     * May be null; each use is guarded, so callback-based requests are silently dropped when no
     * host listener was given.
     */
    private WebJsCallback callback = null;
    /**
     * Must be non-null for every method that posts a Runnable, because it is dereferenced without
     * a check.
     */
    private Handler handler;

    /**
     * Implemented by the host screen; each method receives a request that the page made through
     * the matching bridge method.
     */
    public interface WebJsCallback {
        void interceptBack2( String data);

        void openUrl2(String url, boolean cleanTop);
        void showFavourButton2(boolean share);
        void hideFavourButton2();
        void showShareButton2(ShareData shareData);
        void hideShareButton2();
        void shareData(ShareData shareData, boolean show);

        void mapNavigate2();

        void addFilterUrl(String url);
        void removeFilterUrl(String url);

        void refresh();
        void openPage2(String url, boolean cleanTop);

        void setTitleOption2(String title, String rightBtnTitle, boolean show);

        void openMap(String url, String latitude, String longitude, String description);
    }

    /**
     * All three references are kept for the object's lifetime; none is replaced later.
     */
    public WebJsObjectImpl(Activity activity, WebJsCallback callback, Handler handler) {
        this.activity = activity;
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * Asks the user config loader to fetch again, so values it serves later, such as the bank
     * filter read by getSelectedFilterBankIds, can reflect the page's change.
     */
    @JavascriptInterface
    public void onCardChange() {
        UserConfigLoader.getInstance().fetchConfig();
    }

    @JavascriptInterface
    public void showProgressBar() {
        if (activity instanceof WebViewActivity) {
            ((WebViewActivity) activity).setLoading(false);
        }
    }

    @JavascriptInterface
    public void hideProgressBar() {
        if (activity instanceof WebViewActivity) {
            ((WebViewActivity) activity).postHideLoading();
        }
    }

    /**
     * JavaScript picks between the two interceptBack overloads by argument count; this one passes
     * null data to the host.
     */
    @JavascriptInterface
    public void interceptBack() {
        if (callback!=null) {
            callback.interceptBack2(null);
        }
    }

    @JavascriptInterface
    public void interceptBack(String data) {
        if (callback!=null) {
            callback.interceptBack2(data);
        }
    }

    /**
     * Same as openUrl(url, false), so the host does not clear the activity stack above the target.
     */
    @JavascriptInterface
    public void openUrl(String url) {
        openUrl(url, false);
    }

    @JavascriptInterface
    public void openUrl(String url, boolean clearTop) {
        if (callback!=null) {
            callback.openUrl2(url, clearTop);
        }
    }

    /**
     * Joins the ids of the locally selected filter banks into a comma list, or returns null when
     * the list is null or empty.
     */
    @JavascriptInterface
    public String getSelectedFilterBankIds() {
        String bankIds = null;

        ArrayList<FilterItem> banks = UserConfigLoader
                .getInstance()
                .getFeatureFilter()
                .getLocalSelectedData()
                .getSelectedBanks();

        // Banks with ids 3 and 7 build "3,7,", and the substring then drops the final comma to
        // give "3,7".
        if (banks != null && banks.size() > 0) {
            StringBuilder bankIdsBuilder = new StringBuilder();
            for (FilterItem bank : banks) {
                bankIdsBuilder.append(String.valueOf(bank.getId())).append(",");
            }

            bankIds = bankIdsBuilder.substring(0, bankIdsBuilder.length() - 1);
        }

        return bankIds;
    }

    /**
     * Registers a URL with the host so that its start-loading animation can be hidden;
     * removeFilterUrlForHideStartLoadAnim undoes it.
     */
    @JavascriptInterface
    public void addFilterUrlForHideStartLoadAnim(String url) {
        if (callback != null) {
            callback.addFilterUrl(url);
        }
    }

    @JavascriptInterface
    public void removeFilterUrlForHideStartLoadAnim(String url) {
        if (callback != null) {
            callback.removeFilterUrl(url);
        }
    }

    /**
     * Returns null to the script on any failure instead of throwing across the bridge.
     */
    @JavascriptInterface
    public String encrypt(String value) {
        String result = null;
        try {
            result = AesCipher.encrypt(value);
        } catch (Exception e) {
            // The stack trace and toast appear only in dev mode; in other builds the failure shows
            // only as the null result.
            if (AppConfig.devMode) {
                e.printStackTrace();

                final Exception exp = e;
                // The toast is posted to the handler because this method runs on the bridge
                // thread, not the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(activity, "encrypt error:" + exp.getMessage(), Toast.LENGTH_LONG);
                    }
                });
            }
        }

        return result;
    }



    @JavascriptInterface
    public String getToken() {
        return AccountUtil.getToken(activity);
    }

    /**
     * Returns a JSON string such as {"versionCode":12,"versionName":"1.2"}; if a put fails,
     * whatever was added so far is still returned.
     */
    @JavascriptInterface
    public String getVersion() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("versionCode", ScreenUtil.getVersionCode());
            jsonObject.put("versionName", ScreenUtil.getVersionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @JavascriptInterface
    public String getEncryptedAESKey() {
        return AesCipher.getEncryptedKey();
    }

    /**
     * 添加日历事件
     */
    @JavascriptInterface
    public void addCalendarEvent(final String json) {

        // Opening the editor from the JSON is deferred to the handler instead of running on the
        // bridge thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CalendarEventEditActivity.startFromJson(activity, json, false);
            }
        });
    }

    /**
     * 拨打电话
     * @param telNum   电话号码
     */
   @JavascriptInterface
    public void callPhone(String telNum) {
        // ACTION_DIAL only fills the dialer with the number, and Uri.fromParts escapes it as the
        // scheme-specific part of a tel URI; this starts the activity directly from the bridge
        // thread.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", telNum, null));
        activity.startActivity(intent);
    }

    /**
     * 获取定位信息
     */
    @JavascriptInterface
    public String getLocation(){

        // Builds a JSON string with six keys: lng/lat from the controller's longitude and
        // latitude, userLng/userLat from its located values, and city/userCity both from
        // getCurrentCity.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city", CityController.getInstance(activity).getCurrentCity());
            jsonObject.put("lng", CityController.getInstance(activity).getLongitude());
            jsonObject.put("lat", CityController.getInstance(activity).getLatitude());
            jsonObject.put("userLng", CityController.getInstance(activity).getLocatedLongitude());
            jsonObject.put("userLat", CityController.getInstance(activity).getLocatedLatitude());
            jsonObject.put("userCity", CityController.getInstance(activity).getCurrentCity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 用于H5调用,判断用户是否已注册
     */
    @JavascriptInterface
    public boolean isRegister() {

        return AccountUtil.getAccountInfo(activity).isRegister();
    }

    /**
     * 调用登陆界面
     */
    @JavascriptInterface
   public void openLogin() {
       // Opens the phone-check screen for a result with request code 10001, so the host activity
       // sees the outcome under that code.
       handler.post(new Runnable() {
           @Override
           public void run() {
              Intent intent = new Intent(activity, CheckPhoneActivity.class);
              activity.startActivityForResult(intent, 10001);
           }
       });

    }


    @JavascriptInterface
    public AccountInfo getAuthorizedUser(){
         return  AccountUtil.getAccountInfo(activity);
    }


    /**
     * Calls autoLogin when the page asks for it or when no token is stored, then returns the
     * account info as it stands right after that call.
     */
    @JavascriptInterface
    public AccountInfo getAuthorizedUser(boolean autoauth){

        if(autoauth || TextUtils.isEmpty(AccountUtil.getToken(activity))){
            AccountUtil.autoLogin(false,null);
        }
            return AccountUtil.getAccountInfo(activity);
    }

    @JavascriptInterface
    public boolean isRegisteredAccount(){

        AccountInfo accountInfo = AccountUtil.getAccountInfo(activity);
        // Reports false when no account info exists, rather than dereferencing it as isRegister
        // does.
        return accountInfo==null?false:accountInfo.isRegister();
    }

    /**
     * 显示Favour按钮
     */
    @JavascriptInterface
    public void showFavourButton(boolean show) {

        if (callback!=null) {
            callback.showFavourButton2(show);
        }
    }

    @JavascriptInterface
    public void hideFavourButton() {

        if (callback!=null) {
            callback.hideFavourButton2();
        }

    }

    /**
     * H5显示分享按钮
     */
    @JavascriptInterface
    public void showShareButton(String shareData) {

        Logger.d(TAG, "showShareButton:" + shareData);

        if (callback!=null) {

            // If the JSON fails to parse, the error is logged and the host still receives null
            // data, so it shows the button without share content.
            ShareData data = null;
            try {
                data = JsonUtils.fromJson(shareData, ShareData.class);
            } catch (Exception e) {
                Logger.d(TAG, "showShareButton:" + e.getMessage());
            }

            callback.showShareButton2(data);
        }
    }

    @JavascriptInterface
    public void showShareButton() {
        if (callback!=null) {
            callback.showShareButton2(null);
        }
    }

    @JavascriptInterface
    public void hideShareButton() {
        if (callback!=null) {
            callback.hideShareButton2();
        }
    }

    /**
     * H5点击分享
     */
    @JavascriptInterface
    public void share(String shareData) {
        if (callback!=null) {

            // Parse failures are swallowed and shareData is called with null; show=true here,
            // while parseShareData passes false.
            ShareData data = null;
            try {
                data = JsonUtils.fromJson(shareData, ShareData.class);
            } catch (Exception e) {
                // 解析失败时以空数据分享
            }
            callback.shareData(data, true);
        }
    }

    @JavascriptInterface
    public void share(){
        if (callback!=null) {
            callback.shareData(null, true);
        }
    }

    @JavascriptInterface
    public String decrypt(String value) {
        String result = null;

        try {
            result = AesCipher.decrypt(value);
        } catch (Exception e) {
            if (AppConfig.devMode) {
                e.printStackTrace();

                final Exception exp = e;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(activity, "decrypt error:" + exp.getMessage(), Toast.LENGTH_LONG);
                    }
                });
            }
        }

        return result;
    }

    @JavascriptInterface
    public void openPage(String url) {

        // Same as openPage(url, false).
        openPage(url, false);
    }

    @JavascriptInterface
    public void openPage(String url, boolean clearTop) {
        if (callback!=null) {
            callback.openPage2(url, clearTop);
        }
    }

    /**
     * Unlike the other openPage overloads, this opens a new WebViewActivity directly and needs no
     * callback.
     */
    @JavascriptInterface
    public void openPage(final String url, final String title) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WebViewActivity.start(activity, url, title);
            }
        });
    }

    @JavascriptInterface
    public void openBranchSearchPage(final String keyword) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BranchSearchActivity.start(activity, keyword);
            }
        });
    }

    @JavascriptInterface
    public void openMapPage(final String url, final String latitude, final String longitude, final String description) {

        Logger.d(TAG, "latitude:" + latitude + "-longitude:" + longitude + "-description:" + description + "-url:" + url);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the Runnable, at the time the handler runs it.
                if (callback != null) {
                    callback.openMap(url, latitude, longitude, description);
                }
            }
        });
    }

    @JavascriptInterface
    public void openInChrome(final String url) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty or null URL is ignored; otherwise an ACTION_VIEW intent with no target
                // package lets the system choose the app that opens it.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    activity.startActivity(intent);
                }
            }});

    }

    @JavascriptInterface
    public void mapNavigate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.mapNavigate2();
                }
            }
        });
    }

    @JavascriptInterface
    public void setTitleOption(final String title, final String rightTitle, final boolean isurl){

        // Here the null check comes before posting, and isurl is passed on as the host's show
        // flag.
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.setTitleOption2(title, rightTitle, isurl);
                }
            });
        }
    }
    @JavascriptInterface
    public void parseShareData(String shareData) {

        if (callback!=null) {
            ShareData data = null;
            try {
                data = JsonUtils.fromJson(shareData, ShareData.class);
            } catch (Exception e) {
                Logger.d(TAG, "parseShareData:" + e.getMessage());
            }
            // show=false passes the parsed data to the host without asking it to open sharing; a
            // null result is forwarded the same way.
            callback.shareData(data, false);
        }
    }
}
