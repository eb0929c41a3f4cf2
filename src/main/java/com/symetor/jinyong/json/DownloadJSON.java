/*
 * Fetches a URL with an Apache HttpClient GET and reads the response body into a string.
 * getJSONData returns an empty string when there is no entity or a ClientProtocolException occurs.
 * It rethrows other IOExceptions and shuts the client's connection manager down in every case.
 * convertStreamToString decodes UTF-8 line by line and then closes the stream.
 */
package com.symetor.jinyong.json;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadJSON {

    /**
     * 使用httpget 来下载json
     *
     * @param path 请求地址
     * @return 返回json字符串
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static String getJSONData(String path) throws ClientProtocolException, IOException {
        String result = "";
        Log.d("get_json_dl", path);
        final HttpGet getRequest = new HttpGet(path);
        HttpClient client = new DefaultHttpClient();

        try {
            HttpResponse getResponse = client.execute(getRequest); // 执行请求.
            HttpEntity entity = getResponse.getEntity(); // 获得响应内容.

            if (entity != null) // 如果请求成功, 将响应内容转为字符串
                result = convertStreamToString(entity.getContent());

        } catch (ClientProtocolException e) {
            // Protocol errors are only printed, so the caller receives the empty result instead of
            // an exception.
            e.printStackTrace();
        } catch (IOException e) {
            // Rethrowing still runs the finally block, so the connections are shut down before the
            // caller sees the error.
            throw e;
        } finally {
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * 将 输入流 转换成 String
     */
    public static String convertStreamToString(InputStream is) {

        BufferedReader reader = null;

        try {
            // The second argument is a buffer of 512 * 1024 characters.
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 512 * 1024);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing "\n", so a non-empty body always ends with a newline,
                // and "\r\n" endings come back as "\n".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e("debug_pmt", "DataProvier convertStreamToString " + e.getLocalizedMessage(), e);
        } finally {
            try {
                // The stream is closed even when reading failed. In that case the text read so far
                // is still returned.
                is.close();
                is = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
