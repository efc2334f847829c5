/*
 * Manages a licence signature kept in the "register" shared preferences. A signature is Base64
 * text that analysis decodes and XORs with bytes from native values, then splits into
 * length-prefixed fields of an AuthorizationModel. verifySign checks the machine code against the
 * register code with an RSA public key. setSignature stores a new signature; for time-limited
 * licences it records the licence in a history, resets the usage count and sets a new limit, which
 * isExpired then consumes. Counts, limit and signature are cached in fields with sentinel values
 * and written back only when they change.
 */
package com.obreria.validate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.obreria.models.network.AuthorizationModel;

import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.util.concurrent.Semaphore;

@SuppressWarnings("unused")
public class SoftValidate {
	private static final String CHARSET_NAME = "UTF-8";
	private static final int DEFAULT_TIMEOUT_SECONDS = 172800;
	private static final String PREFERENCES_NAME = "register";
	private static final String TIMEOUT = "timeout";
	private static final String COUNT = "count";
	private static final String HISTORY = "history";
	private static final String SIGNATURE = "signature";

	/**
	 * Guards the lazy creation in instance() so that only one thread constructs the singleton.
	 */
	private static Semaphore semaphore = new Semaphore(1);
	private static SoftValidate instance;

	/**
	 * A value of -1 marks the field as not yet read from preferences; getTimeout and getCount load
	 * it on first use.
	 */
	private int timeout = -1;
	private int count = -1;
	private String signature = "";
	private JniObject jni = new JniObject();
	/**
	 * Caches the parsed licence for getAuthorization; setSignature clears it so the next call
	 * parses again.
	 */
	private AuthorizationModel authorization = null;

	private SoftValidate() {
	}

	/**
	 * Returns null on any failure, including bad Base64, a length mismatch or a short or non-hex
	 * field. After the trailer check, the string is read as five fields, each a 2-hex-digit length
	 * followed by that many characters. For example, "03abc" gives elementIds "abc" and moves the
	 * offset to 5.
	 */
	private AuthorizationModel analysis(String content) {
		AuthorizationModel model = null;
		try {
			byte[] buffer = Base64Helper.decode(content);
			buffer = this.encode(buffer);
			String s = new String(buffer, CHARSET_NAME);
			// 最后5个字节是整个授权信息的长度
			int offset = s.length() - 5;
			// The trailer must equal the body length. A 40-character body needs the trailer
			// "00028", since 0x28 is 40.
			int len = Integer.parseInt(s.substring(s.length() - 5), 16);
			if (len != offset) {
				throw new Exception();
			}
			model = new AuthorizationModel();
			model.content = content;

			offset = 0;
			len = Integer.parseInt(s.substring(offset, offset + 2), 16);
			offset += 2;
			// IDS 有效的项目ID组合
			model.elementIds = s.substring(offset, offset + len);

			offset += len;
			len = Integer.parseInt(s.substring(offset, offset + 2), 16);
			offset += 2;
			// Touch 最大修改次数
			model.touch = Integer.parseInt(s.substring(offset, offset + len));

			offset += len;
			len = Integer.parseInt(s.substring(offset, offset + 2), 16);
			offset += 2;
			// EffectiveDate 有效天数 (0 无限制)
			model.effectiveDate = Integer.parseInt(s.substring(offset,
					offset + len));

			offset += len;
			len = Integer.parseInt(s.substring(offset, offset + 2), 16);
			offset += 2;
			// RegisterCode
			model.registerCode = s.substring(offset, offset + len);

			offset += len;
			len = Integer.parseInt(s.substring(offset, offset + 2), 16);
			offset += 2;
			// ID
			s = s.substring(offset, offset + len);

			// An effective-date value of zero marks the licence as permanent, which skips the
			// history and timeout handling in saveSignature.
			model.isPermanent = (model.effectiveDate == 0);
			model.id = s;
		} catch (Exception ex) {
			return null;
		}
		return model;
	}

	/**
	 * XORs each data byte with a cycling byte of the manufacturer string and a cycling byte of the
	 * authors string. Because XOR undoes itself, the same call reverses the transform.
	 */
	private byte[] encode(byte[] data) {
		byte[] keys = null;
		byte[] plain = null;
		try {
			String manufacturer = jni.getManufacturer();
			String device = jni.getAuthors();
			keys = manufacturer.getBytes(CHARSET_NAME);
			plain = device.getBytes(CHARSET_NAME);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int keyLen = keys.length;
		int plainLen = plain.length;
		int dataLen = data.length;

		byte[] encrypt = new byte[dataLen];
		// j and k wrap with the modulo before use, so keys of different lengths repeat
		// independently over the data.
		for (int i = 0, j = 0, k = 0; i < dataLen; i++, j++, k++) {
			j %= keyLen;
			k %= plainLen;

			encrypt[i] = (byte) (data[i] ^ keys[j] ^ plain[k]);
		}

		return encrypt;
	}

	private int getCount(Context context) {
		if (this.count < 0) {
			this.count = context.getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE).getInt(COUNT, 0);
		}
		return this.count;
	}

	private String getHistory(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).getString(HISTORY, "");
	}

	/**
	 * An empty string means not loaded yet; if preferences hold nothing, the native default
	 * signature is used and cached instead.
	 */
	private String getSignature(Context context) {
		if ("".equals(this.signature)) {
			this.signature = context.getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE).getString(SIGNATURE,
					"");
			if (TextUtils.isEmpty(this.signature)) {
				this.signature = jni.getDefaultSignature();
			}
		}
		return this.signature;
	}

	private int getTimeout(Context context) {
		if (this.timeout < 0) {
			this.timeout = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(TIMEOUT,
					DEFAULT_TIMEOUT_SECONDS);
		}
		return this.timeout;
	}

	/**
	 * Checks twice under the semaphore so that only one instance is created; if the wait is
	 * interrupted, it returns null instead.
	 */
	public static SoftValidate instance() {
		if (instance == null) {
			try {
				semaphore.acquire();
				if (instance == null) {
					instance = new SoftValidate();
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				return null;
			} finally {
				semaphore.release();
			}
		}
		return instance;
	}

	/**
	 * A signature is accepted only if it parses and passes verifySign with the given machine code.
	 * A time-limited licence whose code is already in the "|"-separated history is rejected, so
	 * each licence ID can be applied only once. Otherwise the code is appended, the count is reset
	 * to 0 and the timeout is set to the days converted to seconds; 30 days gives 2592000.
	 */
	private boolean saveSignature(String signature, String machineCode, Context context) {
		boolean result = false;
		try {
			AuthorizationModel model = this.analysis(signature);
			if (model != null) model.machineCode = machineCode;
			if (model != null && this.verifySign(model, context)) {
				if (!model.isPermanent) {
					String history = this.getHistory(context);
					String code = this.getCode(model.id);
					if (history.contains(code)) {
						return result;
					}
					history += "|" + code;
					this.setHistory(context, history);
					this.setCount(context, 0);
					this.setTimeout(context, model.effectiveDate * 24 * 60 * 60);
				}

				// This step is reached for both permanent and time-limited licences once they
				// pass, and it persists the raw Base64 signature text.
				this.setSignature(signature, context);
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * commit() writes synchronously and is skipped when the value is unchanged, which avoids
	 * needless disk writes.
	 */
	private void setCount(Context context, int count) {
		if (this.count != count) {
			this.count = count;
			context.getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE).edit().putInt(COUNT, count).commit();
		}
	}

	private void setHistory(Context context, String history) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.edit().putString(HISTORY, history).commit();
	}

	private void setSignature(String signature, Context context) {
		if (!signature.equals(this.signature)) {
			this.signature = signature;
			context.getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE).edit().putString(SIGNATURE, signature)
					.commit();
		}
	}

	private void setTimeout(Context context, int timeout) {
		if (timeout != this.timeout) {
			this.timeout = timeout;
			context.getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE).edit().putInt(TIMEOUT, timeout)
					.commit();
		}
	}

	/**
	 * Returns false for a null model, empty content or any exception. The Base64-decoded machine
	 * code is treated as the signed data and the decoded register code as the signature. The key
	 * comes from the native XML string.
	 */
	private boolean verifySign(AuthorizationModel model, Context context) {
        PublicKey key;
        boolean result = false;
		try {
			if (model != null) {
				String authorization = model.content;
				if (!TextUtils.isEmpty(authorization)) {
                    String key_string = jni.getPublicKey();
					key = RsaHelper.decodePublicKeyFromXml(key_string);
					byte[] signature = Base64.decode(model.machineCode, Base64.DEFAULT);
					byte[] sign = Base64.decode(model.registerCode, Base64.DEFAULT);
					result = RsaHelper.verifySign(signature, sign, key);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * An empty machine code returns null without touching the cache. The machine code is attached
	 * only when the licence is first parsed, so later calls with a different code still get the
	 * cached model.
	 */
	public AuthorizationModel getAuthorization(String machineCode, Context context) {
		if (TextUtils.isEmpty(machineCode)) {
			return null;
		} else {
			if (this.authorization == null) {
				this.authorization = this.analysis(this.getSignature(context));
				if (this.authorization != null) this.authorization.machineCode = machineCode;
			}
		}
		return this.authorization;
	}

	public String getCode(String str) {
		return jni.getCode(str);
	}

	/**
	 * Adds count to the stored usage and treats reaching the timeout as expired, in which case the
	 * stored usage is left unchanged. For example, with 100 stored, a count of 50 and a limit of
	 * 172800, the call returns false and stores 150.
	 */
	public boolean isExpired(int count, Context context) {
		int history = this.getCount(context);
		int days = this.getTimeout(context);
		boolean expired = false;
		if (history + count >= days) {
			expired = true;
		} else {
			this.setCount(context, history + count);
		}

		return expired;
	}

	public boolean isRegistered(AuthorizationModel model, Context context) {
		return this.verifySign(model, context);
	}

	/**
	 * On success it drops the cached authorization, so getAuthorization parses the new stored
	 * signature.
	 */
	public boolean setSignature(String signature, String machineCode, Context context) {
        boolean result = this.saveSignature(signature, machineCode, context);
        // 清除
        if (result) {
            this.authorization = null;
        }
		return result;
	}
}
