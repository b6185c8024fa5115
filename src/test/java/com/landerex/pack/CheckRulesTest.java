/*
 * Plain unit checks of the form validators, with no Android or server involved: ID numbers, mobile
 * numbers, e-mail addresses and digit-only strings. isLegal reports its answer as 1 or 0, while
 * the other checks return booleans.
 */
package com.landerex.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckRulesTest {

	@Test
	public void idNumberCheckDigit() {
		CheckIsNum cin = new CheckIsNum();
		// The trailing check character is accepted as either X or x.
		assertEquals(1, cin.isLegal("11010519491231002X"));
		assertEquals(1, cin.isLegal("11010519491231002x"));
		assertEquals(1, cin.isLegal("650102198503151237"));
		assertEquals(0, cin.isLegal("650102198503151236")); // 校验码错
		// Differs from the first accepted number only in the last character, so only the check
		// character is wrong.
		assertEquals(0, cin.isLegal("110105194912310021"));
		assertEquals(0, cin.isLegal("65010219850315123")); // 17位
		// A letter among the first 17 characters is refused.
		assertEquals(0, cin.isLegal("6501021985031512A7"));
	}

	@Test
	public void phoneAndMail() {
		CheckPhAndMail cpm = new CheckPhAndMail();
		assertTrue(cpm.isMobileNO("13800138000"));
		assertFalse(cpm.isMobileNO("23800138000"));
		assertFalse(cpm.isMobileNO("1380013800"));
		assertFalse(cpm.isMobileNO("abc@example.com"));
		assertTrue(cpm.isEmail("zhang.san@example.com.cn"));
		assertFalse(cpm.isEmail("zhang@example"));
		assertFalse(cpm.isEmail("13800138000"));

		CheckIsNum cin = new CheckIsNum();
		assertTrue(cin.returnIsNum("0991123456"));
		assertFalse(cin.returnIsNum("1380013800a"));
		// An empty string does not count as a number.
		assertFalse(cin.returnIsNum(""));
	}
}
