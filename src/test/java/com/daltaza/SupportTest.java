/*
 * Checks the app's non-screen helpers under Robolectric, with a local HTTP server bound to
 * AppTestCase's proxy port. Each test gets its own server: startProxy binds it before the test and
 * stopProxy closes it after, so no two tests share a listener on that port. The handler counts PNG
 * fetches in imageRequests and records every other request in lastRequest, and the HTTP and
 * image-cache tests read these back to check what actually reached the network.
 */
package com.daltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.daltaza.pojo.entity.ChatPojo;
import com.daltaza.pojo.entity.InvitePojo;
import com.daltaza.pojo.entity.NotePojo;
import com.daltaza.test.TestPX2DP;
import com.daltaza.test.TestPxDpSp;
import com.daltaza.util.DensityUtil;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.MoneyLeveUtil;
import com.daltaza.util.PhoneNumUtil;
import com.daltaza.util.TimeTrans;
import com.daltaza.util.image.AsyncImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the non-screen classes carry: masking, formats, salary levels, JSON, HTTP, images, density. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
	/**
	 * Bound to the port AppTestCase names, so requests the app routes through its proxy setting
	 * arrive here; lastRequest then holds the full absolute URI the client asked for.
	 */
	private HttpServer proxy;
	/**
	 * Counts only paths ending in .png; the cache test expects exactly 1 after two loads of the
	 * same URL.
	 */
	private final AtomicInteger imageRequests = new AtomicInteger();
	/**
	 * Holds method, URI, Content-Type and the UTF-8 body joined by single spaces, so tests can
	 * check a prefix with startsWith and single fields with contains.
	 */
	private String lastRequest;

	/** A local server on the proxy port that echoes form posts and serves one PNG. */
	@Before
	public void startProxy() throws Exception {
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", AppTestCase.PORT), 0);
		proxy.createContext("/", exchange -> {
			byte[] body;
			// A .png path gets a freshly encoded 4×4 image, and is neither recorded nor answered
			// with JSON; every other path is recorded and answered with a code of "0".
			if (exchange.getRequestURI().getPath().endsWith(".png")) {
				imageRequests.incrementAndGet();
				Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
				body = png.toByteArray();
			} else {
				lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
						+ exchange.getRequestHeaders().getFirst("Content-Type") + " "
						+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				body = "{\"code\":\"0\"}".getBytes(StandardCharsets.UTF_8);
			}
			// The exact body length is sent before the body is written, so the client reads a
			// fixed-length response.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		proxy.start();
	}

	@After
	public void stopProxy() {
		// stop(0) closes without waiting, so the next test can bind the same port straight away.
		proxy.stop(0);
	}

	@Test
	public void phoneNumbersAreMaskedInTheMiddle() {
		// An 11-digit number keeps its first 3 and last 4 digits around four asterisks; a 5-digit
		// input comes back unchanged.
		assertEquals("138****5678", PhoneNumUtil.phoneNumHidden("13812345678").toString());
		assertEquals("12345", PhoneNumUtil.phoneNumHidden("12345").toString());
	}

	@Test
	public void chatTimesAreFormatted() throws Exception {
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 14:07:09");
		assertEquals("2024-03-05 14:07:09", TimeTrans.format(date));
	}

	@Test
	public void salaryLevelsMapBothWays() {
		// Level 0 and its label map both ways, level 5 maps to 4000-4999 and back, and a label
		// outside the table gives null rather than a level.
		assertEquals("不限", MoneyLeveUtil.getMoneyWithLevel(0));
		assertEquals("0", MoneyLeveUtil.getMoneyLevel("不限"));
		assertEquals("4000-4999", MoneyLeveUtil.getMoneyWithLevel(5));
		assertEquals("5", MoneyLeveUtil.getMoneyLevel("4000-4999"));
		assertNull(MoneyLeveUtil.getMoneyLevel("很多"));
	}

	@Test
	public void jsonReadsEpochMillisAndDateFormats() {
		// Three field shapes: a numeric epoch into a Date, the same number as a string into a
		// String field kept verbatim, and a yyyy-MM-dd string into a Date.
		ChatPojo chat = JsonUtil.fromJson("{\"time\":1700000000000}", ChatPojo.class);
		assertEquals(1700000000000L, chat.getTime().getTime());
		NotePojo note = JsonUtil.fromJson("{\"createTime\":\"1700000000000\"}", NotePojo.class);
		assertEquals("1700000000000", note.getCreateTime());
		InvitePojo invite = JsonUtil.fromJson("{\"inviteTime\":\"2024-03-05\"}", InvitePojo.class);
		// Compared through Calendar in the default zone rather than by epoch value, so the check
		// holds whatever the zone's offset; serialising must give back the same yyyy-MM-dd text.
		Calendar c = Calendar.getInstance();
		c.setTime(invite.getInviteTime());
		assertEquals(2024, c.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
		assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
		assertTrue(JSON.toJSONString(invite).contains("\"2024-03-05\""));
	}

	@Test
	public void httpUtilPostsAFormThroughTheProxySetting() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("username", "13800000000");
		form.put("content", "你好 & 再见");
		// A null value must be dropped from the body entirely, checked below by the key's absence.
		form.put("skipped", null);
		String answer = EntityUtils.toString(HttpUtil.postRequest("http://203.0.113.10/recruitService/login", form,
				RuntimeEnvironment.getApplication()).getEntity());
		assertEquals("{\"code\":\"0\"}", answer);
		assertTrue(lastRequest, lastRequest.startsWith("POST http://203.0.113.10/recruitService/login application/x-www-form-urlencoded"));
		// The Chinese text and the ampersand must arrive UTF-8 percent-encoded with spaces as plus
		// signs, which is form encoding.
		assertTrue(lastRequest, lastRequest.contains("content=%E4%BD%A0%E5%A5%BD+%26+%E5%86%8D%E8%A7%81"));
		assertTrue(lastRequest, lastRequest.contains("username=13800000000"));
		assertTrue(lastRequest, !lastRequest.contains("skipped"));
		// The GET sends no form, so only its method and URI are checked.
		EntityUtils.toString(HttpUtil.getRequest("http://203.0.113.10/recruitService/version/new").getEntity());
		assertTrue(lastRequest, lastRequest.startsWith("GET http://203.0.113.10/recruitService/version/new"));
	}

	@Test
	public void imageLoaderServesTheSecondRequestFromItsCache() throws Exception {
		String url = "http://203.0.113.10/recruitService/upload/cache-test.png";
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		final Bitmap[] delivered = new Bitmap[1];
		// Nothing is cached yet, so the first load returns null and hands the bitmap to the
		// callback later.
		assertNull(new AsyncImageLoader(RuntimeEnvironment.getApplication()).loadImage(view, url,
				(imageView, bitmap) -> delivered[0] = bitmap));
		// The main looper is idled in 20 ms steps for up to 10 seconds until the callback has
		// stored the downloaded bitmap.
		long end = System.currentTimeMillis() + 10000;
		while (delivered[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull(delivered[0]);
		// A second, new loader returns the very same Bitmap at once, so the cache outlives one
		// loader instance; its callback throws if it is ever called.
		Bitmap cached = new AsyncImageLoader(RuntimeEnvironment.getApplication()).loadImage(view, url,
				(imageView, bitmap) -> { throw new AssertionError("downloaded again"); });
		assertSame(delivered[0], cached);
		assertEquals(1, imageRequests.get());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void densityConversionsRunWithTheContextHandedIn() {
		TestPX2DP px2dp = new TestPX2DP();
		px2dp.setContext(RuntimeEnvironment.getApplication());
		px2dp.testPx2Dp();
		TestPxDpSp pxDpSp = new TestPxDpSp();
		pxDpSp.setContext(RuntimeEnvironment.getApplication());
		pxDpSp.testPx2Sp();
		pxDpSp.testPx2Dp();
		// xhdpi has density 2, so 100 px is 50 dp; 55 px at the default font scale is 27.5 sp,
		// which the helper gives as 28.
		assertEquals(50, DensityUtil.px2dip(px2dp.getContext(), 100));
		assertEquals(28, DensityUtil.px2sp(px2dp.getContext(), 55));
	}
}
