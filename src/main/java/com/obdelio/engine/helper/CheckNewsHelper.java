/*
 * Runs on its own thread: it POSTs to the given URL, reads the body as an integer, and posts that
 * number to a Handler. run() creates the HTTP client, so closeConnection() must only be called
 * after run has assigned it. Protocol, IO and parse failures are printed, and in those cases no
 * message is sent.
 */
package com.obdelio.engine.helper;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class CheckNewsHelper extends Thread
{
	public static final int VERSION_RESULT = 50001;
	private String url = "";

	private Handler callback;
	private HttpClient httpclient;

	public CheckNewsHelper(String url, Handler callback)
	{
		this.url = url;
		this.callback = callback;
	}

	void closeConnection()
	{
		httpclient.getConnectionManager().shutdown();
	}

	@Override
	public void run()
	{
		httpclient = new DefaultHttpClient();

		// Socket read timeout of 5000 ms.
		httpclient.getParams().setParameter("http.socket.timeout", new Integer(5000));

		HttpPost httppost = new HttpPost(url);

		HttpResponse response;
		try
		{
			response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String responseText = "";
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					InputStream instream = entity.getContent();
					BufferedInputStream bis = new BufferedInputStream(instream);
					ByteArrayBuffer baf = new ByteArrayBuffer(20);
					int current = 0;
					// Reads one byte at a time. The buffer's capacity of 20 is only its starting
					// size, and it grows as bytes are appended.
					while ((current = bis.read()) != -1)
					{
						baf.append((byte) current);
					}

					// Decodes with the platform default charset, then strips newlines, tabs and
					// spaces, so a body of " 42\n" parses to 42.
					responseText = new String(baf.toByteArray());
					responseText = responseText.replaceAll("\\n", "");
					responseText = responseText.replaceAll("\\t", "");
					responseText = responseText.replaceAll(" ", "");
					try
					{
						int version = Integer.parseInt(responseText);
						// The message is obtained with VERSION_RESULT, but its what field is then
						// overwritten. The handler therefore receives the version number itself as
						// what.
						Message msg = callback.obtainMessage(VERSION_RESULT);
						msg.what = version;
						callback.sendMessage(msg);
					}
					catch (Exception e)
					{
						// A body that is not a plain integer lands here, and nothing is reported
						// to the handler.
						e.printStackTrace();
					}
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
	}
}
