/*
 * Fills a new object of a given class from a JSON string by reflection, matching each declared
 * field to the JSON key of the same name. Fields of type String, Boolean, Integer, Long or Double
 * are read directly; any other field is taken from the first element of a JSON array and parsed
 * into dataClass. JsonParser itself is the outer shape, with stateCode, stateDesc and a datas
 * field of type JsonBase, and SoftList is one such inner record.
 */
package com.TD.Model;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public String stateCode;
    public String stateDesc;
    /**
     * Not one of the five direct types, so parse fills it from the first element of the datas
     * array.
     */
    public JsonBase datas;

    /**
     * Requires a no-argument constructor on type and a JSON key for every declared field, else the
     * getter throws. For parse(json, JsonParser.class, SoftList.class), stateCode and stateDesc
     * are read as strings and datas comes from datas[0], re-serialised and parsed as a SoftList
     * with a null dataClass.
     */
    public static <T> T parse(String json, Class<T> type, Class dataClass) throws JSONException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        JSONObject jo = new JSONObject(json);
        Class<?> clazz = Class.forName(type.getName());
        T obj = (T) clazz.newInstance();
        Field[] fileds = clazz.getDeclaredFields();
        for (Field field : fileds) {
            field.setAccessible(true);
            switch (field.getType().getName()) {
                case "java.lang.String":
                    field.set(obj, jo.getString(field.getName()));
                    break;
                case "java.lang.Boolean":
                    field.set(obj, jo.getBoolean(field.getName()));
                    break;
                case "java.lang.Integer":
                    field.set(obj, jo.getInt(field.getName()));
                    break;
                case "java.lang.Long":
                    field.set(obj, jo.getLong(field.getName()));
                    break;
                case "java.lang.Double":
                    field.set(obj, jo.getDouble(field.getName()));
                    break;
                default:
                    // nested objects are read from the first element of a JSON array
                    JSONArray ja=jo.getJSONArray(field.getName());
                    // Because the nested call passes null, the nested class may hold only the five
                    // direct types; an empty array throws JSONException.
                    field.set(obj,parse(ja.get(0).toString(), dataClass, null));
                    break;
            }
        }
        return obj;
    }

    static public abstract class JsonBase {

    }

    /**
     * Every field is a String or Boolean, so it can be filled by the nested parse that has no
     * dataClass.
     */
    static public class SoftList extends JsonBase {
        public String cname;
        public String MainPath;
        public String tname;
        public String SoftwareUploadid;
        public String LanguageCode;
        public String ename;
        public String txtPathB;
        public String txtPathA;
        public String Region;
        public Boolean download;
        public String SoftwareCode;
        public String SerialNumber;
        public String size;
        public String Version;
        public String FullPathFileName;
        public String congName;

        @Override
        public String toString() {
            return "SoftList{" +
                    "cname='" + cname + '\'' +
                    ", MainPath='" + MainPath + '\'' +
                    ", tname='" + tname + '\'' +
                    ", SoftwareUploadid='" + SoftwareUploadid + '\'' +
                    ", LanguageCode='" + LanguageCode + '\'' +
                    ", ename='" + ename + '\'' +
                    ", download=" + download +
                    ", SoftwareCode='" + SoftwareCode + '\'' +
                    ", SerialNumber='" + SerialNumber + '\'' +
                    ", size='" + size + '\'' +
                    ", Version='" + Version + '\'' +
                    ", txtPathB='" + txtPathB + '\'' +
                    ", txtPathA='" + txtPathA + '\'' +
                    ", Region='" + Region + '\'' +
                    ", FullPathFileName='" + FullPathFileName + '\'' +
                    ", congName='" + congName + '\'' +
                    '}';
        }

    }

    @Override
    public String toString() {
        return "JsonParser{" +
                "stateCode='" + stateCode + '\'' +
                ", stateDesc='" + stateDesc + '\'' +
                ", datas=" + datas +
                '}';
    }
}
