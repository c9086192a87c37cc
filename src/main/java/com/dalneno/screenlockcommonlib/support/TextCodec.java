package com.dalneno.screenlockcommonlib.support;

import android.text.TextUtils;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Static string helpers. Failures are printed and the method returns a fallback value rather than
 * throwing.
 */
public class TextCodec {

	/**
	 * @return JSONObject or null
	 */
	public static JSONObject parseJson(String source) {
		// Returns null when source is null, empty or not valid JSON. Parse errors are only
		// printed.
		JSONObject json = null;
		try {
			if (!TextUtils.isEmpty(source)) {
				json = new JSONObject(source);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 使用SHA-1进行hash
	 */
	public static String sha1Hex(String source) {
		// Returns "" if hashing fails, including for a null source. The bytes come from the
		// platform default charset.
		String res = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(source.getBytes());
			byte[] encodeBytes = md.digest();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < encodeBytes.length; i++) {
				// Masking turns a signed byte such as -1 into 255, so it prints as "ff" and not
				// "ffffffff".
				int intValue = encodeBytes[i] & 0xff;
				String str = Integer.toHexString(intValue);
				// Pads single digits: byte 0x0a gives "a", which is written as "0a". This keeps
				// the result at 40 hex chars for the 20 digest bytes.
				if (str.length() < 2) {
					buf.append(0);
				}
				buf.append(str);
			}
			res = buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * 对特殊字符进行URL编码
	 */
	public static String urlEncodeNonAscii(String str) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			// Only chars above 255 are escaped. ASCII and Latin-1 chars, including spaces and '&',
			// pass through unchanged. For example, '中' becomes "%E4%B8%AD". A surrogate pair is
			// escaped as the one character it stands for.
			if (ch < 0 || ch > 255) {
				byte[] bytes = {};
				String unit = str.substring(i, i + Character.charCount(str.codePointAt(i)));
				i += unit.length() - 1;
				try {
					bytes = unit.getBytes("UTF-8");
				} catch (Exception e) {
				}
				for (int j = 0; j < bytes.length; j++) {
					int value = bytes[j];
					if (value < 0) {
						// Every byte of a multi-byte UTF-8 char is 0x80 or above. After this shift
						// each one always prints as two hex digits.
						value += 256;
					}
					buffer.append("%").append(Integer.toHexString(value).toUpperCase());
				}
			} else {
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}

}
