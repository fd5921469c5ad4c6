/*
 * Wraps analytics logging. The ReportEvent overloads build a one-entry parameter map, either from
 * plain strings or from string resources and string arrays, and each passes it to SendEvent.
 * SendEvent logs the event with or without parameters. Most methods catch and print their own
 * exceptions, so a failed report does not reach the caller. A second path runs an HTTP GET on a
 * background thread. The request goes to a URL from the udid_logger_url resource, carrying the
 * device id, package name and stored referrer. The URL is built once and cached in a static field,
 * and the HTTP status or failure is reported back through ReportEvent.
 */
package com.welberex;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FlurryReportAPI {

	
	public enum DownloadEventValue { SCREEN_SHOWN, REQUESTED, COMPLETE, FAILED, CANCELED };
	public enum DownloadObbFailureValue {FAILED_UNLICENSED, FAILED_FETCHING_URL, FAILED_SDCARD_FULL,  FAILED_CANCELED, FAILED };
	public class PurchaseEventValue {
		public static final int EXCEPTION = 5;
		public static final int MARKET_ERROR = 4;
		public static final int RESTORED = 6;
	};
	
	public static void ReportEvent(String event_name, 
								   String param_name, 
								   String param_value) {
		// A null name or value skips the event silently; event_name itself is not checked here.
		if (param_name != null && param_value != null)
		{
			try {
				Map<String, String> localFlurryParams = new HashMap<String, String>();

				localFlurryParams.put(param_name, param_value);
				SendEvent(event_name, localFlurryParams, false);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	
	public static void ReportEvent(Context ctx, 
			                  int event_id, 
			                  int flurry_param_id,
			                  String param_value) {
		try {
			// Context.getString throws Resources.NotFoundException for an unknown id; the catch
			// below prints it and nothing is sent.
			String event_name = ctx.getString(event_id);
			String param_name = ctx.getString(flurry_param_id);
	
			if (param_name != null && event_name != null && param_value != null)
			{
				Map<String, String> localFlurryParams = new HashMap<String, String>();
	
				localFlurryParams.put(param_name, param_value);
				SendEvent(event_name, localFlurryParams, false);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public static void ReportEvent(Context ctx, 
			                        int event_id, 
			                        int flurry_param_id,
			                        String flurry_param_suffix,
			                        int flurry_field_values_id, 
			                        int value_index,
			                        String value_suffix) {
		try {
		String event_name = ctx.getString(event_id);
		String param_name = ctx.getString(flurry_param_id);

		if (flurry_param_suffix != null && flurry_param_suffix.length() != 0) {
			// The suffix goes on the parameter name, not the value; ReportPurchaseEvent uses this
			// to put the purchase id into the parameter name.
			param_name += flurry_param_suffix;
		}
		
		String[] field_values = ctx.getResources().getStringArray(flurry_field_values_id);
		
		// Only the upper bound is checked. An index at or past the array length logs an error and
		// sends nothing, while a negative index throws on access and ends in the catch.
		if (field_values != null && value_index < field_values.length)
		{
			Map<String, String> localFlurryParams = new HashMap<String, String>();
			String param_value = field_values[value_index];
			if (value_suffix != null && value_suffix.length() != 0) {
				// For example, with entries {"ok","fail"}, index 1 and suffix ":timeout", the
				// value sent is "fail:timeout".
				param_value += value_suffix;
			}				
			localFlurryParams.put(param_name, param_value);		
			SendEvent(event_name, localFlurryParams, false);
		}
		else {
			Log.e("FlurryReportAPI", "Unknown value:" + value_index + " for event:" + event_name + " param:" + param_name);
		}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void SendEvent(final String event_name, final Map<String, String> param, boolean isTimed) {
		try {
			String msg = "..................Report Flurry event:" + event_name + " params:" + (param == null ? 0 : param.size()) + " timed:" + isTimed;
			Log.d("FlurryReportAPI", msg);
			// A null or empty map goes to the parameterless logEvent overload. isTimed is passed
			// either way, and a timed event stays open until EndTimedEvent is called with the same
			// name.
			if (param != null && !param.isEmpty()) {
				FlurryAgent.logEvent(event_name, param, isTimed);
			}
			else	
				FlurryAgent.logEvent(event_name, isTimed);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void EndTimedEvent(final String event_name) {
		// Unlike the other reporting methods this has no try block, so an exception from the agent
		// reaches the caller.
		FlurryAgent.endTimedEvent(event_name);
	}
	
	public static void ReportPurchaseEvent(Context ctx, String purchase_id, int value_index) {
		// value_index picks the result text from the PurchaseResultsValues array, and no value
		// suffix is added.
		ReportEvent(ctx, R.string.PurchaseEvent, R.string.PurchaseResultsParam, purchase_id, R.array.PurchaseResultsValues, value_index, null);
	}
	
	/**
	 * The enum ordinal indexes DownloadResultsValues, so the enum order must match the array
	 * order. For example, COMPLETE (ordinal 2) takes the third entry. The suffix, such as a
	 * failure's message, is appended to that value, not to the parameter name.
	 */
	public static void ReportDowloadEvent(Context ctx, DownloadEventValue value_index, String value_suffix) {
		ReportEvent(ctx, R.string.DownloadEvent, R.string.DownloadResultsParam, null, R.array.DownloadResultsValues, value_index.ordinal(), value_suffix);
	}
		
	///////////for UDID data gathering usability ////////
	private static String welberexCallUrl;
	private static String getUdId(Context context) {
		// Get the UDID of the device.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	private static String getReferrer(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads the "referrer" key from the default shared preferences, or "unknown" when it was
		// never stored.
		return preferences.getString("referrer", "unknown");
	}
	
	
	public static void ReportUdidToWelberexServer(final Context context) {
		try {		
			// The request runs on a new thread so the network call does not block the caller; both
			// outcomes are reported from that thread.
			Thread call = new Thread() {
				@Override
				public void run() {
			    HttpClient client = new DefaultHttpClient();
			    HttpGet request = getWelberexRequest(context);
			    try {
			        HttpResponse response = client.execute(request);
			        Integer response_status = response.getStatusLine().getStatusCode();
			        FlurryReportAPI.ReportEvent(context, R.string.WelberexReportEvent, R.string.WelberexReportResultsParam, response_status.toString());
			    } catch(Exception e) {
			        e.printStackTrace();
			        FlurryReportAPI.ReportEvent(context, R.string.WelberexReportEvent, R.string.WelberexReportResultsParam, "HTTP exception:" + e.getMessage());
			    } finally {
			        client.getConnectionManager().shutdown();
			    }
				}
		    };
		    call.start();		    	
		} 
		catch (Exception e) {
			e.printStackTrace();
			ReportEvent(context, R.string.WelberexReportEvent, R.string.WelberexReportResultsParam, "Report exception:" + e.getMessage());		    						        			    	
		}
		
	}


	
	private static HttpGet getWelberexRequest(Context context) {
		String referrer = getReferrer(context);
		// The URL is built only on the first call and kept in the static field. Later calls reuse
		// the first UDID and referrer, even though the referrer reported below is read fresh each
		// time.
		if (welberexCallUrl == null) {
			String UDID = getUdId(context);
			String buyAction = "buy";
			// getIdentifier resolves the udid_logger_url string by name in this package's
			// resources rather than through a compiled id.
			String pkgName = context.getPackageName();
		    // The referrer is URL-encoded; the UDID, a hex id, is concatenated as it is.
		    welberexCallUrl = context.getString(context.getResources().getIdentifier("udid_logger_url", "string", pkgName)) + "?action=" + buyAction + "&gameId=" + pkgName +
		    		"&referrer=" + Uri.encode(referrer) + "&UDID=" + UDID; 
		}
		// report referrer info to Flurry
		ReportEvent(context, R.string.WelberexReportEvent, R.string.WelberexReportReferrerParam, referrer);
		// Each call returns a new request object for the same cached URL.
		return new HttpGet(welberexCallUrl);
		
	}

}
