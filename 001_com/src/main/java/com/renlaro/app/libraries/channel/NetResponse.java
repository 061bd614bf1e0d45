/*
 * Holds the outcome of one request and builds it from raw HTTP results in parseResponse. A status
 * other than 200 becomes a failure with ERR_NETWORK_ERROR. Otherwise the body is parsed as JSON,
 * unwrapped when it is an envelope with api and ret, and its state block decides the error and the
 * success flag. Success means the state code lies in [2000000, 3000000), so the HTTP code and the
 * business result are kept apart. Parse failures end in error values from NetErrorCode rather than
 * exceptions, with a warning logged under the request's format mode.
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * HTTP请求结果
 */
public final class NetResponse {

	/**
	 * The only HTTP status that parseResponse goes on to parse.
	 */
	public static final int HTTP_OK = 200;
	/**
	 * 成功码范围 [2000_000 , 3000_000)
	 */
	public static final int SUCCESS_CODE_MIN = 2000_000;
	/**
	 * Exclusive upper bound: 2999999 succeeds, while 3000000 and 1999999 fail.
	 */
	public static final int SUCCESS_CODE_MAX = 3000_000;

	private static final String KEY_STATE = "state";
	private static final String KEY_CODE = "code";
	private static final String KEY_MSG = "msg";

	private static final String KEY_API = "api";
	private static final String KEY_RET="ret";
	private static final String KEY_DATA = "data";

	private static final String KEY_RESPONSE_CODE = "responseCode";
	private static final String KEY_IS_SUCCESS = "isSuccess";

	/**
	 * The HTTP status code; the business code is held in error.
	 */
	private int code;
	private boolean success;
	private NetError error;
	/**
	 * The data child, or an empty object when absent; parseResponse leaves it null on its failure
	 * returns, and getValue needs it to be set.
	 */
	private JSONObject data;

	/**
	 * The whole parsed object, or its data child when the body is an api/ret envelope.
	 */
	private JSONObject extra;

	private boolean fromCache;

	/**
	 * Passed in by the caller of parseResponse and stored on every path.
	 */
	private int status;

	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

	public boolean isFromCache(){
		return fromCache;
	}

	public void setExtra(JSONObject extra) {
		this.extra = extra;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setError(NetError error) {
		this.error = error;
	}

	public NetError getError() {
		return error;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Needs error to be set; status 200 with an AES error 2000000 and no name gives
	 * "200AES2000000#null".
	 */
	public String toDescription() {
		return String.format("%s%s%s#%s", code, error.prefix, error.code, error.errorName);
	}

	/** 设置 data 子元素 */
	void setData(JSONObject data) {
		this.data = data;
	}

	public JSONObject getData() {
		return data;
	}

	/**
	 * The cast is unchecked, so a wrong T fails where the caller uses the value; a missing key
	 * returns null.
	 */
	public <T> T getValue(String subKey) {
		Object o = data.get(subKey);
		if (o != null) {
			return (T) o;
		}
		return null;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}

	public JSONObject getExtra() {
		return extra;
	}

	/**
	 * Only an object holding both api and ret counts as an envelope, and then its data object is
	 * returned, which may be null; anything else, null included, comes back unchanged.
	 */
	private static JSONObject unwrapData(JSONObject json) {
		boolean match = json != null && json.get("api") != null && json.get("ret") != null;
		if (match) {
			return json.getJSONObject("data");
		}
		return json;
	}

	/**
	 * Shortcut that passes 0 as the status.
	 */
	public static NetResponse parseResponse(HttpClient ctx, int statusCode, byte[] content) {
		return parseResponse(ctx, statusCode, content,0);
	}

	/**
	 * 解析请求数据
	 * 对state,data进行解析
	 */
	public static NetResponse parseResponse(HttpClient ctx, int statusCode, byte[] content, int status) {
		NetResponse rawResp = new NetResponse();
		if (statusCode != HTTP_OK) {
			rawResp.setCode(statusCode);
			rawResp.setSuccess(false);
			rawResp.setStatus(status);
			rawResp.setError(NetErrorCode.ERR_NETWORK_ERROR);
			return rawResp;
		}
		try {
			String responseStr = new String(content);
			// logger
			NetLog.logVerboseText(ctx.getFormatMode(), "NGResponse responseStr=" + responseStr, new Object[0]);
			// parse JSON
			JSONObject json = JSON.parseObject(responseStr);
			JSONObject extra = unwrapData(json);
			rawResp.setExtra(extra);
			JSONObject data = null;
			try {
				// If extra is null this throws, and the outer catch reports ERR_REQUEST_CONVERT.
				data = extra.getJSONObject(KEY_DATA);
			} catch (ClassCastException e) {
				// When data is not an object but the key exists, the whole object is cloned as
				// data, so the state block and the other keys stay in it.
				if (extra.containsKey(KEY_DATA)) {
					data = extra.clone();
				}
			}
			// An absent data key still leaves data as an empty object.
			if (data == null) {
				data = new JSONObject();
			}

			// With a state block, its code and msg build an AES error; code 2000000 marks success,
			// while 40000 does not.
			if (extra.get(KEY_STATE) != null) {
				JSONObject stateObj = extra.getJSONObject(KEY_STATE);
				NetError error = new NetError(stateObj.getInteger(KEY_CODE), stateObj.getString(KEY_MSG));
				rawResp.setCode(statusCode);
				rawResp.setStatus(status);
				rawResp.setSuccess(SUCCESS_CODE_MIN <= error.getCode() && error.getCode() < SUCCESS_CODE_MAX);
				rawResp.setError(error);
				rawResp.setData(data);
				return rawResp;
			}
			// Reached only without a state block, so stateObj is null here and the error is always
			// ERR_STATE_BLANK, code 30002, which is never a success.
			JSONObject stateObj = extra.getJSONObject(KEY_STATE);
			NetError error = stateObj == null || stateObj.getInteger(KEY_CODE) == null ? NetErrorCode.ERR_STATE_BLANK
					: new NetError(stateObj.getIntValue(KEY_CODE), stateObj.getString(KEY_MSG));
			rawResp.setCode(statusCode);
			rawResp.setStatus(status);
			rawResp.setSuccess(SUCCESS_CODE_MIN <= error.getCode() && error.getCode() < SUCCESS_CODE_MAX);
			rawResp.setError(error);
			rawResp.setData(data);
			return rawResp;
		} catch (JSONException e) {
			NetLog.logWarn(ctx.getFormatMode(), e);
			rawResp.setCode(statusCode);
			rawResp.setStatus(status);
			rawResp.setSuccess(false);
			rawResp.setError(NetErrorCode.ERR_JSON_PARSE);
			return rawResp;
		} catch (Throwable e) {
			NetLog.logWarn(ctx.getFormatMode(), e);
			rawResp.setCode(statusCode);
			rawResp.setStatus(status);
			rawResp.setSuccess(false);
			rawResp.setError(NetErrorCode.ERR_REQUEST_CONVERT);
			return rawResp;
		}
	}

	/**
	 * 接口抽象,对接口返回的state里面的参数进行抽象,方便接口进行管理
	 */
	public static class NetError implements Cloneable {

		/**
		 * AES marks codes read from a server state block, and AEC marks the client codes in
		 * NetErrorCode.
		 */
		public static final String PREFIX_AES = "AES";
		public static final String PREFIX_AEC = "AEC";
		public String prefix;
		public int code;
		public String message;
		// 错误名称
		public String errorName;
		// 错误原因
		public Throwable cause;

		/**
		 * Returns copy(), a new instance with the same field values, so no
		 * CloneNotSupportedException arises; the cause reference is shared, not copied.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			return copy();
		}

		public NetError(int code, String message) {
			this("AES", code, message, null, null);
		}

		public NetError(String prefix, int code, String message, String errorName) {
			this(prefix, code, message, errorName, null);
		}

		/**
		 * 由“前缀+数字”形式的错误码字符串构造
		 */
		public NetError(String code, String message, String errorName) {
			// Splits a string such as "AEC10001": removing the digits gives the prefix "AEC", and
			// splitting on that prefix leaves "10001" as the code. If code is null the prefix
			// stays AEC, and any failure leaves the number at 0.
			String prefix = "AEC";
			int intCode = 0;
			try {
				prefix = code.replaceAll("[0-9]+", "");
				String[] split = code.split(prefix);
				intCode = Integer.valueOf(split[1]);
			} catch (Throwable e) {
				// 解析失败时错误码为 0
			}
			this.prefix = prefix;
			this.code = intCode;
			this.message = message;
			this.errorName = errorName;
			this.cause = null;
		}

		public NetError(String prefix, int code, String message, String errorName, Throwable cause) {
			this.prefix = prefix;
			this.code = code;
			this.message = message;
			this.errorName = errorName;
			this.cause = cause;
		}

		public String getPrefix() {
			return prefix;
		}

		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		public void setCause(Throwable cause) {
			this.cause = cause;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * Joins prefix and number, so "AEC" and 10001 give "AEC10001", the form that the string
		 * constructor parses.
		 */
		public String getFullCode() {
			return String.format("%s%s", prefix, code);
		}

		public void setErrorName(String errorName) {
			this.errorName = errorName;
		}

		public String getMessage() {
			return message;
		}

		public String getErrorName() {
			return errorName;
		}

		public Throwable getCause() {
			return cause;
		}

		public NetError copy() {
			return new NetError(prefix, code, message, errorName, cause);
		}

		@Override
		public String toString() {
			return JSON.toJSONString(this);
		}
	}

}
