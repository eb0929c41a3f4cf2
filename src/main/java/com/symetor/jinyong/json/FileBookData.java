/*
 * Reads a cached JSON file from the dpa.jinyongsc data folder and fills the shared book arrays in
 * Values with 26 entries. Indices 0 to 12 come from objects id01 to id13 under "v1", and indices
 * 13 to 25 come from id01 to id13 under "v2". Each entry supplies id, file, patch, password,
 * price_usd and price_rmb strings, and book_data_v records which group each index came from. Once
 * every array is filled, the list and grid layers of IndexActivity are rebuilt from JsonDatas. A
 * JSONException stops the fill part-way and skips the refresh.
 */
package com.symetor.jinyong.json;

import android.os.Handler;

import com.symetor.jinyong.IndexActivity;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Values;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FileBookData {

    /**
     * Handler() binds to the looper of the thread that first loads this class.
     */
    static Handler handler = new Handler();

    /**
     * file_code is a bare file name inside dpa.jinyongsc under Values.DATA_PATH. JSONData passes
     * the fixed name it has just written.
     */
    public static void shareJSON(String file_code) {

        // The whole file is read as one string. If that text does not parse as a JSON object, the
        // constructor below throws before anything in Values is replaced.
        String jsonstr = Load.readTextFromFile(Values.DATA_PATH + "dpa.jinyongsc" + "/" + file_code);

        JSONObject jObject = null; // json对象
        JSONObject jsondata = null; // json对象

        // Both "v1" and "v2" must hold JSON objects. getJSONObject throws JSONException if either
        // key is missing or holds another type, and that happens before Values.map or any array is
        // replaced.
        try {
            // 将 json String 转换成为 json对象
            jObject = new JSONObject(jsonstr); // 返回的最外层的数据
            // 取出jsondata
            jsondata=jObject.getJSONObject("v1");
            JSONObject jsondata2=jObject.getJSONObject("v2");

            // Values.map is replaced by a new empty map, and this method puts no entries into it.
            Values.map = new HashMap<>();

            // All eight arrays are replaced at length 26 before any book field is read. If a later
            // lookup throws, the new arrays keep null in every slot not yet reached, and the old
            // arrays are already gone.
            Values.book_data_v=new String[26];
            Values.book_id=new String[26];
            Values.book_file=new String[26];
            Values.book_path=new String[26];
            // book_img is allocated here but not filled by this method, so all of its elements
            // stay null.
            Values.book_img=new String[26];
            Values.book_password=new String[26];
            Values.book_price_usd=new String[26];
            Values.book_price_rmb=new String[26];

            // book_data_v marks each index's source group: 0 to 12 are "v1" and 13 to 25 are "v2".
            // Every field below uses the same split.
            Values.book_data_v[0]="v1";
            Values.book_data_v[1]="v1";
            Values.book_data_v[2]="v1";
            Values.book_data_v[3]="v1";
            Values.book_data_v[4]="v1";
            Values.book_data_v[5]="v1";
            Values.book_data_v[6]="v1";
            Values.book_data_v[7]="v1";
            Values.book_data_v[8]="v1";
            Values.book_data_v[9]="v1";
            Values.book_data_v[10]="v1";
            Values.book_data_v[11]="v1";
            Values.book_data_v[12]="v1";
            // Index 13 is the first v2 entry. The v2 key number is index minus 12, so index 20
            // reads v2's id08.
            Values.book_data_v[13]="v2";
            Values.book_data_v[14]="v2";
            Values.book_data_v[15]="v2";
            Values.book_data_v[16]="v2";
            Values.book_data_v[17]="v2";
            Values.book_data_v[18]="v2";
            Values.book_data_v[19]="v2";
            Values.book_data_v[20]="v2";
            Values.book_data_v[21]="v2";
            Values.book_data_v[22]="v2";
            Values.book_data_v[23]="v2";
            Values.book_data_v[24]="v2";
            Values.book_data_v[25]="v2";


            // For indices 0 to 12, the key is v1's id plus index + 1 written as two digits, so
            // index 9 reads id10. getString turns a numeric id into its text.
            Values.book_id[0]=jsondata.getJSONObject("id01").getString("id");
            Values.book_id[1]=jsondata.getJSONObject("id02").getString("id");
            Values.book_id[2]=jsondata.getJSONObject("id03").getString("id");
            Values.book_id[3]=jsondata.getJSONObject("id04").getString("id");
            Values.book_id[4]=jsondata.getJSONObject("id05").getString("id");
            Values.book_id[5]=jsondata.getJSONObject("id06").getString("id");
            Values.book_id[6]=jsondata.getJSONObject("id07").getString("id");
            Values.book_id[7]=jsondata.getJSONObject("id08").getString("id");
            Values.book_id[8]=jsondata.getJSONObject("id09").getString("id");
            Values.book_id[9]=jsondata.getJSONObject("id10").getString("id");
            Values.book_id[10]=jsondata.getJSONObject("id11").getString("id");
            Values.book_id[11]=jsondata.getJSONObject("id12").getString("id");
            Values.book_id[12]=jsondata.getJSONObject("id13").getString("id");
            // Indices 13 to 25 read v2's id01 to id13, so both groups must contain all thirteen
            // keys. A missing key throws and leaves the remaining slots null.
            Values.book_id[13]=jsondata2.getJSONObject("id01").getString("id");
            Values.book_id[14]=jsondata2.getJSONObject("id02").getString("id");
            Values.book_id[15]=jsondata2.getJSONObject("id03").getString("id");
            Values.book_id[16]=jsondata2.getJSONObject("id04").getString("id");
            Values.book_id[17]=jsondata2.getJSONObject("id05").getString("id");
            Values.book_id[18]=jsondata2.getJSONObject("id06").getString("id");
            Values.book_id[19]=jsondata2.getJSONObject("id07").getString("id");
            Values.book_id[20]=jsondata2.getJSONObject("id08").getString("id");
            Values.book_id[21]=jsondata2.getJSONObject("id09").getString("id");
            Values.book_id[22]=jsondata2.getJSONObject("id10").getString("id");
            Values.book_id[23]=jsondata2.getJSONObject("id11").getString("id");
            Values.book_id[24]=jsondata2.getJSONObject("id12").getString("id");
            // Index 25 is the last slot, so any keys beyond id13 in either group are never read.
            Values.book_id[25]=jsondata2.getJSONObject("id13").getString("id");

            // Fields are filled one field at a time across all 26 books, not one book at a time.
            // An error at v2's id05 "file" (index 17) leaves every id set but only files 0 to 16
            // set.
            Values.book_file[0]=jsondata.getJSONObject("id01").getString("file");
            Values.book_file[1]=jsondata.getJSONObject("id02").getString("file");
            Values.book_file[2]=jsondata.getJSONObject("id03").getString("file");
            Values.book_file[3]=jsondata.getJSONObject("id04").getString("file");
            Values.book_file[4]=jsondata.getJSONObject("id05").getString("file");
            Values.book_file[5]=jsondata.getJSONObject("id06").getString("file");
            Values.book_file[6]=jsondata.getJSONObject("id07").getString("file");
            Values.book_file[7]=jsondata.getJSONObject("id08").getString("file");
            Values.book_file[8]=jsondata.getJSONObject("id09").getString("file");
            Values.book_file[9]=jsondata.getJSONObject("id10").getString("file");
            Values.book_file[10]=jsondata.getJSONObject("id11").getString("file");
            Values.book_file[11]=jsondata.getJSONObject("id12").getString("file");
            Values.book_file[12]=jsondata.getJSONObject("id13").getString("file");
            // The v2 offset here matches the ids: index 13 + k reads v2's id number k + 1.
            Values.book_file[13]=jsondata2.getJSONObject("id01").getString("file");
            Values.book_file[14]=jsondata2.getJSONObject("id02").getString("file");
            Values.book_file[15]=jsondata2.getJSONObject("id03").getString("file");
            Values.book_file[16]=jsondata2.getJSONObject("id04").getString("file");
            Values.book_file[17]=jsondata2.getJSONObject("id05").getString("file");
            Values.book_file[18]=jsondata2.getJSONObject("id06").getString("file");
            Values.book_file[19]=jsondata2.getJSONObject("id07").getString("file");
            Values.book_file[20]=jsondata2.getJSONObject("id08").getString("file");
            Values.book_file[21]=jsondata2.getJSONObject("id09").getString("file");
            Values.book_file[22]=jsondata2.getJSONObject("id10").getString("file");
            Values.book_file[23]=jsondata2.getJSONObject("id11").getString("file");
            Values.book_file[24]=jsondata2.getJSONObject("id12").getString("file");
            Values.book_file[25]=jsondata2.getJSONObject("id13").getString("file");

            // book_path is read from the JSON key "patch", in both groups.
            Values.book_path[0]=jsondata.getJSONObject("id01").getString("patch");
            Values.book_path[1]=jsondata.getJSONObject("id02").getString("patch");
            Values.book_path[2]=jsondata.getJSONObject("id03").getString("patch");
            Values.book_path[3]=jsondata.getJSONObject("id04").getString("patch");
            Values.book_path[4]=jsondata.getJSONObject("id05").getString("patch");
            Values.book_path[5]=jsondata.getJSONObject("id06").getString("patch");
            Values.book_path[6]=jsondata.getJSONObject("id07").getString("patch");
            Values.book_path[7]=jsondata.getJSONObject("id08").getString("patch");
            Values.book_path[8]=jsondata.getJSONObject("id09").getString("patch");
            Values.book_path[9]=jsondata.getJSONObject("id10").getString("patch");
            Values.book_path[10]=jsondata.getJSONObject("id11").getString("patch");
            Values.book_path[11]=jsondata.getJSONObject("id12").getString("patch");
            Values.book_path[12]=jsondata.getJSONObject("id13").getString("patch");
            Values.book_path[13]=jsondata2.getJSONObject("id01").getString("patch");
            Values.book_path[14]=jsondata2.getJSONObject("id02").getString("patch");
            Values.book_path[15]=jsondata2.getJSONObject("id03").getString("patch");
            Values.book_path[16]=jsondata2.getJSONObject("id04").getString("patch");
            Values.book_path[17]=jsondata2.getJSONObject("id05").getString("patch");
            Values.book_path[18]=jsondata2.getJSONObject("id06").getString("patch");
            Values.book_path[19]=jsondata2.getJSONObject("id07").getString("patch");
            Values.book_path[20]=jsondata2.getJSONObject("id08").getString("patch");
            Values.book_path[21]=jsondata2.getJSONObject("id09").getString("patch");
            Values.book_path[22]=jsondata2.getJSONObject("id10").getString("patch");
            Values.book_path[23]=jsondata2.getJSONObject("id11").getString("patch");
            Values.book_path[24]=jsondata2.getJSONObject("id12").getString("patch");
            Values.book_path[25]=jsondata2.getJSONObject("id13").getString("patch");

            // Password strings are stored per index, exactly as read.
            Values.book_password[0]=jsondata.getJSONObject("id01").getString("password");
            Values.book_password[1]=jsondata.getJSONObject("id02").getString("password");
            Values.book_password[2]=jsondata.getJSONObject("id03").getString("password");
            Values.book_password[3]=jsondata.getJSONObject("id04").getString("password");
            Values.book_password[4]=jsondata.getJSONObject("id05").getString("password");
            Values.book_password[5]=jsondata.getJSONObject("id06").getString("password");
            Values.book_password[6]=jsondata.getJSONObject("id07").getString("password");
            Values.book_password[7]=jsondata.getJSONObject("id08").getString("password");
            Values.book_password[8]=jsondata.getJSONObject("id09").getString("password");
            Values.book_password[9]=jsondata.getJSONObject("id10").getString("password");
            Values.book_password[10]=jsondata.getJSONObject("id11").getString("password");
            Values.book_password[11]=jsondata.getJSONObject("id12").getString("password");
            Values.book_password[12]=jsondata.getJSONObject("id13").getString("password");
            Values.book_password[13]=jsondata2.getJSONObject("id01").getString("password");
            Values.book_password[14]=jsondata2.getJSONObject("id02").getString("password");
            Values.book_password[15]=jsondata2.getJSONObject("id03").getString("password");
            Values.book_password[16]=jsondata2.getJSONObject("id04").getString("password");
            Values.book_password[17]=jsondata2.getJSONObject("id05").getString("password");
            Values.book_password[18]=jsondata2.getJSONObject("id06").getString("password");
            Values.book_password[19]=jsondata2.getJSONObject("id07").getString("password");
            Values.book_password[20]=jsondata2.getJSONObject("id08").getString("password");
            Values.book_password[21]=jsondata2.getJSONObject("id09").getString("password");
            Values.book_password[22]=jsondata2.getJSONObject("id10").getString("password");
            Values.book_password[23]=jsondata2.getJSONObject("id11").getString("password");
            Values.book_password[24]=jsondata2.getJSONObject("id12").getString("password");
            Values.book_password[25]=jsondata2.getJSONObject("id13").getString("password");

            // Prices stay strings exactly as the file gives them. No number parsing or rounding
            // happens here, so "9.90" stays "9.90".
            Values.book_price_usd[0]=jsondata.getJSONObject("id01").getString("price_usd");
            Values.book_price_usd[1]=jsondata.getJSONObject("id02").getString("price_usd");
            Values.book_price_usd[2]=jsondata.getJSONObject("id03").getString("price_usd");
            Values.book_price_usd[3]=jsondata.getJSONObject("id04").getString("price_usd");
            Values.book_price_usd[4]=jsondata.getJSONObject("id05").getString("price_usd");
            Values.book_price_usd[5]=jsondata.getJSONObject("id06").getString("price_usd");
            Values.book_price_usd[6]=jsondata.getJSONObject("id07").getString("price_usd");
            Values.book_price_usd[7]=jsondata.getJSONObject("id08").getString("price_usd");
            Values.book_price_usd[8]=jsondata.getJSONObject("id09").getString("price_usd");
            Values.book_price_usd[9]=jsondata.getJSONObject("id10").getString("price_usd");
            Values.book_price_usd[10]=jsondata.getJSONObject("id11").getString("price_usd");
            Values.book_price_usd[11]=jsondata.getJSONObject("id12").getString("price_usd");
            Values.book_price_usd[12]=jsondata.getJSONObject("id13").getString("price_usd");
            Values.book_price_usd[13]=jsondata2.getJSONObject("id01").getString("price_usd");
            Values.book_price_usd[14]=jsondata2.getJSONObject("id02").getString("price_usd");
            Values.book_price_usd[15]=jsondata2.getJSONObject("id03").getString("price_usd");
            Values.book_price_usd[16]=jsondata2.getJSONObject("id04").getString("price_usd");
            Values.book_price_usd[17]=jsondata2.getJSONObject("id05").getString("price_usd");
            Values.book_price_usd[18]=jsondata2.getJSONObject("id06").getString("price_usd");
            Values.book_price_usd[19]=jsondata2.getJSONObject("id07").getString("price_usd");
            Values.book_price_usd[20]=jsondata2.getJSONObject("id08").getString("price_usd");
            Values.book_price_usd[21]=jsondata2.getJSONObject("id09").getString("price_usd");
            Values.book_price_usd[22]=jsondata2.getJSONObject("id10").getString("price_usd");
            Values.book_price_usd[23]=jsondata2.getJSONObject("id11").getString("price_usd");
            Values.book_price_usd[24]=jsondata2.getJSONObject("id12").getString("price_usd");
            Values.book_price_usd[25]=jsondata2.getJSONObject("id13").getString("price_usd");


            // RMB prices follow the same index layout and are also kept as unparsed strings.
            Values.book_price_rmb[0]=jsondata.getJSONObject("id01").getString("price_rmb");
            Values.book_price_rmb[1]=jsondata.getJSONObject("id02").getString("price_rmb");
            Values.book_price_rmb[2]=jsondata.getJSONObject("id03").getString("price_rmb");
            Values.book_price_rmb[3]=jsondata.getJSONObject("id04").getString("price_rmb");
            Values.book_price_rmb[4]=jsondata.getJSONObject("id05").getString("price_rmb");
            Values.book_price_rmb[5]=jsondata.getJSONObject("id06").getString("price_rmb");
            Values.book_price_rmb[6]=jsondata.getJSONObject("id07").getString("price_rmb");
            Values.book_price_rmb[7]=jsondata.getJSONObject("id08").getString("price_rmb");
            Values.book_price_rmb[8]=jsondata.getJSONObject("id09").getString("price_rmb");
            Values.book_price_rmb[9]=jsondata.getJSONObject("id10").getString("price_rmb");
            Values.book_price_rmb[10]=jsondata.getJSONObject("id11").getString("price_rmb");
            Values.book_price_rmb[11]=jsondata.getJSONObject("id12").getString("price_rmb");
            Values.book_price_rmb[12]=jsondata.getJSONObject("id13").getString("price_rmb");
            Values.book_price_rmb[13]=jsondata2.getJSONObject("id01").getString("price_rmb");
            Values.book_price_rmb[14]=jsondata2.getJSONObject("id02").getString("price_rmb");
            Values.book_price_rmb[15]=jsondata2.getJSONObject("id03").getString("price_rmb");
            Values.book_price_rmb[16]=jsondata2.getJSONObject("id04").getString("price_rmb");
            Values.book_price_rmb[17]=jsondata2.getJSONObject("id05").getString("price_rmb");
            Values.book_price_rmb[18]=jsondata2.getJSONObject("id06").getString("price_rmb");
            Values.book_price_rmb[19]=jsondata2.getJSONObject("id07").getString("price_rmb");
            Values.book_price_rmb[20]=jsondata2.getJSONObject("id08").getString("price_rmb");
            Values.book_price_rmb[21]=jsondata2.getJSONObject("id09").getString("price_rmb");
            Values.book_price_rmb[22]=jsondata2.getJSONObject("id10").getString("price_rmb");
            Values.book_price_rmb[23]=jsondata2.getJSONObject("id11").getString("price_rmb");
            Values.book_price_rmb[24]=jsondata2.getJSONObject("id12").getString("price_rmb");
            Values.book_price_rmb[25]=jsondata2.getJSONObject("id13").getString("price_rmb");


            // This refresh is the last step inside the try, so it runs only after all six fields
            // are filled for all 26 books. Each layer gets its own new ArrayList, built from a
            // separate call to JsonDatas.getJinYungData. IndexActivity.isNewVersion is passed
            // through unchanged. JSONData runs this method through its Handler, not on its worker
            // thread.
            IndexActivity.bookListLayer.refreshLayer(new ArrayList<>(JsonDatas.getJinYungData(Values.context.getApplicationContext())), IndexActivity.isNewVersion);
            // The grid layer is refreshed the same way from a second, separate list.
            IndexActivity.bookGridLayer.refreshLayer(new ArrayList<>(JsonDatas.getJinYungData(Values.context.getApplicationContext())), IndexActivity.isNewVersion);

        } catch (JSONException e) {
            // The exception is only printed. The caller gets no signal, and the layers keep
            // showing their previous contents.
            e.printStackTrace();
        }

    }

}
