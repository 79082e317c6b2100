/*
 * Fetches a URL's body as text on a background AsyncTask and delivers it to a callback when done.
 * selectFastestServer uses that fetch to get a slash-separated host list and adds a fixed host. A
 * second background task then times a TCP connect to each host on port 1935 and saves the quickest
 * reachable one to Cache.
 */
package com.welnotix.android.framework.utils;

import android.os.AsyncTask;

import com.welnotix.android.framework.storage.cache.Cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

public class WebContentGetUtil {

	public interface WebContentDownload {
		public void onResult(String content);
	}

	private static class getWebContentAsyncTask extends AsyncTask<String, Void, String> {

		private WebContentDownload callback;

		public getWebContentAsyncTask(WebContentDownload callback) {
			this.callback = callback;
		}

		protected String doInBackground(String... params) {
			String url = params[0];
			// A null URL, an IOException, a malformed URL or a non-200 status all produce "",
			// never null.
			if (url == null)
				return "";
			HttpURLConnection conn = null;
			String result = "";
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);// 连接超时为30秒
				conn.setReadTimeout(30000);// 读取超时为30秒
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					// Decodes as GB2312. readLine drops line breaks, so a multi-line body arrives
					// as one joined string.
					BufferedReader rd = new BufferedReader(new InputStreamReader(in, "GB2312"));
					String line;
					while ((line = rd.readLine()) != null) {
						result += line;
					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// AsyncTask runs onPostExecute on the main thread, so the callback can touch the UI.
			if (callback != null)
				callback.onResult(result);
			super.onPostExecute(result);
		}

	}

	public static void download(String url, WebContentDownload downloadCallback) {
		getWebContentAsyncTask task = new getWebContentAsyncTask(downloadCallback);
		task.execute(url);
	}

	/**
	 * 从查询服务器查询rtmp最新IP.
	 */
	public static void selectFastestServer() {
		final int addr = 10000;
		String sock_ip_addr = String.format("http://pulld.ws.example/%d?ws_getip=0", addr);
		download(sock_ip_addr, new WebContentDownload() {

			@Override
			public void onResult(String ip) {
				if (ip.length() > 6) {
					ip += "/l.ws.example";
				}
				if (ip.length() > 6 && ip.length() < 150) {
					final String[] hosts = ip.split("/");
					if (hosts.length > 0) {
						new AsyncTask<Void, Void, String>() {

							@Override
							protected String doInBackground(Void... params) {
								try {
									String intimate_ip = "";
									long latency = 0;
									for (int i = 0; i < hosts.length; ++i) {
										long time = System.currentTimeMillis();
										Socket socket = new Socket();
										try {
											// Hosts that fail to connect within 30 seconds are
											// skipped; if none connects, the empty string is
											// returned.
											socket.connect(new InetSocketAddress(hosts[i], 1935), 30000);
										} catch (IOException e) {
											socket.close();
											continue;
										}
										long endTime = System.currentTimeMillis();
										socket.close();
										// The first successful connect sets the best latency; a
										// later host replaces it only with a strictly shorter
										// time.
										if (latency == 0) {
											latency = endTime - time;
											intimate_ip = hosts[i];
										}

										if (endTime - time < latency) {
											intimate_ip = hosts[i];
											latency = endTime - time;
										}
									}

									return intimate_ip;
								} catch (Exception e) {
									return null;
								}
							}

							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								// result may be "" when no host connected, or null when an
								// unexpected exception was caught.
								Cache.saveRtmpBackupIp(result);
							}
						}.execute();
					}
				}
			}
		});
	}
}
