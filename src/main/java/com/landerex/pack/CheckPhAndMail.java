/*
 * Format checks, by regular expression, for mobile numbers and e-mail addresses.
 */
package com.landerex.pack;

public class CheckPhAndMail {

	// 判断手机号码：1开头的11位数字
	public boolean isMobileNO(String mobiles) {
		// A 1, any digit, then nine more digits: eleven digits in all.
		return mobiles != null && mobiles.matches("[1][0-9]\\d{9}");
	}

	// 判断电子邮箱
	public boolean isEmail(String email) {
		return email != null
				&& email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}
}
