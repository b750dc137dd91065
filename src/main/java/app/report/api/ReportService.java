/*
 * Declares the two report operations: sending a report request and checking key content.
 */
package app.report.api;

import app.report.model.ReportRequest;
import app.report.model.ServiceResult;

import org.json.JSONException;

public abstract interface ReportService {

	ServiceResult sendReport(ReportRequest request)
			throws InterruptedException;

	boolean verifyKey(String content) throws JSONException;
}
