/*
 * Encrypts and decrypts strings with DES, using a key string returned by a native method in the
 * DESCoder library that is loaded when the class initializes. Text goes through the platform
 * default charset, then DES, then Base64, and decrypt runs those steps in reverse. encrypt prints
 * errors and returns an empty string, while decrypt passes every error on to its caller.
 */
package com.evtelin.yotaapp.util;

import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Des加密解密工具类，密钥由本地库提供。
 */
public class DESCoder {
	static {
		// If the native library cannot be loaded, class initialization fails and no method of this
		// class can be used.
		System.loadLibrary("DESCoder");
	}
	private static native String pwdKey();

	/**
	 * Description 根据键值进行加密
	 *
	 * @param data
	 * @return
	 * @throws Exception
	 */
	private static byte[] desEncrypt(byte[] data) throws Exception {
		// 生成一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// 从原始密钥数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(pwdKey().getBytes());

		// 创建一个密钥工厂，然后用它把DESKeySpec转换成SecretKey 
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// The key spec uses only the first 8 bytes of pwdKey's platform-default encoding and
		// throws InvalidKeyException when fewer are present.
		SecretKey securekey = keyFactory.generateSecret(dks);

		// Cipher对象实际完成加密操作 
		Cipher cipher = Cipher.getInstance("DES");

		// 用密钥初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

		// 现在，获取数据并加密
		byte encryptedData[] = cipher.doFinal(data);

		// The bare "DES" transformation leaves mode and padding to the provider's defaults, so
		// encrypting and decrypting sides must run on providers that agree.
		return encryptedData;
	}

	/**
	 * Description 根据键值进行解密
	 *
	 * @param data
	 * @return
	 * @throws Exception
	 */
	private static byte[] desDecrypt(byte[] data) throws Exception {
		// 生成一个可信任的随机数源  
		SecureRandom sr = new SecureRandom();
		// 从原始密钥数据创建DESKeySpec对象    
		DESKeySpec dks = new DESKeySpec(pwdKey().getBytes());
		// 创建一个密钥工厂，然后用它把DESKeySpec转换成SecretKey  
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成解密操作  
		Cipher cipher = Cipher.getInstance("DES");
		// 用密钥初始化Cipher对象   
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		// 正式执行解密操作   
		byte decryptedData[] = cipher.doFinal(data);
		return decryptedData;
	}

	/**
	 * 加密
	 *
	 * @param data 要加密的内容
	 * @return 密文
	 */
	public static String encrypt(String data) {
		String str = "";
		try {
			// getBytes here and new String in decrypt both use the platform default charset, so
			// non-ASCII text round-trips only when both ends share it.
			str = base64Encode(desEncrypt(data.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 解密
	 */
	public static String decrypt(String data) throws Exception {
		try {
			return new String(desDecrypt(base64Decode(data)));
		} catch (Exception e) {
			throw e;
		}
	}

	private static String base64Encode(byte[] s) {
		if (s == null) {
			return null;
		}
		// Base64.DEFAULT wraps lines every 76 characters and ends with a newline, so ciphertext
		// strings contain newline characters.
		return new String(Base64.encode(s, Base64.DEFAULT));
	}

	private static byte[] base64Decode(String s) throws IOException {
		if (s == null) {
			return null;
		}
		return Base64.decode(s, Base64.DEFAULT);
	}

	/**
	 * 测试用main
	 */
	public static void main(String args[]) throws Exception {
		System.err.println(DESCoder.encrypt(""));
		System.err.println(DESCoder.encrypt(System.currentTimeMillis() + "_" + 3 + "_" + 4 + "_").toLowerCase().replaceAll("\\+", ""));//对相应的参数做处理
		System.err.println(DESCoder.encrypt("http://service.example").toLowerCase().replaceAll("\\+", ""));
		System.err.println(DESCoder.encrypt(""));
		Long s = System.currentTimeMillis();
		System.err.println(s);
		// Prints the last six digits of the current millisecond time followed by _n.
		System.err.println((System.currentTimeMillis() % 1000000) + "" + "_n");
	}
}
