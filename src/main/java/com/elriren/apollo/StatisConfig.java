/*
 * Turns the key=value lines of the StatisBaseConfig.ini asset into a JSON object string. read
 * loads the whole asset as text, or returns null on any exception. GetBaseConfig parses that text,
 * fills both BaseConfig and a JSONObject, and keeps the JSON text in strJsonCfg. When the asset
 * cannot be read, it returns strJsonCfg unchanged, which is null before any successful call.
 */
package com.elriren.apollo;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisConfig extends Activity {
    final String FILE_NAME = "StatisBaseConfig.ini";
    private String read(Context context) {
        try {
            InputStream inputStream = context.getResources().getAssets().open(FILE_NAME);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            int len = 0;
            // InputStream.read returns -1 at end of stream, so the loop stops there.
            while ( (len = inputStream.read(buffer))>0) {
                sb.write(buffer, 0, len);
            }
            inputStream.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    HashMap<String, String> BaseConfig = new HashMap<String, String>();
    String strJsonCfg = null;

    public String GetBaseConfig(Context context) {

        String strconfig = read(context);

        if(null != strconfig)
        {
            strconfig.replace("\r\n", "");
            if(strconfig.contains("\r\n"))
            {
                strconfig = strconfig.replace("\r\n","\n");
            }
            strconfig = strconfig.replace(" ","");
            String strConfigArr[] = strconfig.split("\n");
            JSONObject jsonObject = new JSONObject();
            for(int i=0;i<strConfigArr.length;i++) {
                // Spaces were removed above, so "a = b=c" gives key "a" and value "b" and drops
                // anything after a second '='. "a=" splits into one part and is skipped.
                String kuv[] = strConfigArr[i].split("=");
                if (kuv.length < 2) {
                    continue;
                }
                BaseConfig.put(kuv[0], kuv[1]);
                try {
                    jsonObject.put(kuv[0],kuv[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            strJsonCfg = new String(jsonObject.toString());
        }

        return strJsonCfg;
    }
}
