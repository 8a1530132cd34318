/*
 * Returns a fixed JSON object text built by concatenation, with boolean, number and string fields;
 * every call yields equal content.
 */
package com.melmevio.waka.netimpl;

public class SampleJsonData {
	public static String getSampleJson(){
		String json = "{" + "\"alreadySync\":true," + "\"id\":17,"
				+ "\"branchId\":15," + "\"shopName\":\"VONSChicken·冯村\"," +
				"\"avgPriceDisplay\":\"¥74/人\"," + "\"districtCategory\":\"大望路-火锅\"," +
				"\"listUrl\":"
				+ "\"https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/bd_logo1_31bdc765.png\""
				+ "," + "\"content\":\"这是我的日历11111\","
				+ "\"alarmTime\":\"2017-11-07 17:08\","
				+ "\"alarmTimeMillis\":1541581726050,"
				+ "\"mark\":\"日历备注23232332\","
				+ "\"targetUrl\":\"http://www.baidu.com/\"" + "}";
		return json;
	}
}
