/*
 * Builds GET and POST requests with Apache HttpClient and sends them through one shared client.
 * GET helpers append URL-encoded parameters to the query string. POST helpers send a multipart
 * body when any file is given and a URL-encoded form otherwise. Every URL-building helper adds a
 * usertoken query parameter from AppContext, except executeGet with addToken false. execute logs
 * the URL, sends the request and saves the first Set-Cookie value into AppContext while no cookie
 * is stored yet.
 */
package com.belvirix.frwe.utils.net;

import android.text.TextUtils;

import com.belvirix.frwe.AppContext;
import com.belvirix.frwe.utils.Encoder;
import com.belvirix.frwe.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class NetUtils {

    private static String userAgent = "android";

    /**
     * One instance, with user agent "android", serves every request made through execute.
     */
    private static DefaultAndroidHttpClient httpClient = DefaultAndroidHttpClient.newInstance(userAgent);

    public static HttpResponse executeGet(String url) throws Exception {
        return executeGet(url, null);
    }

    public static HttpResponse executeGet(String url, Map<String, String> params) throws Exception {
        if (params != null) {
            StringBuilder paramsData = new StringBuilder();

            if (url.lastIndexOf("?") > 0) {
                paramsData.append("&");
            } else {
                paramsData.append("?");
            }
            // Each value is URL-encoded, so "&", "=" and "#" in it stay data; Encoder.encode is
            // applied to the whole URL afterwards. An empty map leaves only the separator, which
            // deleteCharAt then removes.
            for (String key : params.keySet()) {
                // Keys are appended as given; only values go through URLEncoder.
                paramsData.append(key);
                paramsData.append("=");
                paramsData.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                paramsData.append("&");
            }
            // Drops the trailing "&" left by the last pair.
            paramsData.deleteCharAt(paramsData.length() - 1);
            url += paramsData.toString();
        }
        // The token is added after the parameters even when params is null, picking "&" or "?" the
        // same way.
        if (url.lastIndexOf("?") > 0) {
            url += "&usertoken=" + AppContext.getInstance().getToken();
        } else {
            url += "?usertoken=" + AppContext.getInstance().getToken();
        }

        HttpGet httpGet = new HttpGet(Encoder.encode(url));

        return execute(httpGet);
    }

    /**
     * Builds the URL the same way as executeGet(url, params); the only difference is that addToken
     * false sends the URL without usertoken.
     */
    public static HttpResponse executeGet(String url, Map<String, String> params, boolean addToken)
            throws Exception {
        if (params != null) {
            StringBuilder paramsData = new StringBuilder();

            if (url.lastIndexOf("?") > 0) {
                paramsData.append("&");
            } else {
                paramsData.append("?");
            }
            for (String key : params.keySet()) {
                paramsData.append(key);
                paramsData.append("=");
                paramsData.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                paramsData.append("&");
            }
            paramsData.deleteCharAt(paramsData.length() - 1);
            url = url + paramsData.toString();
        }
        if (addToken) {
            if (url.lastIndexOf("?") > 0) {
                url = url + "&usertoken=" + AppContext.getInstance().getToken();
            } else {
                url = url + "?usertoken=" + AppContext.getInstance().getToken();
            }
        }

        HttpGet httpGet = new HttpGet(Encoder.encode(url));

        return execute(httpGet);
    }

    public static HttpResponse executePost(String url, Map<String, String> params) throws Exception {

        return executePost(url, params, null);
    }

    /**
     * A null fd leaves the list empty, so executePost sends a URL-encoded form instead of
     * multipart.
     */
    public static HttpResponse executePost(String url, Map<String, String> params, FileDesc fd)
            throws Exception {
        List<FileDesc> files = new ArrayList<FileDesc>();
        if (fd != null) {
            files.add(fd);
        }
        return executePost(url, params, files, null);
    }

    /**
     * Sends several files in one multipart request without progress reporting.
     */
    public static HttpResponse executePostList(String url, Map<String, String> params,
            List<FileDesc> files) throws Exception {
        return executePost(url, params, files, null);
    }

    public static HttpResponse executePost(String url, Map<String, String> params, FileDesc fd,
            FileProgressListener listener) throws Exception {
        List<FileDesc> files = new ArrayList<FileDesc>();
        files.add(fd);
        return executePost(url, params, files, listener);
    }

    /**
     * Picks the body by files. Any file makes a multipart body in which each file part is followed
     * by its own pairs, and all params come last as text parts. With no files, params become an
     * application/x-www-form-urlencoded form. With neither files nor params no entity is set and
     * the POST goes out with an empty body.
     */
    public static HttpResponse executePost(String url, Map<String, String> params,
            List<FileDesc> files, FileProgressListener listener) throws Exception {
        L.i("post method params ---> " + params);
        MultipartEntity multiPart = null;
        /** 仅针对application/x-www-form-urlencoded类型发送数据 */
        UrlEncodedFormEntity urlFormEntity = null;

        try {
            if (files != null && files.size() > 0) {
                multiPart = new MultipartEntity();
                for (FileDesc fd : files) {
                    // All files share one listener; AndroidFileBody passes each FileDesc along so
                    // FileProgressListener can tell when the upload moves to the next file.
                    multiPart.addPart(fd.fileParam, new AndroidFileBody(fd, listener));
                    for (NameValuePair pair : fd.pairs) {
                        multiPart.addPart(pair.getName(), new StringBody(pair.getValue(),
                                Charset.forName(HTTP.UTF_8)));
                    }
                }
            }
            if (params != null) {
                if (multiPart == null) {
                    List<NameValuePair> paramsData = new ArrayList<NameValuePair>();
                    for (String key : params.keySet()) {
                        paramsData.add(new BasicNameValuePair(key, params.get(key)));
                    }
                    // Names and values in the form body are encoded as UTF-8.
                    urlFormEntity = new UrlEncodedFormEntity(paramsData, HTTP.UTF_8);
                } else {
                    for (String key : params.keySet()) {
                        multiPart.addPart(key, new StringBody(params.get(key), Charset
                                .forName(HTTP.UTF_8)));
                    }
                }

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The token goes in the query string, not the body, and this URL is not passed through
        // Encoder.encode as the GET URLs are.
        if (url.lastIndexOf("?") > 0) {
            url += "&usertoken=" + AppContext.getInstance().getToken();
        } else {
            url += "?usertoken=" + AppContext.getInstance().getToken();
        }

        HttpPost httpPost = new HttpPost(url);

        if (multiPart != null) {
            httpPost.setEntity(multiPart);
        } else if (urlFormEntity != null) {
            httpPost.setEntity(urlFormEntity);
        }
        return execute(httpPost);
    }

    /**
     * Sends any prepared request on the shared client; no token is added here, so callers that
     * want one must put it in the URL first.
     */
    public static HttpResponse execute(HttpRequestBase request) throws Exception {
        // the user token is masked so it does not end up in the log
        L.v("request URL =" + request.getURI().toString().replaceAll("usertoken=[^&]*", "usertoken=***"));
        HttpResponse httpResponse = httpClient.execute(request);
        // Example: with no cookie stored and headers "Set-Cookie: a=1" then "Set-Cookie: b=2",
        // only "a=1" is saved; once a cookie is stored, later responses never replace it.
        for (Header h : httpResponse.getAllHeaders()) {
            if (TextUtils.isEmpty(AppContext.getInstance().getCookie())) {
                if ("Set-Cookie".equals(h.getName())) {
                    // Saves the whole header value, attributes included, as the AppContext cookie.
                    AppContext.getInstance().setCookie(h.getValue());
                    break;
                }
            }
        }
        return httpResponse;
    }

    /**
     * Follows the same body rules as executePost, but each value array yields one field per
     * element under the same name, in array order. For example, {id: ["1","2"]} becomes id=1&id=2
     * in the form, or two id text parts in multipart.
     */
    public static HttpResponse executePostMultiValue(String url, Map<String, String[]> params,
            List<FileDesc> files, FileProgressListener listener) throws Exception {
        L.i("post method params ---> " + params);
        MultipartEntity multiPart = null;
        /** 仅针对application/x-www-form-urlencoded类型发送数据 */
        UrlEncodedFormEntity urlFormEntity = null;

        try {
            if (files != null && files.size() > 0) {
                multiPart = new MultipartEntity();
                for (FileDesc fd : files) {
                    multiPart.addPart(fd.fileParam, new AndroidFileBody(fd, listener));
                    for (NameValuePair pair : fd.pairs) {
                        multiPart.addPart(pair.getName(), new StringBody(pair.getValue(),
                                Charset.forName(HTTP.UTF_8)));
                    }
                }
            }
            if (params != null) {
                if (multiPart == null) {
                    List<NameValuePair> paramsData = new ArrayList<NameValuePair>();
                    for (String key : params.keySet()) {
                        for (int i = 0; i < params.get(key).length; i++) {
                            paramsData.add(new BasicNameValuePair(key, params.get(key)[i]));
                        }

                    }
                    urlFormEntity = new UrlEncodedFormEntity(paramsData, HTTP.UTF_8);
                } else {
                    for (String key : params.keySet()) {
                        for (int i = 0; i < params.get(key).length; i++) {
                            multiPart.addPart(key, new StringBody(params.get(key)[i],
                                    Charset.forName(HTTP.UTF_8)));
                        }
                    }
                }

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (url.lastIndexOf("?") > 0) {
            url += "&usertoken=" + AppContext.getInstance().getToken();
        } else {
            url += "?usertoken=" + AppContext.getInstance().getToken();
        }

        HttpPost httpPost = new HttpPost(url);

        if (multiPart != null) {
            httpPost.setEntity(multiPart);
        } else if (urlFormEntity != null) {
            httpPost.setEntity(urlFormEntity);
        }
        return execute(httpPost);
    }

}
