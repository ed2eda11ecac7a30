/*
 * Wraps the app's network access behind one shared instance that owns an HTTP client tied to a
 * persistent cookie store, a fixed three-thread pool and reusable byte buffers. The synchronous
 * request methods check connectivity, send a GET, POST, PUT, DELETE or HEAD, read the whole body
 * into a string and put it into a StringResult with the status code. Bitmap and file downloads use
 * URLConnection instead, which can be served by the in-memory response cache the constructor
 * installs. The loadInBackground variants run these calls on the pool and post results through a
 * Handler bound to the calling thread's Looper.
 */
package com.pridenor.app124548.webutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.PersistentCookieStore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ResponseCache;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Shared through the static mInstance. Heavy helpers are built on first use and kept until
 * clearData, so one instance serves every caller.
 */
public class WebHelper {
	
	/**
	 * Used for the connectivity check in isOnline and handed to updateErrorMessage from the
	 * background loaders.
	 */
	protected Context mContext;
	private static final String TAG = "WebHelper";
	
	/**
	 * Shared by every request method, so all requests carry the same cookies and timeout settings;
	 * null until getHttpClient runs and again after clearData.
	 */
	private AndroidHttpClient mClient;
    private PersistentCookieStore mCookieStore;
    private ExecutorService mThreadPool;
    private Gson mGson;
    /**
     * Reused accumulation buffer for toByteArray; only touched from synchronized methods, which
     * keeps callers from interleaving writes into it.
     */
    private ByteArrayOutputStream mOutputStream;
    /**
     * One 32 KB buffer that serves as the read chunk in toByteArray and saveFileLocally and as
     * decoder scratch space in loadResizedBitmap; those methods are synchronized on this instance,
     * so they never use it at the same time.
     */
    private byte[] mTempBitmapStorage;
    
    //Factory methods
    protected static WebHelper mInstance = null;
    /**
     * Sets up the WebView cookie sync manager and installs MemResponseCache as the process-wide
     * ResponseCache only when none is set, so a later Create call does not replace a cache already
     * in place.
     */
    protected WebHelper(Context context) {
    	mContext = context;
    	
        mCookieStore = new PersistentCookieStore(context);
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();
        if(ResponseCache.getDefault() == null) {
        	ResponseCache.setDefault(new MemResponseCache());
        }
    }
    
    //Getters single instances of heavy objects (to reuse them)
    ByteArrayOutputStream getOutputStream() {
    	if(mOutputStream == null) {
    		mOutputStream = new ByteArrayOutputStream();
    	}
    	return mOutputStream;
    }
    protected byte[] getTempBitmapStorage() {
    	if(mTempBitmapStorage == null) {
    		// 32 * 1024 = 32768 bytes, which caps how much each read call pulls from a stream.
    		mTempBitmapStorage = new byte[32*1024];
    	}
    	return mTempBitmapStorage;
    }
    
    protected AndroidHttpClient getHttpClient() {
        if (mClient == null) {
            // The client is bound to mCookieStore, so cookies set by any response are sent on
            // later requests and survive a rebuild after clearData.
            mClient = AndroidHttpClient.newInstance(mCookieStore);           
        }
        return mClient;
    }
    
    public Gson getGson() {    
    	if (mGson == null) {
    		mGson = new GsonBuilder().create();
    	}    
    	return new Gson ();
    }
    
    public ExecutorService getThreadPool() {
    	if (mThreadPool == null) {
    		// THREAD_POOL_SIZE is an instance field initialised before the constructor body, so it
    		// already holds 3 when the pool is first built.
    		mThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    	}
    	return mThreadPool;
    }
    
    /**
     * At most three background loads run at once; further submissions wait in the pool's queue.
     */
    private int THREAD_POOL_SIZE = 3;
    /**
     * Drops the lazily built helpers so they are rebuilt on next use; the old client is closed.
     * The thread pool and cookie store are kept.
     */
    public void clearData() {
    	mGson = null;
    	if (mClient != null) {
    		// Closing releases the old client's connections; timeouts set through
    		// setConnectionTimeout are lost with it and must be set again on the rebuilt client.
    		mClient.close();
    	}
    	mClient = null;
    	mOutputStream = null;
    	mTempBitmapStorage = null;
    }
    
    //Get Instance must have a valid object 
    public static WebHelper getInstance() {
    	// Returns null until getInstance(Context) or Create has run at least once.
    	return mInstance;
    }    
    public static WebHelper getInstance(Context context) {
    	// The context is used only on the first call; once an instance exists it is returned and
    	// the argument is ignored.
    	return mInstance == null ? Create(context) : mInstance;
    }
    public static WebHelper Create(Context context) {
    	// Replaces the shared instance unconditionally; callers still holding the previous object
    	// keep its own client, pool and buffers.
    	mInstance = new WebHelper(context);
    	return mInstance;
    }
    
    public void setConnectionTimeout(int seconds) {
	   // Seconds become milliseconds, for example 15 gives 15000, and the same value is used for
	   // both the connect timeout and the socket read timeout.
	   int milliseconds = seconds* 1000;
	   HttpParams httpParameters = getHttpClient().getParams();
	   HttpConnectionParams.setConnectionTimeout(httpParameters, milliseconds);
	   HttpConnectionParams.setSoTimeout(httpParameters, milliseconds);
    }
    
    public String getLocalIpAddress() {
		try {
			// Returns the first non-loopback address in interface enumeration order, which may be
			// IPv4 or IPv6; null when every address is loopback or the enumeration fails.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();				
					if (!inetAddress.isLoopbackAddress()){
						String ip = inetAddress.getHostAddress();					
						Log.i(TAG, "IP=" + ip);
						return ip;
					}
				}
			}
		} catch (SocketException e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}
    
  	/**
  	 * Sends the body as raw UTF-8 bytes. Any HTTP status, including 4xx or 5xx, ends in res rather
  	 * than an exception; res is written only after the whole body is read, so a thrown error
  	 * leaves it unchanged.
  	 */
  	public void stringFromUrlPost(StringResult res, String strUrl, String body) throws 
		  ConnectTimeoutException, ClientProtocolException, IOException, Exception {  		
    	// Going offline is reported as ConnectTimeoutException so the background loaders map it to
    	// the same code as a real connect timeout.
    	if(!isOnline()) {
  			throw new ConnectTimeoutException("Network is not available");
  		}
    	
  		HttpPost httppost = new HttpPost(strUrl);          
        httppost.setEntity(new ByteArrayEntity(body.getBytes("UTF8")));
        
        HttpResponse response = getHttpClient().execute(httppost);
        HttpEntity entity = response.getEntity();

        InputStream isResponse = entity.getContent();
        String responseBody = convertStreamToString(isResponse);
        isResponse.close();
		res.ErrorCode = response.getStatusLine().getStatusCode();
        res.Content = responseBody;
  	}
  	
	/**
	 * Same flow as the raw-body POST, but the pairs are sent as a UTF-8 form-encoded body.
	 */
	public void stringFromUrlPost(StringResult res, String strUrl, List <NameValuePair> nameValuePairs) throws 
		  ConnectTimeoutException, ClientProtocolException, IOException, Exception {
		if(!isOnline()) {
			throw new ConnectTimeoutException("Network is not available");
		}
		
		HttpPost httppost = new HttpPost(strUrl);          
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		
        HttpResponse response = getHttpClient().execute(httppost);
        HttpEntity entity = response.getEntity();

        InputStream isResponse = entity.getContent();
        String responseBody = convertStreamToString(isResponse);
        isResponse.close();
		res.ErrorCode = response.getStatusLine().getStatusCode();
        res.Content = responseBody;
	}
	
	/**
	 * The pairs become request headers, added in list order, and the POST is sent with no body.
	 */
	public void stringFromUrlPostHeader(StringResult res, String strUrl, List <NameValuePair> nameValuePairs) throws ConnectTimeoutException, ClientProtocolException, IOException, Exception {
		if(!isOnline()) {
			throw new ConnectTimeoutException("Network is not available");
		}
		
		HttpPost httppost = new HttpPost(strUrl);          
		for(NameValuePair nameValuePair : nameValuePairs) {
			httppost.addHeader(nameValuePair.getName(), nameValuePair.getValue());
		}
		
        HttpResponse response = getHttpClient().execute(httppost);
        HttpEntity entity = response.getEntity();

        InputStream isResponse = entity.getContent();
        String responseBody = convertStreamToString(isResponse);
        isResponse.close();
		res.ErrorCode = response.getStatusLine().getStatusCode();
        res.Content = responseBody;
	}
	  
    /**
     * The multipart entity is passed through unchanged as the request body.
     */
    public void stringFromUrlPost(StringResult res, String strUrl, MultipartEntity mpEntity) throws ConnectTimeoutException, ClientProtocolException, IOException, Exception {
		if(!isOnline()) {
			throw new ConnectTimeoutException("Network is not available");
		}
		
		HttpPost httppost = new HttpPost(strUrl);          
        httppost.setEntity(mpEntity);
        HttpResponse response = getHttpClient().execute(httppost);
        HttpEntity entity = response.getEntity();

        InputStream isResponse = entity.getContent();
        String responseBody = convertStreamToString(isResponse);
        isResponse.close();
		res.ErrorCode = response.getStatusLine().getStatusCode();
        res.Content = responseBody;
	  }    
    
    public void stringFromUrlGet(StringResult res, String strUrl) throws ConnectTimeoutException, ClientProtocolException, IOException, Exception {    
	  if (strUrl == null || strUrl.length() < 8) return;
		  
	  if(!isOnline()) {
		 throw new ConnectTimeoutException("Network is not available");
	  }

	  HttpGet httpget = new HttpGet(strUrl);
	  HttpResponse response = getHttpClient().execute(httpget);
	  HttpEntity entity = response.getEntity();
	
	  InputStream isResponse = entity.getContent();
	
	  String responseBody = convertStreamToString(isResponse);  
	  isResponse.close();
	
	  // Unlike the POST and PUT methods, res may be null here, and the request is still sent.
	  if(res != null) {
		  res.ErrorCode = response.getStatusLine().getStatusCode();
		  res.Content = responseBody;
	  }
    }
    
    public void stringFromUrlGet(StringResult res, URL url) throws ConnectTimeoutException, ClientProtocolException, IOException, DebugModeException, Exception {
	 
	  // Delegates through the URL's string form, so the same 8-character guard and null handling
	  // apply.
	  stringFromUrlGet(res, url.toString());
    }
    
    public void stringFromUrlDelete(StringResult res, String strUrl) throws ConnectTimeoutException, ClientProtocolException, IOException, Exception {
    	// Same early return as the GET for null or very short URLs.
    	if (strUrl == null || strUrl.length() < 8) return;
      
		if(!isOnline()) {
		  throw new ConnectTimeoutException("Network is not available");
		}
		
		HttpDelete httpDelete = new HttpDelete(strUrl);
		HttpResponse response = getHttpClient().execute(httpDelete);
		HttpEntity entity = response.getEntity();
		
		InputStream isResponse = entity.getContent();
		
		String responseBody = convertStreamToString(isResponse);  
		isResponse.close();
		
		if(res != null) {
		  res.ErrorCode = response.getStatusLine().getStatusCode();
		  res.Content = responseBody;
		}
  }
    
  public void stringFromUrlPut(StringResult res, String strUrl, List <NameValuePair> nameValuePairs) throws 
		  ConnectTimeoutException, ClientProtocolException, IOException, Exception {
		if(!isOnline()) {
			throw new ConnectTimeoutException("Network is not available");
		}
		
		HttpPut httpPut = new HttpPut(strUrl);          
		// A null or empty list sends a PUT with no body.
		if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
			httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		}
        HttpResponse response = getHttpClient().execute(httpPut);
        HttpEntity entity = response.getEntity();

        InputStream isResponse = entity.getContent();
        String responseBody = convertStreamToString(isResponse);
        isResponse.close();
		res.ErrorCode = response.getStatusLine().getStatusCode();
        res.Content = responseBody;
	}
    
    public String getMimeType(String strUrl) throws IOException, Exception {
  	  HttpHead httpHead = new HttpHead(strUrl);
  	  // No connectivity check here. If the response has no Content-Type header, the [0] index
  	  // throws ArrayIndexOutOfBoundsException; with several, the first is used.
  	  return getHttpClient().execute(httpHead).getHeaders("Content-Type")[0].getValue();
    }
    
    public Bitmap getBitmapFromUrl(String strUrl) {
    	// Zero width and height make decodeInputStream decode at full size.
    	return getBitmapFromUrl(strUrl, 0, 0);
    }
    
    public Bitmap getBitmapFromUrl(String strUrl, int width, int height) {
	  Bitmap res = null;
	  
	  // URLs shorter than 10 characters yield null without opening a connection.
	  if(strUrl == null || strUrl.length() < 10) return res;
	
	  InputStream response = null;
	  try {  	
      	URL url = new URL(strUrl);  
            
  	  	URLConnection connection = url.openConnection();
  	    // Lets the default ResponseCache installed by the constructor answer repeated requests for
  	    // the same image.
  	    connection.setUseCaches(true);
  	    connection.connect(); 
	    response = connection.getInputStream();
	    
	    // Every exception is printed and swallowed, so failure shows up only as a null return.
	    res = decodeInputStream(response, width, height);
	    
	  } catch (MalformedURLException e) {
		e.printStackTrace();
	  } catch (IOException e) {
		e.printStackTrace();
	  } catch (Exception e) {
		e.printStackTrace();
	  }
	  
	  // Reached on every path because all exceptions are caught above, so the stream is always
	  // closed once opened.
	  if(response != null) {
		try {
			response.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
	  
	  return res;  
    }
    
    private Bitmap decodeInputStream(InputStream inputStream, int outWidth, int outHeight) throws IOException {
	  // Resizing needs both dimensions positive; otherwise the stream is decoded directly at full
	  // size.
	  if(outWidth > 0 && outHeight > 0)
		  return loadResizedBitmap(inputStream, outWidth, outHeight, false);
	  else
		  return BitmapFactory.decodeStream(inputStream);
    }
    
    /**
     * The stream is read fully into memory because it is decoded twice, once for bounds and once
     * for pixels. Synchronized because it uses the shared temp buffer and output stream.
     */
    private synchronized Bitmap loadResizedBitmap(InputStream inputStream, int width, int height, boolean exact) throws IOException {
        Bitmap result = null;
        byte[] byteArr = toByteArray(inputStream);
        
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, options);
        // Bounds of zero mean the bytes are not a decodable image, and the method returns null.
        if (options.outHeight > 0 && options.outWidth > 0) {
        	options.inDither = false;
        	options.inPurgeable = true;
        	options.inInputShareable = true;
        	options.inJustDecodeBounds = false;
        	options.inTempStorage = getTempBitmapStorage();
        	// Starts at 2 and grows while both scaled sides still exceed the target, then steps
        	// back one. A 1000x800 image with a 200x200 target goes 2 (500x400), 3 (333x266), 4
        	// (250x200, stop, since 200 is not above 200) and ends at 3. A 300x300 image stops at
        	// 2 (150x150) and ends at 1, full size.
        	options.inSampleSize = 2;

        	while (options.outWidth/options.inSampleSize > width && options.outHeight/options.inSampleSize > height) {
        		options.inSampleSize++;
        	}
        	options.inSampleSize--;
        	result = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, options);

        	if (result != null && exact) {
        		Bitmap tempBmp = result;
        		// Stretches to exactly width x height without filtering; the intermediate bitmap
        		// is recycled to free its pixels at once.
        		result = Bitmap.createScaledBitmap(result, width, height, false);
        		tempBmp.recycle();
        	}
        }
        
        return result;	
    }
    
    private synchronized byte[] toByteArray(InputStream input) throws IOException {
        // Reads into the shared 32 KB buffer; the synchronized lock is re-entrant, so the call
        // from loadResizedBitmap does not block itself.
        byte[] buffer = getTempBitmapStorage();
        int n = 0;
        
        ByteArrayOutputStream output = getOutputStream();
        // The stream is reused between calls, so without the reset the bytes of the previous image
        // would come before the new ones.
        output.reset();
        
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        
        // toByteArray copies the contents, so the returned array stays valid after the next reset.
        return output.toByteArray();
    }
    
    /**
     * fileName is a file path handed straight to FileOutputStream, so an existing file is
     * overwritten. Synchronized because it reads through the shared temp buffer.
     */
    public synchronized boolean saveFileLocally(String strUrl, String fileName) {
  	  boolean res = false;
  	  
  	  if(strUrl == null || fileName == null) return res;
  	  
  	  InputStream input = null;
      OutputStream output = null;
      int bytesRead = 0;
      
  	  try {  	
      	URL url = new URL(strUrl);  
            
  	  	URLConnection connection = url.openConnection();
  	    connection.setUseCaches(true);
  	    connection.connect();
  	    
  	    // download the file
        input = connection.getInputStream();
        
        byte data[] = getTempBitmapStorage();
        
        output = new FileOutputStream(fileName);
        
        // read returns -1 only at end of stream; a 0-byte read writes nothing and loops again.
        while ((bytesRead = input.read(data, 0, data.length)) >= 0) {
            output.write(data, 0, bytesRead);
        }

        // Reached only when the whole stream was copied without an exception; any failure leaves
        // the result false.
        res = true;
	  } catch (MalformedURLException e) {
		e.printStackTrace();
	  } catch (IOException e) {
		e.printStackTrace();
	  } catch (Exception e) {
		e.printStackTrace();
	  }
  	  
  	  // Both streams are closed after the catch blocks on every path, and a failure to close is
  	  // printed without changing the result.
  	  if(input != null) {
  		try {
  			input.close();
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
  	  }
  	  if(output != null) {
  		try {
  			output.close();
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
  	  }
  	  
  	  return res;
    }
    
    /**
     * Implementations are called on the thread that invoked loadInBackground, through its Handler.
     */
    public static interface StringResultProcessor {
  	  public void ProcessResult(StringResult result);
    }
    
    public static interface BitmapResultProcessor {
    	public void ProcessResult(Bitmap result);
    }
    
    public void loadInBackground(final String url, final StringResultProcessor stringResultProcessor) {
  	  // Created on the calling thread, so handleMessage and the processor run there rather than on
  	  // a pool thread.
  	  final Handler handler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
  			 if(msg.obj != null) {
  				stringResultProcessor.ProcessResult((StringResult)msg.obj);
  			 }
          }
  	  };
  	  
  	  getThreadPool().submit(new Runnable() {
	            public void run() {
	          	  StringResult stringResult = new StringResult();
	          	  
	          	  // Local error codes: 32 network, 31 protocol, 33 I/O, 1 anything else
	          	  try {
	          		 // A URL under 8 characters skips the request, and the processor then receives
	          		 // a result still at ErrorID.None with null Content.
	          		 stringFromUrlGet(stringResult, url);
				  } catch (ConnectTimeoutException cte) {
					// ConnectTimeoutException and ClientProtocolException are both IOException
					// subclasses, so they must be caught before IOException or they would be
					// reported under the I/O code.
					stringResult.ErrorCode = ErrorID.ConnectTimeoutException;
					stringResult.ErrorMessage = cte.getMessage(); 
				  } catch (ClientProtocolException cpe) {
					stringResult.ErrorCode = ErrorID.ClientProtocolException;
					stringResult.ErrorMessage = cpe.getMessage();
				  } catch (IOException ioe) {
					stringResult.ErrorCode = ErrorID.IOException;
					stringResult.ErrorMessage = ioe.getMessage();
				  } catch (Exception e) {
					stringResult.ErrorCode = ErrorID.Exception;
					stringResult.ErrorMessage = e.getMessage();
				  }
	          	  // Runs on the worker thread after the error code is set and before the result is
	          	  // posted, so an override can fill ErrorMessage.
	          	  updateErrorMessage(stringResult, mContext);
	          	  
	          	  Message message = Message.obtain();
	              message.obj = stringResult;
	              // With a null processor, the request still runs and only the delivery is
	              // skipped.
	              if(stringResultProcessor != null) {
	            	  handler.sendMessage(message);
	              }
	          }
	  	  });
    }
    
    /**
     * POSTs the pairs as a form body and reports through the same error mapping and hook as the
     * GET variant.
     */
    public void loadInBackground(final String url, final List <NameValuePair> nameValuePairs, final StringResultProcessor stringResultProcessor) {
    	  final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
  			 if(msg.obj != null) {
  				stringResultProcessor.ProcessResult((StringResult)msg.obj);
  			 }
            }
    	  };
    	  
    	  getThreadPool().submit(new Runnable() {
	            public void run() {
	          	  StringResult stringResult = new StringResult();
	          	  
	          	  try {
	          		 stringFromUrlPost(stringResult, url, nameValuePairs);
				  } catch (ConnectTimeoutException cte) {
					stringResult.ErrorCode = ErrorID.ConnectTimeoutException;
					stringResult.ErrorMessage = cte.getMessage(); 
				  } catch (ClientProtocolException cpe) {
					stringResult.ErrorCode = ErrorID.ClientProtocolException;
					stringResult.ErrorMessage = cpe.getMessage();
				  } catch (IOException ioe) {
					stringResult.ErrorCode = ErrorID.IOException;
					stringResult.ErrorMessage = ioe.getMessage();
				  } catch (Exception e) {
					stringResult.ErrorCode = ErrorID.Exception;
					stringResult.ErrorMessage = e.getMessage();
				  }
	          	  updateErrorMessage(stringResult, mContext);
	          	  
	          	  Message message = Message.obtain();
	              message.obj = stringResult;
	              if(stringResultProcessor != null) {
	            	  handler.sendMessage(message);
	              }
	          }
	  	  });
    }
    
    public void loadInBackground(final String url, final TextView textView) {
  	  final Handler handler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
			if(msg.obj != null) {
				textView.setText((CharSequence)msg.obj);
			}
          }
      };
	  
	  getThreadPool().submit(new Runnable() {
          public void run() {
        	  StringResult stringResult = new StringResult();
        	  
        	  try {
        		  stringFromUrlGet(stringResult, url);

                  // Text is posted only for a status in the HTML_OK range or for ErrorID.None, the
                  // value left when the URL was too short. In that case Content is null and the
                  // handler skips setting the text. Errors are printed and the view is left
                  // unchanged.
                  if (stringResult.ErrorCode >= ErrorID.HTML_OK && stringResult.ErrorCode <= ErrorID.HTML_OK_TOP_RANGE || stringResult.ErrorCode == ErrorID.None) {
                      Message message = Message.obtain();
                      String content = stringResult.Content;

                      // A body that starts with '<' and ends with '>' is rendered as styled text
                      // through Html.fromHtml. "<b>Hi</b>" shows a bold "Hi", while "Hi <b>" is
                      // set as plain text.
                      if(content != null
                              && content.length() > 0
                              && content.charAt(0) == '<'
                              && content.charAt(content.length() - 1) == '>'){
                          message.obj = Html.fromHtml(content);
                      } else {
                          message.obj = content;
                      }

                      handler.sendMessage(message);
                  }
              } catch (ConnectTimeoutException e) {
  			  e.printStackTrace();
  		  } catch (ClientProtocolException e) {
  			  e.printStackTrace();
  		  } catch (IOException e) {
  			  e.printStackTrace();
  		  } catch (Exception e) {
  			  e.printStackTrace();
  		  }
          }
  	  });
    }

    public void loadInBackground(final String url, final ImageView imageView) {
    	Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
    		if(msg.obj != null) {
    			imageView.setImageBitmap((Bitmap)msg.obj);
    			}
            }
    	};
    	  
    	getThreadPool().submit(new Runnable() {
            public void run() {
            	Bitmap bmp = getBitmapFromUrl(url);
            	 // Only a decoded bitmap is posted, so a failed load leaves the view's current
            	 // image in place.
            	 if(bmp != null) {
                     Message message = Message.obtain();
                     message.obj = bmp;
                     handler.sendMessage(message);
                 }
            }
    	});
	}
    
    public void loadInBackground(final String url, final BitmapResultProcessor resultProcessor) {
    	Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                resultProcessor.ProcessResult((Bitmap)msg.obj);
            }
    	};

    	getThreadPool().submit(new Runnable() {
            public void run() {
                Bitmap bmp = getBitmapFromUrl(url);

                // Posted even when bmp is null, so the processor must handle a null bitmap for
                // failed loads or URLs under 10 characters.
                Message message = Message.obtain();
                message.obj = bmp;
                handler.sendMessage(message);
            }
    	});
	}

    public boolean isOnline() {
        ConnectivityManager conMgr =  (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
       
        // True only when an active network exists and reports itself both available and connected.
        if ( conMgr.getActiveNetworkInfo() != null
        		&& conMgr.getActiveNetworkInfo().isAvailable()
        		&& conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }
    
    public static class DebugModeException extends Exception {
	  private static final long serialVersionUID = 2841735008657022909L;
	
	  public DebugModeException() {
		  super("Server is in debug mode");
	  }
    }
    
    public String convertStreamToString(InputStream inputStream) throws IOException {
    	// Stays "" only if neither branch produces text, for example when the fallback reader
    	// finds nothing left.
    	String res = "";
    	try {
    		Scanner scanner = new Scanner(inputStream);
    		// The "\\A" delimiter matches only at the start of input, so next() returns the whole
    		// stream as one token. An empty stream makes next() throw, and the fallback below then
    		// reads nothing and returns "".
    		res = scanner.useDelimiter("\\A").next();
    	} catch(Exception e) {
    		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    		StringBuilder sb = new StringBuilder();

    		String line = null;
    		while ((line = reader.readLine()) != null) {
    			// The fallback turns every line ending into "\n" and adds one after the last line.
    			sb.append(line + "\n");
    		}
    		res = sb.toString();
    	}
        return res;
    }
    
    /**
     * ErrorCode holds the HTTP status after a completed request or an ErrorID code after a caught
     * failure; it starts at ErrorID.None, so an untouched result reads as None. Content is null
     * until a body is read.
     */
    public static class StringResult {
        public int ErrorCode = ErrorID.None;
        public String Content;
        public String ErrorMessage;
    }
    
    public List <Cookie> getCookies() {
    	// Reads the same store the HTTP client writes to, so it reflects cookies from every
    	// request made so far.
    	return mCookieStore.getCookies();
    }
    
    public void clearCookies() {
    	// The client keeps this same store object, so later requests carry no cookies until the
    	// server sets new ones.
    	mCookieStore.clear();
    }

    public interface DataSetChangedListener {
        void dataSetChanged();
    }

	/**
	 * Called on the worker thread by the StringResultProcessor loaders with the result and the
	 * stored context; this base version leaves the result unchanged.
	 */
	protected void updateErrorMessage(StringResult res, Context context) {        
	}

}
