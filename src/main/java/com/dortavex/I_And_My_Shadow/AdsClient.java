/*
 * Posts a request to one fixed ads endpoint and returns the value of one response header, through
 * a lazily created shared instance. Callers take the instance from getInstance and then call
 * fetchAdsEnabled. The connection and both streams are closed in the finally block, whether the
 * call returns or an IOException propagates.
 */
package com.dortavex.I_And_My_Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.AppUtils;

public final class AdsClient {

	/**
	 * The instance.
	 */
	private static AdsClient instance;

	/**
	 * Ads Client URL.
	 */
	private String adsUrl = "http://ads.example/vAppAdsController";

	/**
	 * Gets the single instance of AdsClient
	 * 
	 * @return single instance of AdsClient
	 */
	public static AdsClient getInstance() {
		// Created on the first call and reused for every later call.
		if (AdsClient.instance == null) {
			AdsClient.instance = new AdsClient();
		}
		return AdsClient.instance;
	}

	/**
	 * Make request to server
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public final String fetchAdsEnabled() throws IOException {
		String keyCode = "RequestCode";
		String skey = "get";

		HttpConnection httpConnection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {

			httpConnection = (HttpConnection) Connector.open(adsUrl);
			httpConnection.setRequestMethod(HttpConnection.POST);
			httpConnection.setRequestProperty("smAppId", AppUtils.smId);
			httpConnection.setRequestProperty(keyCode, skey);
			outputStream = httpConnection.openOutputStream();

			int ch;
			StringBuffer stringBuffer = new StringBuffer();
			inputStream = httpConnection.openDataInputStream();
			// The response body is read to end of stream before the header is taken, but the
			// collected text is not part of the result.
			while ((ch = inputStream.read()) != -1) {
				stringBuffer.append((char) ch);
			}
			// Per HttpConnection, this is null when the header is absent, so callers must handle a
			// null result.
			return httpConnection.getHeaderField("VservAppAdsEnabled");

		} finally {
			// Each resource is closed only if it was opened, so a failure part-way through still
			// releases whatever exists.
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
			if (httpConnection != null)
				httpConnection.close();
		}

	}
}
