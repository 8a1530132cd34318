/*
 * Static helpers for building and sending a signed HTTPS POST. postSignedRequest takes one
 * timestamp, hashes the access key, secret key, payload and timestamp with SHA-1 into an uppercase
 * hex signature, Base64-encodes "accessKey:signature" as the Authorization value, URL-encodes
 * "req=" plus the payload as the body, and passes all of it to httpPost. The same timestamp string
 * goes into both the signature and the Date header, so the two always match. The class has no
 * fields, so the other helpers (MD5 and SHA-1 hex, DES encryption, GZIP, IP formatting, JSON
 * building) share no state with the request path.
 */
package com.dranevex.android;

import android.util.Base64;

import com.melmevio.waka.common.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class CryptoUtils {
    //获取请求时间
    public static String currentTimestamp() {
        // Uses the device's default time zone and a 24-hour clock, giving 19 characters such as
        // "YYYY-MM-DD hh:mm:ss"; a new formatter is built on each call.
        Date today = new Date();
        SimpleDateFormat timeFormatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return timeFormatter.format(today);
    }
    
    public static String formatIpAddress(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                ((ipAddress >> 24) & 0xFF);
    }
    
    /**
     * MD5 摘要，返回小写十六进制字符串
     */
    public static String md5Hex(String val)
            throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // getBytes() uses the platform default charset, so non-ASCII input can hash differently on
        // other platforms than sha1OfList's UTF-8 bytes.
        md5.update(val.getBytes());
        byte[] m = md5.digest();
        int i;
        StringBuffer buf = new StringBuffer("");
        int offset;
        for (offset = 0; offset < m.length; offset++) {
            i = m[offset];
            // Java bytes are signed, so a byte of -1 becomes 255 here and prints as "ff".
            if (i < 0)
                i += 256;
            // Pads single-digit values, so 10 prints as "0a" and the result is always 32 lowercase
            // hex characters.
            if (i < 16)
                buf.append("0");
            buf.append(Integer.toHexString(i));
        }
        return buf.toString();
    }
    
    /**
     * 带签名的 POST 请求
     */
    public static String postSignedRequest(String url, String accessKey, String secretKey, String payload) {
        String ret = null;
        // Taken once so that the signature and the Date header carry the identical string.
        String timestamp = currentTimestamp();
        try {
            // Signs the raw payload before "req=" is prepended and before URL-encoding, so the
            // signed text differs from the body actually sent.
            String signature = sha1OfFourValues(accessKey, secretKey, payload, timestamp);
            String request = "req=" + payload;
            // URL-encodes the whole "req=..." string, so the "=" is sent as "%3D" as well.
            ret = httpPost(url, timestamp,
                    base64Pair(accessKey, signature), urlEncode(request));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null when hashing or encoding throws; if the HTTP call itself fails, httpPost returns
        // its partial or empty string instead.
        return ret;
    }
    
    /**
     * 按顺序对各字符串计算 SHA-1，返回大写十六进制字符串
     */
    public static String sha1OfList(List<String> params)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // All strings feed one running digest with no separator, so the result depends only on
        // their concatenated UTF-8 bytes: ["ab","c"] and ["a","bc"] give the same hash.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        for (String s : params) {
            digest.update(s.getBytes("UTF-8"));
        }
        return toUpperHex(digest.digest());
    }
    
    public static void printSampleSignature(String[] args) {
        try {
            // Prints the signature for fixed sample key, secret, payload and timestamp values,
            // going through the same sha1OfFourValues path used by postSignedRequest.
            System.out.println(sha1OfFourValues("YOUR_APP_ID",
                    "YOUR_APP_SECRET",
                    "{\"infomess\":{\"type\":\"INFO\",\"version\":\"com.example.sn.myapplication3:1.0\",\"channelId\":\"YX_TEST\",\"appkey\":\"YOUR_APP_KEY\",\"longitude\":\"\",\"latitude\":\"\",\"deviceId\":\"000000000000000|0000000000000000|02:00:00:00:00:00\",\"time\":\"1476340765406\",\"sdkversion\":\"2.2.0\",\"localip\":\"10.106.192.63\",\"tdid\":\"\",\"id\":\"\",\"info\":{\"Number\":\"+8613800000000\",\"Operator\":\"\",\"Version\":\"23\",\"Manufacture\":\"HUAWEI\",\"Model\":\"PLK-UL00\",\"Release\":\"6.0\",\"MockLocationEnabled\":\"false\",\"UsbDebugEnabled\":\"true\",\"cellInfo\":\"0\",\"mac_bluetooth\":\"\",\"memory\":\"2926645248\",+\"availablememory\":\"1066889216\",\"cpunum\":\"8\",\"cpustat\":\"403200\",\"screenpixel\":\"3240.0*5436.0\",\"screenlight\":\"29\",\"rommemroy\":\"11134386176\",\"sdcardmemory\":\"11113414656\",\"speakervolume\":\"4\",\"batteryinfo\":\"0\"}},\"AppInfo\":{\"InstalledApp\":[\"com.huawei.camera\",\"com.huawei.android.launcher\",\"com.homelink.android\",\"com.android.mediacenter\",\"com.android.providers.telephony\",\"com.huawei.internetaudioservice\",\"com.android.phone.recorder\",\"com.android.providers.calendar\",\"com.huawei.health\",\"com.huawei.hidisk\",\"com.huawei.bluetooth\",\"com.android.providers.media\",\"com.huawei.android.thememanager\",\"com.huawei.android.chr\",\"com.huawei.android.nff\",\"com.qiyi.video\",\"com.android.wallpapercropper\",\"com.huawei.android.FloatTasks\",\"com.android.bankabc\",\"com.sankuai.meituan\",\"com.youku.phone\",\"com.huawei.intelligent\",\"com.huawei.motionservice\",\"org.simalliance.openmobileapi.service\",\"com.huawei.appmarket\",\"com.sinovatech.unicom.ui\",\"com.huawei.parentcontrol\",\"com.huawei.secime\",\"com.android.documentsui\",\"com.quora.android\",\"com.android.galaxy4\",\"com.android.externalstorage\",\"com.huawei.android.FMRadio\",\"com.android.htmlviewer\",\"com.iflytek.speechsuite\",\"com.android.mms.service\",\"com.huawei.android.totemweather\",\"com.android.providers.downloads\",\"com.taou.maimai\",\"com.huawei.cryptosms.service\",\"cmb.pb\",\"com.huawei.phoneservice\",\"com.huawei.screenrecorder\",\"com.dokey.airquality\",\"com.MobileTicket\",\"com.huawei.securitymgr\",\"com.android.browser\",\"com.android.soundrecorder\",\"com.huawei.hwvplayer.youku\",\"com.android.defcontainer\",\"com.huawei.android.karaokeeffect\",\"com.android.providers.downloads.ui\",\"com.android.pacprocessor\",\"com.guokr.fanta\",\"com.bankcomm.Bankcomm\",\"com.yirendai\",\"androidhwext\",\"com.tencent.mm\",\"com.baidu.input_huawei\",\"com.huawei.logupload\",\"com.android.certinstaller\",\"com.google.android.marvin.talkback\",\"com.sdu.didi.psnger\",\"android\",\"com.huawei.hwid\",\"com.huawei.remoteassistant\",\"com.android.contacts\",\"cn.amazon.mShop.android\",\"com.lufax.android\",\"com.android.mms\",\"com.android.stk\",\"com.android.backupconfirm\",\"com.wuba\",\"com.coomix.app.bus\",\"com.huawei.trustagent\",\"com.letv.android.client\",\"com.huawei.android.internal.app\",\"com.android.wallpaper.holospiral\",\"com.huawei.mmifunction\",\"com.android.calendar\",\"com.android.phasebeam\",\"com.huawei.mmiautotest\",\"com.hwrepairhelper\",\"com.example.sn.myapplication3\",\"com.android.providers.settings\",\"com.android.sharedstoragebackup\",\"com.wanda.app.wanhui\",\"com.huawei.lcagent\",\"com.android.printspooler\",\"com.android.dreams.basic\",\"com.android.incallui\",\"com.huawei.systemmanager\",\"com.huawei.android.remotecontrol\",\"com.tencent.qqlive\",\"com.android.inputdevices\",\"com.huawei.yellowpage\",\"com.thestore.main\",\"com.cubic.autohome\",\"com.foxit.mobile.pdf.lite\",\"com.alipay.security.mobile.authenticator\",\"com.alpha.lagouapk\",\"com.google.android.webview\",\"com.huawei.HwMultiScreenShot\",\"com.huawei.vassistant\",\"com.android.server.telecom\",\"com.example.android.notepad\",\"com.youdao.dict\",\"com.android.keychain\",\"com.android.keyguard\",\"com.android.gallery3d\",\"com.google.android.gms\",\"com.google.android.gsf\",\"com.huawei.hwstartupguide\",\"com.tencent.mobileqq\",\"com.android.packageinstaller\",\"com.suning.mobile.ebuy\",\"com.svox.pico\",\"com.huawei.qrcode.dispatcher\",\"com.android.proxyhandler\",\"com.android.inputmethod.latin\",\"com.leader.android114.ui\",\"com.rovio.baba.kunlun.huawei\",\"com.android.managedprovisioning\",\"com.android.dreams.phototable\",\"com.ximalaya.ting.android\",\"com.creditwealth.client\",\"com.huawei.android.dsdscardmanager\",\"com.zhihu.android\",\"com.android.noisefield\",\"com.soufun.app\",\"com.vire.vire_3d_widgets\",\"com.android.providers.partnerbookmarks\",\"com.huawei.android.hwaps\",\"com.huawei.android.hwouc\",\"com.huawei.android.hwpay\",\"com.google.android.gsf.login\",\"com.android.smspush\",\"com.huawei.android.wfdft\",\"com.android.wallpaper.livepicker\",\"com.huawei.mmitest\",\"com.android.apps.tag\",\"com.chinamworld.main\",\"com.huawei.powergenie\",\"com.alibaba.mobileim\",\"com.kaola\",\"com.baidu.map.location\",\"com.womai\",\"com.qeexo.smartshot\",\"com.xueqiu.android\",\"com.android.settings\",\"com.jingdong.app.mall\",\"com.tmall.wireless\",\"com.android.calculator2\",\"com.autonavi.minimap\",\"com.huawei.android.projectmenu\",\"com.mia.miababy\",\"com.huawei.android.pushagent\",\"com.uei.quicksetsdk.huawei\",\"com.wm.dmall\",\"com.huawei.geofence\",\"com.wangyin.payment\",\"com.android.vpndialogs\",\"com.android.email\",\"com.vire.vire_life_engine\",\"com.android.phone\",\"com.android.shell\",\"com.antfortune.wealth\",\"com.android.providers.userdictionary\",\"com.sohu.focus.apartment\",\"com.android.location.fused\",\"com.android.deskclock\",\"com.android.systemui\",\"com.mybank.android.phone\",\"com.android.exchange\",\"com.android.phone.common\",\"com.huawei.android.powermonitor\",\"com.huawei.bd\",\"com.huawei.ca\",\"com.huawei.skytone\",\"com.android.bluetooth\",\"com.android.providers.contacts\",\"com.netease.cloudmusic\",\"com.android.captiveportallogin\",\"com.eg.android.AlipayGphone\",\"com.android.huawei.smartkey\",\"com.huawei.android.airsharing\",\"com.greenpoint.android.mc10086.activity\"],\"RunningApp\":[\"com.example.sn.myapplication3\"]}}",
                    "2016-10-13 14:39:25"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    public static final byte[] desEncrypt(String val, String key) {
        byte[] ret = null;
        try {
            // DES算法要求有一个可信任的随机数源
            SecureRandom sr = new SecureRandom();
            // 从原始密钥数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
            // 正式执行加密操作
            ret = cipher.doFinal(val.getBytes("UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public static byte[] gzipCompress(byte[] data) {
        GZIPOutputStream ostream = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses into an in-memory buffer, so the whole result is held in memory.
            ostream = new GZIPOutputStream(baos);
            ostream.write(data);
            ostream.flush();
            // Closing before toByteArray writes the GZIP trailer; reading the buffer first would
            // return a stream without it.
            ostream.close();
            byte[] bytes_compressedTblGen = baos.toByteArray();
            return bytes_compressedTblGen;
        } catch (Exception e) {
            // Any failure, including null input, returns null instead of throwing.
            return null;
        } finally {
            try {
                if (ostream != null) {
                    // Second close after success; the stream ignores it once already closed, and
                    // this mainly covers the path where write threw.
                    ostream.close();
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Unlike sha1OfList, this gives lowercase hex over default-charset bytes and returns "" if
     * SHA-1 is unavailable.
     */
    public static final String sha1Hex(String info) {
        String str1 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(info.getBytes());
            byte[] by = digest.digest();
            StringBuffer object = new StringBuffer();
            for (int i = 0; i < by.length; i++) {
                // Masking with 0xFF turns a signed byte like -16 into 240, printed "f0"; single
                // digits get a leading 0 next.
                String a = Integer.toHexString(by[i] & 0xFF);
                if (a.length() < 2) {
                    object.append(0);
                }
                object.append(a);
            }
            str1 = object.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str1;
    }
    
    private static String base64Pair(String key, String rawValue)
            throws UnsupportedEncodingException {
        // Produces the Authorization header value Base64("key:value"), with rawValue being the
        // uppercase hex signature.
        String val = key + ":" + rawValue;
        return base64Encode(val);
    }
    
    /**
     * timestamp 请求时间，格式为 yyyy-MM-dd HH:mm:ss
     */
    private static String sha1OfFourValues(String key, String rawValue,
                                           String type, String timestamp)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Order matters: key, secret, payload, then timestamp, since the bytes are hashed in
        // sequence.
        List<String> list = new ArrayList<>();
        list.add(key);
        list.add(rawValue);
        list.add(type);
        list.add(timestamp);
        return sha1OfList(list);
    }
    
    public static String base64Encode(String key)
            throws UnsupportedEncodingException {
        byte[] bytes = key.getBytes("utf-8");
        // NO_WRAP keeps the output on one line, which a header value needs; the default flags
        // would insert line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
    
    private static String toUpperHex(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (byte aBuf : buf) {
            // Masking gives 0..255, so 0x0A yields "a", padded to "0A"; each byte always takes
            // exactly two uppercase characters.
            int i = aBuf & 0xFF;
            String hex = Integer.toHexString(i);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
    
    static SSLSocketFactory createTlsSocketFactory() {
        SSLSocketFactory ssfFactory;
        try {
            //创建一个SSLContext对象
            SSLContext sc = SSLContext.getInstance("TLS");
            //使用默认的 KeyManager、TrustManager 和随机数源初始化
            sc.init(null, null, null);
            //通过SSLContext对象创建一个SSLSocketFactory对象
            ssfFactory = sc.getSocketFactory();
            return ssfFactory;
        } catch (GeneralSecurityException e) {
            // Returns null when the context can't be created; httpPost passes the result straight
            // to setSSLSocketFactory, which rejects null with an exception caught there.
            return null;
        }
    }
    
    private static String httpPost(String url, String date, String auth,
                                   String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        URL realUrl;
        // Starts as "" so that a failed request returns an empty string rather than null.
        String result = "";
        try {
            realUrl = new URL(url);
            Logger.log("post score url: " + url);
            // The cast requires an https URL; an http URL throws ClassCastException, caught below,
            // and the method returns "".
            HttpsURLConnection conn = (HttpsURLConnection) realUrl
                    .openConnection();
            // Called before output is requested, while the connection can still be configured.
            conn.setSSLSocketFactory(createTlsSocketFactory());
            conn.setRequestProperty("Date", date);
            conn.setRequestProperty("Authorization", auth);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Connect and read timeouts are 1000 ms each, so a slow server ends the call with a
            // timeout exception and an empty or partial result.
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            // PrintWriter uses the default charset; the body is already URL-encoded ASCII, so that
            // choice doesn't change the bytes.
            out = new PrintWriter(conn.getOutputStream());
            out.print(param);
            out.flush();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            // Lines are joined without their line breaks, so a multi-line response comes back as
            // one string.
            for (; (line = in.readLine()) != null; ) {
                result += line;
            }
            Logger.log("post score result: " + result);
        } catch (Error e) {// 忽略 Error，返回已读取的结果
        } catch (Exception e) {
            System.out.println("发送 POST 请求出现异常！");
            e.printStackTrace();
        } finally {
            try {
                // Both streams are closed here whether or not the request succeeded; an
                // IOException from the first close skips the second.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
    
    private static String urlEncode(String param)
            throws UnsupportedEncodingException {
        // Encodes with UTF-8 using form encoding, so spaces become "+" and characters such as "{",
        // ":" and "=" become percent escapes.
        return URLEncoder.encode(param, "UTF-8");
    }
    
    private static String buildJsonPayload(String appName, String imei,
                                           String ip, String gps)
            throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Each key is added only when its argument is non-null, so all-null input gives "{}".
        if (appName != null) {
            jsonObject.put("app_name", appName);
        }
        if (imei != null) {
            jsonObject.put("imei", imei);
        }
        if (ip != null) {
            jsonObject.put("ip", ip);
        }
        if (gps != null) {
            jsonObject.put("gps", gps);
        }
        return jsonObject.toString();
    }
}
