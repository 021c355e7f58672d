package com.cmcc.mv.cs.ihttp;

import com.cmcc.mv.cs.controller.GlobalSetting;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Makes the clients of the http tasks. Each call gives a new client, since a task shuts its
 * client down when done. Through the WAP gateway (CONNECTION_THROUGH 0) every request goes by
 * the proxy CMCC_WAP_PROXY_HOST:CMCC_WAP_PROXY_PORT.
 */
public class MVHttpClient
{
	private static final int TIMEOUT = 30000;

	public static DefaultHttpClient getClient()
	{
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		if (GlobalSetting.CONNECTION_THROUGH == 0 && GlobalSetting.CMCC_WAP_PROXY_HOST != null)
		{
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(GlobalSetting.CMCC_WAP_PROXY_HOST, GlobalSetting.CMCC_WAP_PROXY_PORT));
		}
		return client;
	}
}
