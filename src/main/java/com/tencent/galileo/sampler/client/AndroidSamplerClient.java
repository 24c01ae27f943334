/*
 * Asks a remote service whether this app, identified by its target and resource attributes, is
 * dyed. getDyeResult puts every resource attribute into a SamplerReq as a string pair and
 * serializes it with Gson. It tries to POST the request encrypted with a DEK; if getting the DEK
 * or encrypting throws, it POSTs the plain JSON with no extra headers. The reply is parsed into
 * SamplerRsp, and only a true is_dyed counts. All instances share one lazily built HttpClient.
 */
package com.tencent.galileo.sampler.client;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.tencent.galileo.encrypt.AES;
import com.tencent.galileo.encrypt.DEKManager;
import com.tencent.galileo.encrypt.GalileoBase62;
import com.tencent.galileo.encrypt.KMSClient;
import com.tencent.galileo.encrypt.model.DEK;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.sdk.resources.Resource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidSamplerClient {

    /**
     * 获取染料结果API, 提供给整个采样器使用的API。
     */
    private static String DYE_SAMPLER_URL = "https://telemetry-collector.example/sampler/judge";

    private static HttpClient httpClient;

    private final KMSClient kmsClient = KMSClient.getInstance();

    private final String target;

    private final Resource resource;


    /**
     * Gson writes the fields of each pair as "key" and "value".
     */
    public class AttributesKV {

        private String key;

        private String value;

        public AttributesKV(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public class SamplerReq {

        private String target;

        private List<AttributesKV> attributes;

        public SamplerReq(String target, List<AttributesKV> attributes) {
            this.target = target;
            this.attributes = attributes;
        }

        public List<AttributesKV> getAttributes() {
            return attributes;
        }

        public String getTarget() {
            return target;
        }

        public void setAttributes(List<AttributesKV> attributes) {
            this.attributes = attributes;
        }


        public void setTarget(String target) {
            this.target = target;
        }

        /**
         * Uses a default Gson, so fields keep their Java names:
         * {"target":...,"attributes":[{"key":...,"value":...}]}.
         */
        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

    }

    public class SamplerRsp {

        /**
         * The annotation takes precedence over the naming strategy in getDyeResult, and both map
         * this field to is_dyed.
         */
        @SerializedName("is_dyed")
        private boolean isDyed;

        public boolean isDyed() {
            return isDyed;
        }

        public void setDyed(boolean dyed) {
            isDyed = dyed;
        }
    }

    /**
     * Inserts an underscore before each upper-case letter that follows another character, then
     * lowercases, so "isDyed" becomes "is_dyed". Matches do not overlap, so "ABC" becomes "a_bc".
     */
    private static String convertCamelToSnake(String camel) {
        String regex = "(.)(\\p{Upper})";
        String repl = "$1_$2";
        return camel.replaceAll(regex, repl).toLowerCase();
    }

    public static AndroidSamplerClient createInstance(String target, Resource resource) {
        return new AndroidSamplerClient(target, resource);
    }

    private AndroidSamplerClient(String target, Resource resource) {
        this.target = target;
        this.resource = resource;
    }

    private static HttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (AndroidSamplerClient.class) {
                if (httpClient == null) {
                    httpClient = new HttpClient();
                }
            }
        }
        return httpClient;
    }

    public Boolean getDyeResult() {
        List<AttributesKV> attributeList = new ArrayList<>();
        // Values go through String.valueOf, so a long 3 becomes "3" and a list value becomes its
        // toString form.
        resource.getAttributes().forEach((key, value) -> {
            attributeList.add(new AttributesKV(key.getKey(), String.valueOf(value)));
        });
        SamplerReq req = new SamplerReq(this.target, attributeList);
        String reqJson = req.toJson();
        String rspJson = null;
        try {
            // 获取DEK
            DEK dek = DEKManager.getDEK();
            // If both sources give null, dek.getPlaintext() throws below; that lands in the catch
            // and sends the request unencrypted.
            if (dek == null) {
                dek = kmsClient.getDEK();
            }
            // 使用DEK加密reqJson
            String encryptJson = AES.encrypt(GalileoBase62.encode(reqJson), dek.getPlaintext());
            // 设置http header header处包含DEK密钥
            Map<String, String> headers = new HashMap<>();
            headers.put("Encrypted", "galileo-" + dek.getCiphertext());
            // doPostRequest catches its own errors and returns whatever it read, often an empty
            // string, so HTTP failures never reach the catch; only DEK or encryption failures
            // trigger the plain retry.
            rspJson = getHttpClient().doPostRequest(DYE_SAMPLER_URL, encryptJson, headers);
        } catch (Exception e) {
            // 如果发生异常，兜底为未加密模式
            rspJson = getHttpClient().doPostRequest(DYE_SAMPLER_URL, reqJson, new HashMap<>());
        }

        FieldNamingStrategy ns = new FieldNamingStrategy() {
            @Override
            public String translateName(Field f) {
                return convertCamelToSnake(f.getName());
            }
        };
        // A new Gson is built on every call; the strategy applies only to fields without
        // @SerializedName.
        Gson gson = new GsonBuilder()
                .setFieldNamingStrategy(ns)
                .create();
        SamplerRsp rsp;
        try {
            // Malformed text raises JsonSyntaxException, which is a JsonParseException and is
            // caught here.
            rsp = gson.fromJson(rspJson, SamplerRsp.class);
        } catch (JsonParseException e) {
            rsp = null;
        }
        // An empty or failed reply parses to null and counts as not dyed.
        return rsp != null && rsp.isDyed();
    }
}
