/*
 * Runs one HTTP request per instance and reports the outcome through an Android Handler. A verb
 * method such as get or post stores the method code, URL and body, then pushes the instance to
 * ConnectionManager. run builds a DefaultHttpClient with the timeout, performs the request, and
 * sends DID_START followed by DID_SUCCEED or DID_ERROR. Text replies arrive as one String, BITMAP
 * replies as a decoded Bitmap, and download replies as the URL or an error string. After the
 * request, run shuts down the client and passes this instance to ConnectionManager.didComplete.
 */
package kr.co.priretec.remonsdk.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class RemonHttpConnection implements Runnable
{
	/**
	 * These are the Message.what codes sent to the handler; with DID_SUCCEED and DID_ERROR, the
	 * result or the failure travels in Message.obj.
	 */
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;

	/**
	 * These are the request kinds stored in method. Values 0 to 3 are text requests whose body run
	 * reads back as a String, and the check method < BITMAP_METHOD relies on this numbering.
	 */
	private static final int GET_METHOD = 0;
	private static final int POST_METHOD = 1;
	private static final int PUT_METHOD = 2;
	private static final int DELETE_METHOD = 3;
	private static final int BITMAP_METHOD = 4;
	/**
	 * DOWNLOAD_BITMAP_METHOD and DOWNLOAD_IMAGE_METHOD share the value 5, so a request made with
	 * downloadBitmap runs the DOWNLOAD_IMAGE_METHOD case in run.
	 */
	private static final int DOWNLOAD_BITMAP_METHOD = 5;		
	private static final int DOWNLOAD_IMAGE_METHOD = 5;

    private String url = null;
	private int method = GET_METHOD;
	private Handler handler = null;
	private String data = null;
	/**
	 * Timeout in seconds, used for both the connect timeout and the socket read timeout. run
	 * multiplies it by 1000, so the default of 5 gives 5000 ms.
	 */
	private int timeout = 5;
	private HttpClient httpClient = null;
	private Bitmap bitmap = null;
	private String logTag = "RemonHttpConnection";
	
	public RemonHttpConnection ( )
	{
		// new Handler() binds to the Looper of the calling thread, so this constructor must be
		// called on a thread that has one, and messages are then handled on that thread.
		this ( new Handler() );
	}
	
 	public RemonHttpConnection( Handler _handler )
 	{
 		this.handler = _handler;
 	}
 	
 	@Override
	protected void finalize() throws Throwable
	{
		Log.getInstance().i( logTag,"---------- RemonHttpConnection finalize ----------" );
		// Dropping the fields only releases references; the Bitmap is not recycled here, so a
		// bitmap already passed to the handler stays usable.
		if( bitmap != null )
		{
			bitmap = null;
		}
		
		this.url = null;
		this.handler = null;
		this.data = null;
		this.httpClient = null;
		
		super.finalize();
	}
 	
	// public methods
	public void create(int method, String url, String data)
	{
		this.method = method;
		this.url = url;
		this.data = data;

		ConnectionManager.getInstance().push(this);
	}

	public void get(String url)
	{
		create(GET_METHOD, url, null);
	}

	public void post(String url, String data)
	{
		create(POST_METHOD, url, data);
	}

	public void put(String url, String data)
	{
		create(PUT_METHOD, url, data);
	}

	public void delete(String url)
	{
		create(DELETE_METHOD, url, null);
	}
	
	public void bitmap(String url)
	{
		create(BITMAP_METHOD, url, null);
	}
	
	public void downloadBitmap(String url)
	{
		create(DOWNLOAD_BITMAP_METHOD, url, null);
	}

	/**
	 * After cancel the handler is null, so the request reports nothing more and only tells the
	 * manager that it is done.
	 */
	public void cancel()
	{
		ConnectionManager.getInstance().cancel();
		this.handler = null;
	}

	// runnable
	@Override
	public void run()
	{
		// Every send below checks handler because cancel may clear it; with no handler, the
		// request still runs but reports nothing.
		if( handler != null )
		{
			handler.sendMessage(Message.obtain(handler, DID_START));
		}

		this.httpClient = new DefaultHttpClient();

		// Timeouts are set on this fresh client's params before execute, so calling setTimeout
		// after run has started does not affect this request.
		HttpConnectionParams.setConnectionTimeout(this.httpClient.getParams(), this.timeout * 1000);
		HttpConnectionParams.setSoTimeout(this.httpClient.getParams(), this.timeout * 1000);

		try
		{	                       
			HttpResponse response = null;

			switch (method)
			{
				case GET_METHOD:
					HttpGet get = new HttpGet(url);
					response = httpClient.execute(get);
					break;

				case POST_METHOD:
					HttpPost httpPost = new HttpPost(url);
					// StringEntity wraps data as the raw request body. A null data makes the
					// constructor throw, which lands in the catch and is reported as DID_ERROR.
					httpPost.setEntity(new StringEntity(data));
					response = httpClient.execute(httpPost);
					break;

				case PUT_METHOD:
					HttpPut httpPut = new HttpPut(url);
					httpPut.setEntity(new StringEntity(data));
					response = httpClient.execute(httpPut);
					break;

				case DELETE_METHOD:
					HttpDelete httpDelete = new HttpDelete(url);
					response = httpClient.execute(httpDelete);
					break;

				case BITMAP_METHOD:
					HttpGet httpGet = new HttpGet(url);
					response = httpClient.execute(httpGet);
					HttpEntity entity = response.getEntity();
					// BufferedHttpEntity reads the whole body into memory first, so BitmapFactory
					// decodes from a repeatable in-memory stream rather than from the live
					// connection.
					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity ( entity );

					// 다운로드 제외 시키고 메모리에서 직접 디코딩
					bitmap = BitmapFactory.decodeStream(bufHttpEntity.getContent());
					if ( bitmap == null )
					{
						Log.getInstance().e( logTag,"bm is null");
					}

					// DID_SUCCEED is sent even when decoding produced null, so the receiver has to
					// check obj for null.
					if( handler != null )
					{
						handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bitmap));
					}
					else
					{
						Log.getInstance().e( logTag,"Bitmap handler is Null=====================================" );
					}
					
					break;
				case DOWNLOAD_IMAGE_METHOD:
					HttpGet httpGet2 = new HttpGet(url);
					// The body of this GET is not read. RemonUtil.downloadImage is given the same
					// URL, and its boolean result chooses between DID_SUCCEED with the URL and
					// DID_ERROR with the network error text.
					response = httpClient.execute(httpGet2);				
					
					if ( RemonUtil.downloadImage( url ) )
					{
						handler.sendMessage(Message.obtain(handler, DID_SUCCEED, url));
					}
					else
					{
						handler.sendMessage(Message.obtain(handler, DID_ERROR, RemonUtil.AdErrorCodeToString( AdConstant.ADErrorCode.NETWORK_ERROR )));
					}
					
					break;
			}

			// Only the four text kinds are read as a String here. For example, PUT_METHOD (2) is
			// read, while BITMAP_METHOD (4) and the download case (5) have already sent their own
			// message.
			if (method < BITMAP_METHOD)
			{
				readResponse(response.getEntity());
			}
		}
		catch (Exception exception)
		{
			// Any failure, including a bad URL or timeout, goes out as DID_ERROR with the
			// exception as payload. A handler cleared by cancel while running ends up here too.
			if( handler != null )
			{
				handler.sendMessage(Message.obtain(handler, DID_ERROR, exception));
			}
		}

		// This runs after both success and a caught exception, releasing the client's connections
		// before the manager is told the request is finished.
		this.httpClient.getConnectionManager().shutdown();

		ConnectionManager.getInstance().didComplete(this);
	}

	// private methods
	private void readResponse(HttpEntity entity) throws IllegalStateException, IOException
	{
		// InputStreamReader uses the platform default charset, and readLine strips line endings,
		// so a two-line body "<a>" and "</a>" becomes "<a></a>".
		BufferedReader inputStream = new BufferedReader(new InputStreamReader(entity.getContent()));
		String result = "";
		String line = "";
		while ((line = inputStream.readLine()) != null)
		{
			result += line;
		}
		inputStream.close();
		
		Log.getInstance().e(logTag,"---------- result ----------");
		// An empty body still produces DID_SUCCEED, with an empty string as the payload.
		if( handler != null )
		{
			handler.sendMessage(Message.obtain(handler, DID_SUCCEED, result));
		}
		else
		{
			Log.getInstance().e( logTag,"result handler is Null=====================================" );
		}
	}

	private void decodeBitmap(HttpEntity entity) throws IOException
	{
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		bitmap = BitmapFactory.decodeStream(bufHttpEntity.getContent());
		if ( bitmap == null )
		{
			Log.getInstance().e( logTag,"bm is null");
		}

		if( handler != null )
		{
			handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bitmap));
		}
		else
		{
			Log.getInstance().e( logTag,"Bitmap handler is Null=====================================" );
		}
	}
	
	public int getTimeout() {
		return this.timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}	
}
