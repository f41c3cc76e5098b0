/*
 * Fetches a status text on its own thread: run POSTs to the URL and, only when the reply is HTTP
 * 200 with a body, sends the trimmed body to the handler as a STATUS_RESULT message. Any other
 * status, a missing body or a failed request sends nothing at all.
 */
package com.obdelio.engine.helper;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Background thread that fetches the server status text from the URL and posts it to the
 * handler as the message's obj (a String, never null).
 */
public class CheckServerStatusHelper extends Thread
{
	/**
	 * The what value the handler matches to recognise this reply.
	 */
	public static final int STATUS_RESULT = 50002;
	private String url = "";

	private Handler callback;

	public CheckServerStatusHelper(String url, Handler callback)
	{
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		HttpClient httpclient = new DefaultHttpClient();

		// A socket read that waits longer than 5000 ms throws an IOException, which the catch
		// below swallows.
		httpclient.getParams().setParameter("http.socket.timeout", new Integer(5000));

		HttpPost httppost = new HttpPost(url);

		try
		{
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					Message msg = callback.obtainMessage(STATUS_RESULT);
					msg.obj = EntityUtils.toString(entity).trim();
					callback.sendMessage(msg);
				}
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on success and failure alike and releases the client built at the top of run.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
