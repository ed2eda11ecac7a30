/*
 * Exercises WebHelper against a loopback HTTP server started fresh for each test. The server's
 * handlers echo requests back, set a cookie, serve HTML and serve a generated PNG while counting
 * requests. Synchronous calls fill the given StringResult before returning. Background loads
 * finish on other threads and are delivered through the main looper, which waitFor pumps. Further
 * tests cover bitmap scaling and caching, saving to a file, the file response cache's limit, the
 * local address lookup and ErrorID registration.
 */
package com.pridenor.app124548.webutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ResponseCache;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.pridenor.app124548.AppTestCase;
import com.pridenor.app124548.R;
import com.pridenor.app124548.webutils.WebHelper.StringResult;
import com.pridenor.app124548.webutils.WebHelper.StringResultProcessor;

public class WebHelperTest extends AppTestCase {

	private HttpServer mServer;
	private WebHelper mWebHelper;
	private byte[] mImage;
	private final AtomicInteger mImageRequests = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		// A blank 100×80 image encoded as PNG gives the scaling checks known dimensions.
		BufferedImage image = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		mImage = png.toByteArray();

		// Port 0 lets the system choose a free port, which url() reads back.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Answers with what reached it: method, body, the X-Pair header and the cookies.
		mServer.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
				// A missing header or cookie prints as null. Example: "GET::null:null" is a GET
				// with an empty body and neither X-Pair nor a cookie.
				respond(exchange, 200, "text/plain", (exchange.getRequestMethod() + ":" + body + ":"
						+ exchange.getRequestHeaders().getFirst("X-Pair") + ":"
						+ exchange.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8"));
			}
		});
		mServer.createContext("/cookie", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Path=/ makes the cookie apply to every path on this host, /echo included.
				exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
				respond(exchange, 200, "text/plain", "set".getBytes());
			}
		});
		mServer.createContext("/html", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				respond(exchange, 200, "text/html", "<b>bold</b>".getBytes());
			}
		});
		mServer.createContext("/image.png", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				mImageRequests.incrementAndGet();
				respond(exchange, 200, "image/png", mImage);
			}
		});
		mServer.start();
		mWebHelper = WebHelper.getInstance();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		// A HEAD reply has no body, and length -1 tells HttpServer so. Other methods get a fixed
		// Content-Length.
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	private static List<NameValuePair> pairs(String name, String value) {
		return Collections.<NameValuePair>singletonList(new BasicNameValuePair(name, value));
	}

	/** Runs the main looper until the pool thread's result has been delivered. */
	private static void waitFor(BooleanSupplier delivered) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about 5 s in all. Each round idles the main looper so that
		// posted results get delivered, and the final assert fails if none arrived.
		for (int i = 0; i < 100 && !delivered.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(delivered.getAsBoolean());
	}

	@Test
	public void eachRequestKindReachesServer() throws Exception {
		StringResult res = new StringResult();
		mWebHelper.stringFromUrlGet(res, url("/echo"));
		assertEquals(200, res.ErrorCode);
		assertEquals("GET::null:null", res.Content);

		mWebHelper.stringFromUrlPost(res, url("/echo"), "hello");
		assertEquals("POST:hello:null:null", res.Content);
		// Pairs are form-encoded: the space in "1 2" becomes "+", giving a=1+2.
		mWebHelper.stringFromUrlPost(res, url("/echo"), pairs("a", "1 2"));
		assertEquals("POST:a=1+2:null:null", res.Content);
		// Here the pairs travel as request headers, so the body is empty and X-Pair shows v.
		mWebHelper.stringFromUrlPostHeader(res, url("/echo"), pairs("X-Pair", "v"));
		assertEquals("POST::v:null", res.Content);

		MultipartEntity multipart = new MultipartEntity();
		multipart.addPart("field", new StringBody("part-value"));
		// The multipart boundary is random, so only the part's name and value are checked.
		mWebHelper.stringFromUrlPost(res, url("/echo"), multipart);
		assertTrue(res.Content.contains("name=\"field\""));
		assertTrue(res.Content.contains("part-value"));

		mWebHelper.stringFromUrlPut(res, url("/echo"), pairs("a", "1"));
		assertEquals("PUT:a=1:null:null", res.Content);
		mWebHelper.stringFromUrlDelete(res, url("/echo"));
		assertEquals("DELETE::null:null", res.Content);
		assertEquals("text/html", mWebHelper.getMimeType(url("/html")));
	}

	@Test
	public void cookiesAreKeptSentAndCleared() throws Exception {
		StringResult res = new StringResult();
		mWebHelper.setConnectionTimeout(5);
		mWebHelper.stringFromUrlGet(res, url("/cookie"));
		// The Set-Cookie header from /cookie ends up in WebHelper's cookie store.
		assertEquals("session", mWebHelper.getCookies().get(0).getName());

		mWebHelper.stringFromUrlGet(res, url("/echo"));
		// The stored cookie is sent back on the next request to the same host.
		assertEquals("GET::null:session=abc", res.Content);

		mWebHelper.clearCookies();
		assertTrue(mWebHelper.getCookies().isEmpty());
		mWebHelper.stringFromUrlGet(res, url("/echo"));
		assertEquals("GET::null:null", res.Content);
	}

	@Test
	public void backgroundLoadsDeliverErrorCodesOnMainLooper() throws Exception {
		final Object[] delivered = new Object[1];
		final boolean[] onMain = new boolean[1];
		StringResultProcessor processor = new StringResultProcessor() {
			public void ProcessResult(StringResult result) {
				onMain[0] = Looper.myLooper() == Looper.getMainLooper();
				delivered[0] = result;
			}
		};

		// Binding and then closing a server socket gives a loopback port that most likely has no
		// listener, so the connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		mWebHelper.loadInBackground("http://127.0.0.1:" + closed.getLocalPort() + "/", processor);
		waitFor(() -> delivered[0] != null);
		// The failure arrives as ErrorCode 33 in the result rather than as an exception, and the
		// processor runs on the main looper.
		assertEquals(33, ((StringResult) delivered[0]).ErrorCode);
		assertTrue(onMain[0]);

		TextView textView = new TextView(RuntimeEnvironment.getApplication());
		// A TextView target gets the HTML rendered: the tags are gone, "bold" remains, and the
		// text is Spanned.
		mWebHelper.loadInBackground(url("/html"), textView);
		waitFor(() -> textView.getText().length() > 0);
		assertEquals("bold", textView.getText().toString());
		assertTrue(textView.getText() instanceof Spanned);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network reported, the load ends with ErrorCode 32 instead of the echo
		// reply.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Cleared so that waitFor waits for this new result, not the earlier one.
		delivered[0] = null;
		mWebHelper.loadInBackground(url("/echo"), pairs("a", "1"), processor);
		waitFor(() -> delivered[0] != null);
		assertEquals(32, ((StringResult) delivered[0]).ErrorCode);
	}

	@Test
	public void imagesAreScaledCachedAndSaved() throws Exception {
		// Asked for at least 30×30, the 100×80 image comes back halved to 50×40. Halving again
		// would give 25×20, which is below the 30 asked for.
		Bitmap scaled = mWebHelper.getBitmapFromUrl(url("/image.png"), 30, 30);
		assertEquals(50, scaled.getWidth());
		assertEquals(40, scaled.getHeight());

		// The second fetch is served by MemResponseCache, the process default.
		assertTrue(ResponseCache.getDefault() instanceof MemResponseCache);
		Bitmap full = mWebHelper.getBitmapFromUrl(url("/image.png"));
		assertEquals(100, full.getWidth());
		assertEquals(1, mImageRequests.get());

		File file = File.createTempFile("saved", ".png");
		assertTrue(mWebHelper.saveFileLocally(url("/image.png"), file.getPath()));
		assertArrayEquals(mImage, Files.readAllBytes(file.toPath()));

		// The stream is closed once decoded: no descriptor of this process still points at the file.
		assertEquals(100, mWebHelper.getBitmapFromUrl(file.toURI().toString()).getWidth());
		// Each entry under /proc/self/fd links to a file this process holds open, so none may
		// resolve to the saved file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				assertNotEquals(file.getCanonicalFile().toPath(), Files.readSymbolicLink(fd.toPath()));
			} catch (IOException e) {
				// Closed while listed.
			}
		}
	}

	@Test
	public void localIpAddressIsAnAddressOfThisMachine() throws Exception {
		String ip = mWebHelper.getLocalIpAddress();
		// null is accepted when no address is found. Otherwise the address must belong to one of
		// this machine's interfaces.
		assertTrue(ip == null || NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) != null);
	}

	@Test
	public void fileCacheReturnsWhatWasPutAndPurges() throws Exception {
		File dir = Files.createTempDirectory("cache").toFile();
		SimpleFileResponseCache cache = new SimpleFileResponseCache(dir);
		URI uri = new URI("http://localhost/img/a.png");
		// A 3-byte body put under /img/a.png is read back unchanged, makes the directory 3 bytes
		// in total, and is stored under the URI's path.
		OutputStream body = cache.put(uri, uri.toURL().openConnection()).getBody();
		body.write("abc".getBytes());
		body.close();
		InputStream in = cache.get(uri, "GET", null).getBody();
		assertEquals("abc", IOUtils.toString(in, "UTF-8"));
		in.close();
		assertEquals(3, cache.getCacheDirSize());
		assertTrue(cache.getFileFromCache("/img/a.png").exists());

		// 200 more entries, each closed with no bytes written, still make one file apiece, 201 in
		// all. purge then finds more than 200 and deletes down to 100.
		for (int i = 0; i < 200; i++) {
			URL url = new URL("http://localhost/img/" + i);
			cache.put(url.toURI(), url.openConnection()).getBody().close();
		}
		assertEquals(201, dir.listFiles().length);
		cache.purge();
		assertEquals(100, dir.listFiles().length);
	}

	@Test
	public void errorIdsAreRegistered() {
		// add maps an error id to a string resource, and an id never added returns null.
		ErrorID.getInstance().add(ErrorID.IOException, R.string.app_name);
		assertEquals(Integer.valueOf(R.string.app_name), ErrorID.getInstance().get(ErrorID.IOException));
		assertNull(ErrorID.getInstance().get(12345));
	}
}
