/*
 * Asks the server, by POST, to send an SMS verification code to a phone number, tagged with a
 * verification purpose. The caller supplies the phone, a purpose code and a listener; AsyncTask
 * then runs onPreExecute (onStart), doInBackground through requestSmsCode, and finally
 * onPostExecute into deliverResult or onCancelled into onCancel. The listener sits behind a
 * WeakReference that detachListener can empty, which silences all later callbacks.
 */
package com.melmevio.waka.netimpl.common;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.common.net.codec.AesCipher;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

public class SmsCodeTask extends AsyncTask<Void, Void, BaseResp> {
    /**
     * The int verifyType takes these constants' ordinals, as its default shows, so declaration
     * order fixes the number sent: type_reset_pwd is 2, and inserting a constant shifts every one
     * after it.
     */
    public enum VerifyType {
        type_null,
        type_register,
        type_reset_pwd,
        type_credit_value,
        type_verify_card;
    }

    /**
     * The constructor always replaces this default with its verifyType argument.
     */
    private int verifyType = VerifyType.type_register.ordinal();
    private String phone;
    private WeakReference<SmsCodeListener> listenerRef;

    public SmsCodeTask(String phone, int verifyType, SmsCodeListener listener) {
        this.phone = phone;
        this.verifyType = verifyType;
        listenerRef = new WeakReference<>(listener);
    }

    protected BaseResp requestSmsCode(Void... params) {
        BaseResp respData = null;
        SmsCodeListener listener = listenerRef.get();
        // Skipping here means no SMS is requested when the listener is already gone or was
        // detached.
        if (listener == null) {
            return respData;
        }
        try {
            // The JSON field "data" is built by plain string concatenation with no separator: type
            // 2 and phone "12345" give "212345" before AesCipher.encrypt; ordinals 0 to 4 keep the
            // type a single leading digit.
            AppRequest<BaseResp> request = new AppRequest<>(AppConfig.smsCodePath, AppRequest.HttpMethod.post);
            request.setResponseClass(BaseResp.class);
            // verify type and phone number are sent encoded as a single value
            request.putJsonParam("data", AesCipher.encrypt(verifyType + phone));
            respData = OkHttpRequester.getInstance().execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return respData;
    }

    /**
     * Swaps in an empty reference, so every later callback is dropped; if doInBackground has not
     * yet read the listener, the request is not sent at all.
     */
    public void detachListener() {
        listenerRef = new WeakReference<>(null);
    }

    protected void deliverResult(BaseResp resp) {
        SmsCodeListener listener = listenerRef.get();
        if (listener != null) {
            if (ResponseUtil.isSuccess(resp)) {
                listener.onSuccess(this, resp);
            } else {
                listener.onFailure(this, resp);
            }
        }
    }

    @Override
    protected BaseResp doInBackground(Void... params) {
        return requestSmsCode(params);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask runs this instead of onPostExecute once cancel() took effect, so the listener
        // hears onCancel or a result callback, not both.
        super.onCancelled();
        SmsCodeListener listener = listenerRef.get();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    protected void onPostExecute(BaseResp resp) {
        deliverResult(resp);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SmsCodeListener l = listenerRef.get();
        if (l != null) {
            l.onStart(this);
        }
    }

    /**
     * All four methods are invoked on the main thread; each receives the task, which lets one
     * listener serve several tasks.
     */
    public interface SmsCodeListener {
        public void onStart(SmsCodeTask task);

        public void onSuccess(SmsCodeTask task, BaseResp resp);

        public void onCancel(SmsCodeTask task);

        public void onFailure(SmsCodeTask task, BaseResp resp);
    }
}
