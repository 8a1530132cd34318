/*
 * Parses a push message's JSON into a target string and a parameter string, then turns them into
 * skip data for the base class. genPushData is the only way to build one.
 * genSkipDataInCompatibleMode later converts the target to an int and Base64-decodes the parameter
 * when it looks like Base64, then passes both to genSkipParamData.
 */
package com.melmevio.waka.app.push;

import android.text.TextUtils;
import android.util.Base64;

import com.melmevio.waka.entities.model.SkipData;
import com.melmevio.waka.entities.model.SkipTargetData;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PushData extends SkipTargetData {

	private String target;
	private String param = null;

	private PushData() {
		
	}
	
	/**
	 * Returns null when msg is not valid JSON. Example: {"target":"5","id":7} gives target "5" and
	 * param {"id":7}, because a key other than "param" remains after the target is removed.
	 */
	public static final PushData genPushData(String msg) {
		PushData pushData = null;
		
		try {
			pushData = new PushData();

			JSONObject obj = new JSONObject(msg);

			if (obj.has("target")) {
				pushData.target = obj.optString("target", null);
				// The target is removed so that the leftover object becomes param and the
				// single-key test below counts only the other keys.
				obj.remove("target");
			}

			String param = obj.optString("param", null);

			// A lone Base64 "param" is kept as is; otherwise the remaining JSON becomes the param
			if (obj.length() == 1 && param != null
					&& isBase64(param)) {
				pushData.param = param;
			} else {
				pushData.param = obj.toString();
			}
		} catch (JSONException e) {
			pushData = null;
		}

		return pushData;
	}

	@Override
	public SkipData genSkipDataInCompatibleMode() {
		int target = 0;

		try {
			// A missing or non-numeric target leaves the value at 0.
			target = Integer.valueOf(this.target);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return genSkipParamData(target, base64Decode(this.param));
	}

	/**
	 * Returns the input unchanged when it is empty or fails isBase64. JSON text such as {"id":7}
	 * fails because of its braces.
	 */
	public String base64Decode(String encodeStr){
		String result = encodeStr;
		if (!TextUtils.isEmpty(result) && isBase64(result)){
			byte[] decodeStr = Base64.decode(result, Base64.DEFAULT);
			if (decodeStr != null){
				result = new String(decodeStr);
			}
		}
		return result;
	}

	/**
	 * Requires one or more four-character groups with at most two trailing '=' signs. The empty
	 * string fails, and a plain word such as "abcd" passes.
	 */
	private static boolean isBase64(String s) {
		String regTablet = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";

		return Pattern.matches(regTablet, s);
	}

}
