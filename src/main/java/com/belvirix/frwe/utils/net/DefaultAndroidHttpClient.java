/*
 * Wraps one DefaultHttpClient, set up once in newInstance and then used through execute.
 * newInstance fixes HTTP/1.1, UTF-8, the user agent, 30-second timeouts and a thread-safe pool of
 * at most ten connections for http and https. execute reads the proxy system properties on every
 * call and attaches any proxy to the request before handing it on.
 */
package com.belvirix.frwe.utils.net;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * HTTP 客户端，基于 Apache httpclient 的 DefaultHttpClient：线程安全的连接池，设置了 User-Agent，
 * 像 DefaultHttpClient 一样保存并回送 cookie。系统属性 http.proxyHost / http.proxyPort 设置时，请求经该代理发出。
 */
public class DefaultAndroidHttpClient {

    /**
     * Thirty seconds, used for connecting, for socket reads and for waiting on a pooled
     * connection.
     */
    private static final int TIMEOUT = 30 * 1000;

    private final DefaultHttpClient delegate;

    private DefaultAndroidHttpClient(ClientConnectionManager manager, HttpParams params) {
        delegate = new DefaultHttpClient(manager, params);
    }

    public static DefaultAndroidHttpClient newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUserAgent(params, userAgent);
        // Stale checking tests a pooled connection before it is reused, so a socket the server has
        // closed is not handed out.
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // This timeout limits how long execute waits for a free connection when all ten pooled
        // connections are busy.
        ConnManagerParams.setTimeout(params, TIMEOUT);
        ConnManagerParams.setMaxTotalConnections(params, 10);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // These are the default ports for the two schemes; a URL with any other scheme cannot be
        // routed by this client.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultAndroidHttpClient(manager, params);
    }

    /**
     * 执行请求。代理按执行时的系统属性设置在请求自身的参数上，所以属性改变后的请求也会跟着改变。
     * 响应内容须读完或关闭，连接才会回到连接池。
     */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpHost proxy = getProxy();
        if (proxy != null) {
            // A proxy set on the request's own params takes precedence over the client defaults.
            // When no host is set, nothing is added.
            request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        return delegate.execute(request);
    }

    /**
     * The proxy named by http.proxyHost / http.proxyPort (port 80 when only the host is set), or
     * null when no host is set.
     */
    private static HttpHost getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.length() == 0) {
            return null;
        }
        int port = 80;
        String portText = System.getProperty("http.proxyPort");
        if (portText != null && portText.length() > 0) {
            // A host with an empty port gives port 80, while a non-numeric port throws
            // NumberFormatException out of execute.
            port = Integer.parseInt(portText.trim());
        }
        return new HttpHost(host, port);
    }
}
