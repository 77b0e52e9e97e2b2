/*
 * Performs blocking HTTP work. makeServiceCall sends a GET or POST through the Apache client and
 * returns the body as a UTF-8 string, downloadBitmap decodes an image from a URL, and isOnline
 * checks connectivity. Nothing here switches threads, so callers must run the network methods off
 * the main thread, where Android throws NetworkOnMainThreadException.
 */
package com.elletor.donottouch.more_apps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Network {

    /**
     * Values for the method argument of makeServiceCall.
     */
    public final static int GET = 1;
    public final static int POST = 2;

    public String makeServiceCall(String url, int method) {
        // Same as the three-argument call with no parameters, so the URL is sent unchanged.
        return this.makeServiceCall(url, method, null);
    }

    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        // Null unless this call reads an answer.
        String response = null;
        // Encoding, protocol and I/O failures are caught below and only printed, so for them the
        // method returns null instead of throwing.
        try {
            // http client
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpEntity httpEntity = null;
            HttpResponse httpResponse = null;

            // Checking http request method type
            if (method == POST) {
                HttpPost httpPost = new HttpPost(url);
                // adding post params
                if (params != null) {
                    // Params go in the request body as application/x-www-form-urlencoded, not in
                    // the URL.
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                }
                httpResponse = httpClient.execute(httpPost);
            } else if (method == GET) {
                // appending params to url
                if (params != null) {
                    // Form-encodes the pairs and appends them after '?', so q=a b and n=1 become
                    // q=a+b&n=1.
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    url += "?" + paramString;
                }
                HttpGet httpGet = new HttpGet(url);
                httpResponse = httpClient.execute(httpGet);
            }

            httpEntity = httpResponse.getEntity();
            response = EntityUtils.toString(httpEntity, "utf-8");
            httpClient.getConnectionManager().shutdown();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * A helper method to download a bitmap for an image url.
     * @param url URL for the image that we need to download.
     * @return Bitmap image as a result of downloading request.
     * @throws IOException
     */
    public Bitmap downloadBitmap(String url) throws IOException {
        // try-with-resources closes the stream even if decoding throws. decodeStream gives null
        // when the bytes are not an image, and connection errors propagate as IOException.
        try (InputStream in = new URL(url).openConnection().getInputStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline, and a network that is still connecting counts as
        // online.
        if(cm.getActiveNetworkInfo() == null) {
            return false;
        }
        return cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

}
