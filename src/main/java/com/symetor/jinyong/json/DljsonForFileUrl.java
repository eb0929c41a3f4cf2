/*
 * Downloads JSON from a URL and acts only when its result_code is "0" and its magazine text begins
 * with the issuess key and has isFolder "true". In that case it passes the same URL, with a target
 * path in the dpa.jinyongsc data folder named by the upper-case MD5 of pucode, to
 * Save.saveHtmlToText. JSON and network errors are printed and swallowed.
 */
package com.symetor.jinyong.json;

import com.symetor.jinyong.other.Encrypt;
import com.symetor.jinyong.other.Save;
import com.symetor.jinyong.other.Values;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DljsonForFileUrl {

    public static void shareJSON(String file_path) {


        String jsonstr = "";
        JSONObject jObject = null;
        JSONObject jObject2 = null;
        String message = "";
        String result_code = "";


        try {


            jsonstr = DownloadJSON.getJSONData(file_path);

            // 将 json String 转换成为 json对象
            try {
                jObject = new JSONObject(jsonstr); // 返回的最外层的数据

                message = jObject.getString("message");
                result_code = jObject.getString("result_code");
                // The 403, 404, 500 and 400 branches are empty, so these codes and any other code
                // except "0" do nothing.
                if (result_code.equals("403")) {
                } else if (result_code.equals("404")) {
                } else if (result_code.equals("500")) {
                } else if (result_code.equals("400")) {
                } else if (result_code.equals("0")) {
                    String magazine = jObject.getString("magazine");
                    jObject2 = new JSONObject(magazine);
                    // The raw magazine text must begin exactly with {"issuess": and no leading
                    // whitespace, or nothing is saved.
                    if (jObject.getString("magazine").startsWith("{\"issuess\":")) {
                        if (jObject2.getString("isFolder").equals("true")) {
                            String acode = jObject2.getString("pucode");
                            // The upper-cased MD5 becomes the file name, so the same pucode always
                            // maps to the same cached file.
                            String mycode1 = Encrypt.getMD5(acode).toUpperCase(); // MD5文件名
                            Save.saveHtmlToText(file_path, Values.DATA_PATH + "dpa.jinyongsc" + "/" + mycode1);
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
