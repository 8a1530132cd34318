/*
 * Builds one fixed coin-planet JSON payload for tests from concatenated literals: a balance, two
 * loop messages, an envelope block, two pickable coins, one exchange item and one task. Counts,
 * states and flags are JSON numbers or booleans, while amounts and ids are strings.
 */
package com.melmevio.waka.netimpl;

/**
 * 咖豆星球的测试数据
 */
public class TestDataSource {
	public static String getTestJson() {
		String json = "{" + "\"myCoin\":\"128\","
				+ "\"msgLoop\":[\"138****8000 收取了 10 咖豆\",\"186****1234 抢到了咖豆红包\"],"
				+ "\"envelope\":{\"totalCount\":100,\"store\":40,\"draw\":false,\"rule\":\"每日限抢一次\",\"maxAmount\":\"888\",\"perDrawDate\":\"10:00-24:00\"},"
				+ "\"coins\":[{\"coinId\":\"1\",\"coin\":\"10\",\"coinName\":\"签到\"},{\"coinId\":\"2\",\"coin\":\"88\",\"coinName\":\"新手\"}],"
				+ "\"exchangeList\":[{\"id\":\"1\",\"amount\":\"100\",\"prizeName\":\"视频会员月卡\",\"draw\":false}],"
				+ "\"taskList\":[{\"id\":\"3\",\"idtifi\":\"AD_REWARD\",\"name\":\"看视频领咖豆\",\"reward\":\"+10咖豆\",\"state\":0,\"timeLimit\":0}]"
				+ "}";
		return json;
	}
}
