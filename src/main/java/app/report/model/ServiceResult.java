/*
 * Extends the base result with the server reply fields, and derives an error type, a success check
 * and a count from them.
 */
package app.report.model;

import app.common.ResultHelper;

public class ServiceResult extends BaseResult {
	public String payload = "";

	public String requestId;

	public String sign;

	// 状态，"1" 表示成功
	public String status;

	public String message;

	public String timestamp;

	public String count;

	public String extra;

	public String appKey;

	/**
	 * getErrorType. 成功时根据 appKey 的校验结果返回 2 或 1；失败时错误码为 APPKEY_ERROR 返回 3，其余返回 2。
	 */
	public int getErrorType() {
		if (success) {
			return ResultHelper.isAppKeyDisabled(appKey) ? 2 : 1;
		}
		if ("APPKEY_ERROR".equals(errorCode)) {
			return 3;
		}
		return 2;
	}

	/**
	 * isSuccess. 服务端的status类型为：1 代表成功，非1 失败。
	 */
	public boolean isSuccess() {
		// Comparing from the constant's side makes a null status read as failure rather than
		// throwing.
		if (ServiceResult.STATUS_C_SUCCESS.equals(status)) {
			return true;
		}
		return false;
	}

	/**
	 * A missing count is reported as "0", so callers never get null here.
	 */
	public String getCount() {
		return count == null ? "0" : count;
	}

	/**
	 * 服务端的状态码类型
	 */
	public static final String STATUS_C_SUCCESS = "1";
}
