/*
 * Sends form POSTs and GETs through one static HttpClient with a pooled connection manager. Both
 * go through execute, which buffers the response body. Non-200 responses are returned, not thrown.
 * Callers handle ClientProtocolException and IOException, and SearchEditText maps them to
 * different toasts.
 */
package com.daltaza.util;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtil {

	//系统代理设置(http.proxyHost/http.proxyPort)决定请求发往何处;只注册http,android自带的旧ssl类会让默认连接管理器失败
	//服务器关闭的空闲连接在复用前检查,否则POST会得到NoHttpResponseException
	private static final HttpClient client = HttpClientBuilder.create().useSystemProperties()
			.setConnectionManager(connectionManager()).build();

	private static PoolingHttpClientConnectionManager connectionManager() {
		// Since only "http" has a socket factory, an https address fails with an exception from
		// execute.
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		// An idle time of 1 ms means almost every reused pooled connection is checked before it is
		// used.
		manager.setValidateAfterInactivity(1);
		return manager;
	}

	//POST表单请求(UTF-8),值为null的参数不发送
	public static HttpResponse postRequest(String url, Map<String, String> params, Context context)
			throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// params must not be null. A null value, such as a missing "type" extra from pageParams,
		// leaves its key out of the form.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		// Names and values are URL-encoded as UTF-8 in the request body.
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return execute(post);
	}

	public static HttpResponse getRequest(String url) throws ClientProtocolException, IOException {
		return execute(new HttpGet(url));
	}

	//响应体读入内存,连接立即归还,调用方之后仍可读取
	private static HttpResponse execute(HttpUriRequest request) throws ClientProtocolException, IOException {
		// The pooling manager allows this shared client to be called from several worker threads
		// at once.
		HttpResponse response = client.execute(request);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			// The whole body is read here, so an error while reading surfaces from this call, and
			// the caller can read the body more than once.
			response.setEntity(new BufferedHttpEntity(entity));
		}
		return response;
	}
}
