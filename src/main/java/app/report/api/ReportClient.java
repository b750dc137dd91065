/*
 * Lazily builds one shared ReportService. sendReport converts a ReportRequest into a
 * DataReportRequest, sends it over the shared ReportChannel and converts the reply into a
 * ServiceResult, while verifyKey hands content straight to the channel. getInstance must have
 * returned non-null before either method runs, because both read the static channel.
 */
package app.report.api;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import app.report.model.ReportConverter;
import app.report.model.ReportRequest;
import app.report.model.ServiceResult;

import app.report.ReportChannel;
import app.report.ReportClientFactory;

import org.json.JSONException;

/**
 * 数据上报客户端，提供上报数据接口和校验key接口
 * 
 */
public class ReportClient implements ReportService {

	private static ReportService instance = null;
	private static ReportChannel channel = null;

	/**
	 * A null context returns null and creates nothing. After the first successful call, later
	 * calls return the existing instance and ignore their context and appKey.
	 */
	public static ReportService getInstance(Context context, String appKey) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			channel = ReportClientFactory.create(context, appKey);
			instance = new ReportClient();
		}
		return instance;
	}

	@Override
	public ServiceResult sendReport(ReportRequest reportRequest)
			throws InterruptedException {
		DataReportRequest acuRequest = ReportConverter.toRequest(reportRequest);
		return ReportConverter.toResult(channel.send(acuRequest));
	}

	@Override
	public boolean verifyKey(String content) throws JSONException {
		return channel.check(content);
	}
}
