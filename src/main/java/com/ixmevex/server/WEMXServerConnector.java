/*
 * Wraps a vendor HTTP API in a singleton whose methods each build a POST URL from the configured
 * base address plus URL-encoded query parameters. limitCheck and getUserInfo run the request on
 * the caller's thread and return the body text, or an empty string on any exception. The other
 * public methods check their arguments, then hand the URL to a new AsyncTask: PostUrl sends a POST
 * with no body, and JasonUrl sends a JSON body. Each task buffers the response in doInBackground,
 * then onPostExecute reads it into one string and passes it to the callback, or an empty string on
 * failure.
 */
package com.ixmevex.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class WEMXServerConnector {
	private final static String TAG = "WEMXServerConnector"; 
	
	/**
	 * Stays null until the first getInstance call creates the shared object.
	 */
	private static WEMXServerConnector instance = null;
	
	/**
	 * Private, so getInstance is the only way to obtain the connector.
	 */
	private WEMXServerConnector()  {
		
	}
	
	/**
	 * Creates the connector on the first call and returns that same object on every later call.
	 */
	public static WEMXServerConnector getInstance() {
		if( instance == null ) instance = new WEMXServerConnector();
		return instance;
	}
	
	/**
	 * Base address of the vendor server. The system property wemx.server points the player at
	 * another server, such as a stand-in on this machine.
	 */
	private static String serverUrl() {
		// The default base address is used only when the wemx.server property is unset.
		return System.getProperty("wemx.server", "https://api.service.example");
	}

	/**
	 * String.valueOf turns a null argument into the text null, so a null id is sent as that word
	 * rather than dropped. For example, "a b&c" becomes "a+b%26c", which keeps spaces and
	 * ampersands from splitting the query.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If the encoding is rejected, the raw text goes into the URL unencoded.
			return text;
		}
	}
	
	
	//==================================================================================
	// inner function(blocking service)
	//==================================================================================
	public String limitCheck(String userId, String deviceId) {
		// A null user id is sent as an empty value, giving "userId=" in the query.
		if( userId == null ) userId = "";

		String URL = serverUrl() + "/limitchecker";
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String htmlPage = "";
		try {
			// The log line repeats the full request URL, user and device ids included.
			Log.d(TAG, URL + "?userId=" + encodeParam(userId) + "&deviceId=" + encodeParam(deviceId));
			HttpPost httppost = new HttpPost(URL + "?userId=" + encodeParam(userId) + "&deviceId=" + encodeParam(deviceId));

			HttpParams params = httpclient.getParams();  
			// Both limits are 30000 ms, so an unresponsive server can hold the calling thread for
			// about 30 s to connect and again for each read that stalls.
			HttpConnectionParams.setConnectionTimeout(params, 30000);  
			HttpConnectionParams.setSoTimeout(params, 30000); 
			
			HttpResponse response = httpclient.execute(httppost);
				
			// read entity
			BufferedReader bufreader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));
			String line = null;
			// readLine drops line terminators, so a body "a\nb" comes back as "ab".
			while ((line = bufreader.readLine()) != null) {
				htmlPage += line;
			}
			
			Log.d(TAG, "limitCheck = " + htmlPage);
			// Each call builds its own client, so shutting its connection manager here releases
			// that call's connections before the result is returned.
			httpclient.getConnectionManager().shutdown();

			return htmlPage;
		} catch (Exception e) {
			e.printStackTrace();
			httpclient.getConnectionManager().shutdown();
			htmlPage = "";
		}

		return htmlPage;
	}
	
	public String getUserInfo(String userId) {
		// Same request pattern as limitCheck, with the user id as the only parameter.
		if( userId == null ) userId = "";
		
		String URL = serverUrl() + "/getuserinfo";
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		String htmlPage = "";
		try {
			HttpPost httppost = new HttpPost(URL + "?userId=" + encodeParam(userId));

			HttpParams params = httpclient.getParams();  
			HttpConnectionParams.setConnectionTimeout(params, 30000);  
			HttpConnectionParams.setSoTimeout(params, 30000); 
			
			HttpResponse response = httpclient.execute(httppost);
				
			// read entity
			BufferedReader bufreader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));
			String line = null;
			while ((line = bufreader.readLine()) != null) {
				htmlPage += line;
			}
			
			Log.d(TAG, "getUserInfo = " + htmlPage );
			httpclient.getConnectionManager().shutdown();
			
			return htmlPage;
		} catch (Exception e) {
			e.printStackTrace();
			httpclient.getConnectionManager().shutdown();
			htmlPage = "";
		}
		
		return htmlPage;
	}
	
	/********************************************************************************
	 * public functions
	 ********************************************************************************/
	public void registerDevice(String userId, String deviceId, WEMXServerCallback callback) {
		if( userId == null ) userId = "";
			
		// Only the user id is defaulted; a null device id goes through encodeParam and is sent as
		// the word null.
		String URL = serverUrl() + "/registerdevice?userId=" + encodeParam(userId) + "&deviceId=" + encodeParam(deviceId);
			
		// Returns at once; the callback later receives the body, or "" if the request failed or
		// the body contained "Error" or "INVALID".
		new PostUrl(callback).execute(URL);
	}
	
	public void unregisterDevice(String userId, String deviceId, WEMXServerCallback callback) {
		if( userId == null ) userId = "";
			
		String URL = serverUrl() + "/unregisterdevice?userId=" + encodeParam(userId) + "&deviceId=" + encodeParam(deviceId);
			
		new PostUrl(callback).execute(URL);
	}
	
	public void updateUser(String userId, int addLimitCount, WEMXServerCallback callback) {
		if( userId == null ) userId = "";
			
		// The count is an int, so it is appended without encoding; -3 gives "addLimit=-3".
		String URL = serverUrl() + "/updateuser?userId=" + encodeParam(userId) + "&addLimit=" + String.valueOf(addLimitCount);
			
		new PostUrl(callback).execute(URL);
	}

	public void getPayload(String userId, String deviceId, WEMXServerCallback callback) {
		// Here the device id is defaulted to empty but the user id is not.
		String URL = serverUrl() + "/getpayload?userId=" + encodeParam(userId) + "&deviceId=" + encodeParam(deviceId == null ? "" : deviceId);
			
		new PostUrl(callback).execute(URL);
	}

	public void verifyPayload(String userId, String deviceId, String payload, WEMXServerCallback callback) {
		// An empty or null payload returns without starting a task, so the callback is never
		// invoked.
		if( payload == null || payload.equals("") ) return ;
			
		String URL = serverUrl() + "/verifypayload?userId=" + encodeParam(userId) + "&deviceId=" + encodeParam(deviceId) + "&payload=" + encodeParam(payload);
			
		new PostUrl(callback).execute(URL);
	}
	
	public void clearDevices(String userId, WEMXServerCallback callback) {
		// A null user id likewise returns without calling the callback.
		if( userId == null ) return ;
			
		String URL = serverUrl() + "/cleardevices?userId=" + encodeParam(userId);
			
		new PostUrl(callback).execute(URL);
	}
	
	/**
	 * send running time information
	 * @param hmxName
	 * @param utcTime
	 * @param deviceId
	 */
	public void sendInfomation(String hmxName, long utcTime, String deviceId, WEMXServerCallback callback) {
		// A time of 0 is treated as missing and no request is made.
		if( hmxName == null || deviceId == null || utcTime == 0 ) return;
		
		String URL = serverUrl() + "/addrunningtime?hmxName=" + encodeParam(hmxName) + "&utcTime=" + utcTime + "&deviceId=" + encodeParam(deviceId);
		
		new PostUrl(callback).execute(URL);
	}
	
	/**
	 * 러닝타임 정보 전달
	 * @param hmxName
	 * @param deviceId
	 * @param localeStr
	 * @param startUtcTime
	 * @param stopUtcTime
	 * @param version
	 */
	public void sendRunningInfomation(String hmxName, String deviceId, String localeStr, long startUtcTime, long stopUtcTime, String version, WEMXServerCallback callback) {
		if( hmxName == null || deviceId == null || startUtcTime == 0 || stopUtcTime == 0 || localeStr == null ) return;
			
		String URL = serverUrl() + "/regrunninginfo?hmxName=" + encodeParam(hmxName) + "&deviceId=" + encodeParam(deviceId)
				+ "&locale=" + encodeParam(localeStr) + "&startUtcTime=" + startUtcTime + "&stopUtcTime=" + stopUtcTime + "&appVersion="
				+ encodeParam(version == null ? "No_Def" : version);
			
		new PostUrl(callback).execute(URL);
	}
	
	public void sendReadyLicenseBuy(String userId, String deviceId, JSONObject json, WEMXServerCallback callback) {
		// These JSON methods also require a callback; when any argument is null, nothing is sent
		// and nothing is reported.
		if( userId == null || deviceId == null || json == null || callback == null ) return;
			
		String URL = serverUrl() + "/readylicensebuy?userId=" + encodeParam(userId) + "&deviceId=" + encodeParam(deviceId);
			
		// The ids travel in the query string, and the JSONObject becomes the POST body.
		new JasonUrl(json, callback).execute(URL);
	}
	
	public void sendDoneLicenseBuy(String userId, String deviceId, JSONObject json, WEMXServerCallback callback) {
		if( userId == null || deviceId == null || json == null || callback == null ) return;
			
		String URL = serverUrl() + "/donelicensebuy?userId=" + encodeParam(userId) + "&deviceId=" + encodeParam(deviceId);
			
		new JasonUrl(json, callback).execute(URL);
	}
	
	public void sendHMXBuy(String userId, String deviceId, JSONObject json, WEMXServerCallback callback) {
		if( userId == null || deviceId == null || json == null || callback == null ) return;
			
		String URL = serverUrl() + "/hmxbuy?userId=" + encodeParam(userId) + "&deviceId=" + encodeParam(deviceId);
			
		new JasonUrl(json, callback).execute(URL);
	}
	
	/**
	 * request purchase information for a product
	 * @param userId
	 * @param deviceId
	 * @param productId
	 */
	public void sendHMXBuyInfo(String userId, String deviceId, String productId, WEMXServerCallback callback) {
		if( userId == null || deviceId == null || productId == null || callback == null ) return;
			
		String URL = serverUrl() + "/hmxbuyinfo?userId=" + encodeParam(userId) +"&deviceId=" + encodeParam(deviceId)
				+ "&productId=" + encodeParam(productId);
			
		new PostUrl(callback).execute(URL);
	}
	
	public void sendSetHMXTime(String userId, String deviceId, String productId, String time, WEMXServerCallback callback) {
		if( userId == null || deviceId == null || time == null || productId == null || callback == null ) return;

		// The time string is encoded like the ids and sent as the time_t parameter.
		String URL = serverUrl() + "/sethmxtime?userId=" + encodeParam(userId) +"&productId=" + encodeParam(productId) +"&time_t=" + encodeParam(time);
		new PostUrl(callback).execute(URL);
	}
	
	public void sendGetHMXTime(String userId, String deviceId, String productId, WEMXServerCallback callback) {
		if( userId == null || deviceId == null || productId == null || callback == null ) return;
			
		String URL = serverUrl() + "/gethmxtime?userId=" + encodeParam(userId) +"&productId=" + encodeParam(productId);
			
		// Unlike its neighbours, this logs the request URL before sending.
		Log.d(TAG, "sendGetHMXTime() : " + URL);
			
		new PostUrl(callback).execute(URL);
	}

	
	//==================================================================================
	// inner class
	//==================================================================================
	private class PostUrl extends AsyncTask<String, Void, HttpResponse> {
		/**
		 * Stays null when the no-argument constructor is used; results are then only logged.
		 */
		private WEMXServerCallback serverCallback = null;
		
		public PostUrl() {
		}
		
		public PostUrl(WEMXServerCallback callback) {
			this.serverCallback = callback;
		}
	
		@Override
		protected HttpResponse doInBackground(String... params) {
			// A new client per task means no connection is reused between requests.
			DefaultHttpClient httpclient = new DefaultHttpClient();
					
			Log.d(TAG, "doInBackground: " + params[0]);
			HttpPost httppost = new HttpPost(params[0]);

			HttpParams httpParams = httpclient.getParams();  
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);  
			HttpConnectionParams.setSoTimeout(httpParams, 30000); 
			
			HttpResponse response = null;
			
			try {
				response = httpclient.execute(httppost);
				// The body is read here, off the main thread, and kept in memory for onPostExecute.
				if (response.getEntity() != null) response.setEntity(new BufferedHttpEntity(response.getEntity()));
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Shutdown comes after the entity has been buffered; an unbuffered stream would no
			// longer be readable once the connections are closed.
			httpclient.getConnectionManager().shutdown();
			// Null when execute threw, which onPostExecute turns into an empty result.
			return response;
		}
			
		@Override
		protected void onPostExecute(HttpResponse response) {
			try {
				// read response
				BufferedReader bufreader;
				// onPostExecute runs on the main thread; a null response or entity throws
				// NullPointerException here, which the handler below reports as "".
				bufreader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));
				String line = null;
				String str = "";
				while ((line = bufreader.readLine()) != null) {
					str += line;
				}
				// The check is a plain substring match, so a body such as {"status":"INVALID"} or
				// any text containing "Error" is reported as "".
				if(str.contains("Error") || str.contains("INVALID")){
					 str = ""; // error responses are reported as an empty result
				}
				
				Log.d(TAG, "postUrl result = " + str);
				
				if( serverCallback != null ) serverCallback.onResult(str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				
				if( serverCallback != null ) serverCallback.onResult("");
			} catch (IllegalStateException e) {
				e.printStackTrace();
				
				if( serverCallback != null ) serverCallback.onResult("");
			} catch (IOException e) {
				e.printStackTrace();
				
				if( serverCallback != null ) serverCallback.onResult("");
			} catch (NullPointerException e) {
				e.printStackTrace();
				
				Log.e(TAG, "postUrl fail.");
				
				if( serverCallback != null ) serverCallback.onResult("");
			} catch( Throwable t ) {
				t.printStackTrace();
				
				if( serverCallback != null ) serverCallback.onResult("");
			}
		}
	
	} // end of PostUrl
	
	private class JasonUrl extends AsyncTask<String, Void, HttpResponse> {
		private WEMXServerCallback serverCallback = null;
		/**
		 * Set by the two-argument constructor; with the no-argument constructor it stays null, and
		 * doInBackground would fail on toString.
		 */
		private JSONObject mJson = null;
		
		public JasonUrl() {
		}
		
		public JasonUrl(JSONObject json, WEMXServerCallback callback) {
			serverCallback = callback;
			mJson = json;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
					
			Log.d(TAG, "doInBackground: " + params[0]);
			
			HttpPost httpPost = new HttpPost(params[0]);
			HttpParams httpParams = httpclient.getParams();  
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);  
			HttpConnectionParams.setSoTimeout(httpParams, 30000); 
			
			HttpResponse response = null;
			try {
				// The JSON object is serialized with toString and sent as the request body,
				// labelled application/json.
				StringEntity se = new StringEntity( mJson.toString());
				se.setContentType(new BasicHeader("Content-Type", "application/json"));
				httpPost.setEntity(se);
			
				response = httpclient.execute(httpPost);
				// As in PostUrl, the body is buffered before shutdown so onPostExecute can still
				// read it.
				if (response.getEntity() != null) response.setEntity(new BufferedHttpEntity(response.getEntity()));
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			httpclient.getConnectionManager().shutdown();
			return response;
		}
			
		@Override
		protected void onPostExecute(HttpResponse response) {
			try {
				// read response
				BufferedReader bufreader;
				// No Error or INVALID filtering happens here, so the callback gets the raw body
				// text.
				bufreader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));
				String line = null;
				String str = "";
				while ((line = bufreader.readLine()) != null) {
					str += line;
				}
				
				Log.d(TAG, "postUrl result = " + str);
				
				// The callback is optional here, although the public send methods only start this
				// task with one.
				if( serverCallback != null ) serverCallback.onResult(str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				
				if( serverCallback != null ) serverCallback.onResult("");
			} catch (IllegalStateException e) {
				e.printStackTrace();
				
				if( serverCallback != null ) serverCallback.onResult("");
			} catch (IOException e) {
				e.printStackTrace();
				
				if( serverCallback != null ) serverCallback.onResult("");
			} catch (NullPointerException e) {
				e.printStackTrace();
				
				Log.e(TAG, "postUrl fail.");
				
				if( serverCallback != null ) serverCallback.onResult("");
			} catch( Throwable t ) {
				t.printStackTrace();
				
				if( serverCallback != null ) serverCallback.onResult("");
			}
		}
	
	} // end of JasonUrl
	
}
