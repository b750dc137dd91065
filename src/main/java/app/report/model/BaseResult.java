/*
 * Holds the shared success flag and error code, which start as failure and empty.
 */
package app.report.model;

public class BaseResult {
	// 是否有效
	public boolean success = false;

	// 错误码
	public String errorCode = "";
}
