/*
 * Round-trips a token-shaped string through DESCoder's encrypt and decrypt; the string is a user
 * id, the time and a login kind joined by underscores. The result must be non-empty and must
 * decrypt back exactly.
 */
package com.evtelin.yotaapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DESCoderTest {

	@Test
	public void tokenDecryptsBackThroughTheNativeKey() throws Exception {
		String plain = "42_" + System.currentTimeMillis() + "_commonlogin";
		String token = DESCoder.encrypt(plain);
		assertNotEquals("", token);
		assertEquals(plain, DESCoder.decrypt(token));
	}
}
