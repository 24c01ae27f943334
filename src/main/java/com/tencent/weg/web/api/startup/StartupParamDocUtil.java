/*
 * Turns the StartupParamDoc annotations on builder fields into parameter listings by reflection.
 * getCurrentPageDoc reads one builder instance's current values into StartupParamInfo entries.
 * startupParamsToJSONArray turns those entries into [name, desc, value] rows, and
 * startupParamsToJson turns them into a name-to-value object. getStartupParamsDoc instead
 * describes fields statically from the annotations of four builder classes, adding default values
 * and a scene tag, and needs no instance.
 */
package com.tencent.weg.web.api.startup;

import android.text.TextUtils;

import com.tencent.weg.web.api.util.JSUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartupParamDocUtil {
    /**
     * Sees only fields declared directly on fromClass, not inherited ones, so callers merge the
     * superclass list themselves; object has to be an instance of fromClass, or field.get throws
     * and that field is skipped.
     */
    public static List<StartupParamInfo> getCurrentPageDoc(Class<?> fromClass, Object object) {

        List<StartupParamInfo> list = new ArrayList<>();

        Field[] declaredFields = fromClass.getDeclaredFields();
        for(Field field : declaredFields){

            StartupParamDoc docAnnotation = field.getAnnotation(StartupParamDoc.class);
            if(docAnnotation == null){
                continue;
            }

            try {
                // Needed because the builder fields are private.
                field.setAccessible(true);

                StartupParamInfo startupParamInfo = new StartupParamInfo();
                startupParamInfo.setName(field.getName());
                Object fieldValue = field.get(object);
                // An object array prints as its elements with backslashes removed; a primitive
                // array fails the Object[] cast, which the catch below turns into a skipped field.
                if (fieldValue != null && fieldValue.getClass().isArray()) { // 判断fieldValue是否为数组类型
                    String arrayString = Arrays.toString((Object[]) fieldValue).replace("\\","");
                    startupParamInfo.setValue(arrayString);
                } else {
                    // A null field becomes the text "null" here.
                    startupParamInfo.setValue(String.valueOf(field.get(object)));
                }
                // The JVM type name, e.g. int or java.lang.String.
                startupParamInfo.setType(field.getType().getName());
                startupParamInfo.setDesc(docAnnotation.desc());

                list.add(startupParamInfo);
            } catch (Throwable ignored) {

            }
        }

        return list;
    }

    /**
     * Scene is a tag copied into each entry. Entries are appended in call order, so
     * PageStartupParams fields come before FloatStartupParams fields even though their scene
     * numbers are 3 and 2.
     */
    public static JSONArray getStartupParamsDoc() {
        JSONArray jsonArray = new JSONArray();
        parseStartParams(InitParams.Builder.class, jsonArray, 0);
        parseStartParams(AbsStartupParams.AbsBuilder.class, jsonArray, 1);
        parseStartParams(PageStartupParams.Builder.class, jsonArray, 3);
        parseStartParams(FloatStartupParams.Builder.class, jsonArray, 2);
        return jsonArray;
    }

    private static void parseStartParams(Class<?> fromClass, JSONArray jsonArray, int scene) {
        Field[] declaredFields = fromClass.getDeclaredFields();
        // The try wraps the whole loop, so a JSONException stops the listing of the rest of this
        // class's fields while entries already added stay in the array.
        try {
            for (Field field : declaredFields) {

                StartupParamDoc docAnnotation = field.getAnnotation(StartupParamDoc.class);
                if (docAnnotation == null) {
                    continue;
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", field.getName());
                jsonObject.put("desc", docAnnotation.desc());
                jsonObject.put("defaultValue", docAnnotation.defaultValue());
                jsonObject.put("androidOnly", docAnnotation.isAndroidOnly());
                jsonObject.put("type", JSUtil.mapToJsType(field.getType()));
                jsonObject.put("scene", scene);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException ignored) {

        }
    }

    /**
     * Each row holds name, desc and value at indexes 0, 1 and 2; startupParamsToJson reads indexes
     * 0 and 2.
     */
    public static JSONArray startupParamsToJSONArray(List<StartupParamInfo> startupParamInfoList) {
        JSONArray jsonArray = new JSONArray();
        for (StartupParamInfo startupParamInfo : startupParamInfoList) {

            JSONArray paramRowArray = new JSONArray();
            paramRowArray.put(startupParamInfo.getName());
            paramRowArray.put(startupParamInfo.getDesc());
            paramRowArray.put(startupParamInfo.getValue());

            jsonArray.put(paramRowArray);
        }
        return jsonArray;
    }

    public static JSONObject startupParamsToJson(List<StartupParamInfo> startupParamInfoList) {
        JSONArray jsonArray = startupParamsToJSONArray(startupParamInfoList);
        JSONObject paramObject = new JSONObject();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray paramRowArray = jsonArray.optJSONArray(i);
            if (paramRowArray != null && paramRowArray.length() == 3) {
                String name = paramRowArray.optString(0);
                String value = paramRowArray.optString(2);
                // Skips rows whose name or value is empty. A null field value was already turned
                // into the text "null", so it is kept, and a repeated name overwrites the earlier
                // value.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                    continue;
                }
                try {
                    paramObject.put(name, value);
                } catch (JSONException ignored) {

                }
            }
        }
        return paramObject;
    }
}
