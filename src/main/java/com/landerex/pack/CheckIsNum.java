/*
 * Checks 18-character ID numbers by their check character, and checks whether a string is made
 * only of digits.
 */
package com.landerex.pack;

public class CheckIsNum {

	// 身份证前17位的加权因子（GB 11643）
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	// 加权和模11后对应的校验码
	private static final String CHECKCODE = "10X98765432";

	/**
	 * 校验18位身份证号码：17位数字加校验码，不合法返回0，合法返回1
	 */
	public int isLegal(String idcard) {
		if (idcard == null || idcard.length() != 18) {
			return 0;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = idcard.charAt(i);
			if (c < '0' || c > '9') {
				return 0;
			}
			sum += (c - '0') * WEIGHT[i];
		}
		char last = Character.toUpperCase(idcard.charAt(17));
		// The weighted sum mod 11 indexes CHECKCODE. For example, a sum of 112 gives 112 % 11 = 2,
		// so X is expected. A lowercase x is also accepted.
		return last == CHECKCODE.charAt(sum % 11) ? 1 : 0;
	}

	/**
	 * 注册手机号：只要全部是数字即可（比isMobileNO宽松）
	 */
	public boolean returnIsNum(String str) {
		// An empty string fails, since + needs at least one digit.
		return str != null && str.matches("[0-9]+");
	}
}
