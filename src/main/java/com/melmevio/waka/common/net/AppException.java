/*
 * Wraps failures from network, parsing and runtime code in one checked exception that carries a
 * type byte and, for HTTP status failures, the status code. Static factories pick the type from
 * the kind of exception caught. Every factory ends in the private constructor, which keeps the
 * original exception as the cause and, in dev mode, appends its stack trace to a log file on
 * external storage. getMessage turns the type into a localized user-facing string and makeLog
 * writes the type name to the logger, so callers branch on getType rather than on the cause.
 */
package com.melmevio.waka.common.net;

import android.content.Context;
import android.os.Environment;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.R;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;

public class AppException extends Exception {

    /**
     * Type codes stored in type; getMessage and makeLog switch on them.
     */
    public final static byte TYPE_NETWORK = 0x01;
    public final static byte TYPE_SOCKET = 0x02;
    public final static byte TYPE_HTTP_CODE = 0x03;
    public final static byte TYPE_HTTP_ERROR = 0x04;
    public final static byte TYPE_JSON_XML = 0x05;
    public final static byte TYPE_IO = 0x06;
    public final static byte TYPE_RUN = 0x07;
    public final static byte TYPE_SOCKET_TIMEOUT = 0X08;

    private final static String TAG = "AppHttpException";

    private byte type;
    /**
     * HTTP status code; only http(int) sets it, and every other factory passes 0.
     */
    private int code;

    /**
     * http请求code错误时
     */
    public static AppException http(int code) {
        // The cause is a new generic exception, so the stack trace saved in dev mode points at
        // this factory, not at the failed call.
        return new AppException(TYPE_HTTP_CODE, code, new Exception("HTTP Service Response Error!"));
    }

    public static AppException http(Exception e) {
        return new AppException(TYPE_HTTP_ERROR, 0, e);
    }

    public static AppException io(Exception e) {
        // UnknownHostException and ConnectException are themselves IOExceptions, so they must be
        // tested before the IOException branch to end up as TYPE_NETWORK rather than TYPE_IO;
        // anything that is not an IOException becomes TYPE_RUN.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return new AppException(TYPE_NETWORK, 0, e);
        } else if (e instanceof IOException) {
            return new AppException(TYPE_IO, 0, e);
        }
        return run(e);
    }

    public static AppException jxml(Exception e) {
        return new AppException(TYPE_JSON_XML, 0, e);
    }

    public static AppException network(Exception e) {
        // Both timeout kinds map to TYPE_SOCKET_TIMEOUT and other SocketExceptions map to
        // TYPE_SOCKET. Anything else becomes TYPE_HTTP_ERROR, including a null e, which passes no
        // instanceof test.
        if (e instanceof UnknownHostException) {
            return new AppException(TYPE_NETWORK, 0, e);
        } else if (e instanceof SocketTimeoutException) {
            return socketTimeOut(e);
        } else if (e instanceof ConnectTimeoutException) {
            return socketTimeOut(e);
        } else if (e instanceof SocketException) {
            return socket(e);
        } else if (e instanceof Exception) {
            return http(e);
        }
        return http(e);
    }

    public static AppException run(Exception e) {
        return new AppException(TYPE_RUN, 0, e);
    }


    public static AppException socket(Exception e) {
        return new AppException(TYPE_SOCKET, 0, e);
    }

    public static AppException socketTimeOut(Exception e) {
        return new AppException(TYPE_SOCKET_TIMEOUT, 0, e);
    }

    private AppException(byte type, int code, Exception e) {
        // Passing e to super makes it the cause; getMessage below is overridden, so the cause's
        // text never reaches the user through this exception.
        super(e);
        this.type = type;
        this.code = code;
        // In dev mode every construction writes to the file synchronously on the calling thread.
        if (AppConfig.devMode) saveErrorLog(e); //记录异常日志
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        // Needs the application instance to be set up, since the strings come from its resources.
        Context mContext = MainApplication.getInstance().getApplicationContext();
        String errorMsg;
        switch (this.getType()) {
            case TYPE_SOCKET_TIMEOUT:
                errorMsg = mContext.getString(R.string.http_exception_timeout);
                break;
            case TYPE_RUN:
                errorMsg = mContext.getString(R.string.app_run_code_error);
                break;
            case TYPE_JSON_XML:
                errorMsg = mContext.getString(R.string.json_xml_parser_failed);
                break;
            // TYPE_NETWORK, TYPE_SOCKET, TYPE_HTTP_CODE, TYPE_HTTP_ERROR and TYPE_IO all share the
            // generic status-code message.
            default:
                errorMsg = mContext.getString(R.string.http_status_code_error);
                break;
        }
        return errorMsg;
    }

    public byte getType() {
        return this.type;
    }

    public void makeLog() {
        switch (this.getType()) {
            case TYPE_NETWORK:
                Logger.log(TAG, "TYPE_NETWORK");
                break;
            case TYPE_HTTP_CODE:
                // Only this case adds detail: the code is appended with no separator, e.g. code
                // 500 logs TYPE_HTTP_CODE500.
                Logger.log(TAG, "TYPE_HTTP_CODE" + this.getCode());
                break;
            case TYPE_HTTP_ERROR:
                Logger.log(TAG, "TYPE_HTTP_ERROR");
                break;
            case TYPE_SOCKET:
                Logger.log(TAG, "TYPE_SOCKET");
                break;
            case TYPE_IO:
                Logger.log(TAG, "TYPE_IO");
                break;
            case TYPE_RUN:
                Logger.log(TAG, "TYPE_RUN");
                break;
            case TYPE_JSON_XML:
                Logger.log(TAG, "TYPE_JSON_XML");
                break;
            // Timeouts log nothing.
            case TYPE_SOCKET_TIMEOUT:
                break;
        }
    }

    /**
     * 保存异常日志
     */
    public void saveErrorLog(Exception exception) {
        // Appends a separator line with the local time, followed by the full stack trace, to a
        // file in AppConfig.logDir whose name includes the app version name, creating the
        // directory and file as needed.
        String errlog = AppConfig.logDir;
        String needWriteFile = "CreditLife_" + ScreenUtil.getVersionName() + ".txt";
        String needWriteMessage = "";
        String nowStr = "--------------------" + new Date().toLocaleString() + "---------------------";
        FileWriter fileWriter = null;
        PrintWriter printWriter = null;
        try {
            // Without mounted external storage the path stays empty and the writing block below is
            // skipped, so nothing is saved.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dirs = new File(errlog + File.separator);
                if (!dirs.exists()) {
                    dirs.mkdirs();
                }
                String path = errlog + File.separator + needWriteFile;
                needWriteMessage = path;
            }
            if (!"".equals(needWriteMessage)) {
                File file = new File(needWriteMessage);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // The true flag opens the file in append mode, so earlier entries in the same
                // version's file are kept.
                fileWriter = new FileWriter(file, true);
                printWriter = new PrintWriter(fileWriter);
                printWriter.println(nowStr);
                exception.printStackTrace(printWriter);
            }
        } catch (Exception e) {
            // Any failure while writing is only printed, so logging never throws out of the
            // constructor.
            e.printStackTrace();
        } finally {
            // Closing the PrintWriter also closes the FileWriter beneath it; the second close is
            // wrapped on its own because FileWriter.close declares IOException.
            if (printWriter != null) printWriter.close();
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
