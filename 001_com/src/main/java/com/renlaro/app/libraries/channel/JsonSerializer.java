/*
 * Turns JsonBean objects into org.json values by reflection. beanToJson walks a bean's fields, and
 * beanToJson, mapToJson and collectionToJson call one another for each value that is itself a
 * bean, a Collection or a Map, so nested structures become nested JSON objects and arrays; every
 * other value is put as is. Null values are left out at every level, and a failure on one field,
 * entry or element is logged and skipped while the rest are still written.
 */
package com.renlaro.app.libraries.channel;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON字符串序列化
 */
@SuppressWarnings({"rawtypes", "unused"})
public class JsonSerializer {

    private static final String CLASS_NAME = JsonSerializer.class.getName();

    public static String toJson(JsonBean bean) {
        if (bean != null) {
            JSONObject json = JsonSerializer.beanToJson(bean);
            if (json != null) {
                return json.toString();
            }
        }
        // A null bean gives the empty object text {}.
        return new JSONObject().toString();
    }

    public static JSONObject beanToJson(JsonBean ray) {
        JSONObject json = new JSONObject();
        Class<? extends JsonBean> rayClass = ray.getClass();
        // getDeclaredFields returns only fields declared by the bean's own class, not inherited
        // ones, and nothing filters on modifiers, so static fields declared on a bean are written
        // too.
        Field[] fields = rayClass.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Field field = fields[i];
                // Lets private fields be read; an IllegalAccessException is still caught below,
                // and only that field is skipped.
                field.setAccessible(true);

                String propertyName = field.getName();
                String mapName = propertyName;

                // Without the annotation the Java field name is the key, e.g. a field count is
                // written as "count".
                if (field.isAnnotationPresent(JsonField.class)) {
                    Annotation annotation = field.getAnnotation(JsonField.class);
                    if (annotation != null) {
                        JsonField hMap = (JsonField) annotation;
                        mapName = hMap.value();
                    }
                }
                Object propertyValue = field.get(ray);
                // Null fields are omitted rather than written as JSON null, so RequestJson's unset
                // encrypt and sign never appear.
                if (propertyValue != null) {
                    if (propertyValue instanceof JsonBean) { // 自定义Bean
                        // There is no cycle check: a bean that reaches itself through its fields
                        // recurses until the stack overflows, which is not caught here.
                        JSONObject beanJson = JsonSerializer.beanToJson((JsonBean) propertyValue);
                        if (beanJson != null) {
                            json.put(mapName, beanJson);
                        }
                    } else if (propertyValue instanceof Collection) { // List或者Set
                        JSONArray beanArray = JsonSerializer.collectionToJson((Collection) propertyValue);
                        if (beanArray != null) {
                            json.put(mapName, beanArray);
                        }
                    } else if (propertyValue instanceof Map) { // Map hash作为json处理
                        JSONObject beanMap = JsonSerializer.mapToJson((Map) propertyValue);
                        if (beanMap != null) {
                            json.put(mapName, beanMap);
                        }
                    } else { // 普通String，int等,boolean,short，byte,char
                        // org.json rejects NaN and infinite doubles with JSONException, so such a
                        // field is logged and dropped.
                        json.put(mapName, propertyValue);
                    }
                }
            } catch (IllegalAccessException e) {
                HttpDnsLogger.error(CLASS_NAME, e, "field is not accessble.");
            } catch (IllegalArgumentException e) {
                HttpDnsLogger.error(CLASS_NAME, e, "field is can not put to jsonobject.");
            } catch (JSONException e) {
                HttpDnsLogger.error(CLASS_NAME, e, "field is can not put to jsonobject.");
            }
        }
        return json;
    }

    // 将Map转JSONObject
    @SuppressWarnings({})
    public static JSONObject mapToJson(Map map) {
        JSONObject json = new JSONObject();
        if (map != null && map.size() > 0) {
            Iterator iter = map.keySet().iterator();
            while (iter.hasNext()) {
                try {
                    Object key = iter.next();
                    if (key == null) {
                        continue;
                    }
                    // Keys become strings via toString, e.g. Integer 1 becomes "1"; two keys with
                    // the same text keep the value of whichever is visited last.
                    String mapKey = key.toString();
                    Object mapValue = map.get(key);
                    // Null keys (above) and null values are skipped, so {a=null} becomes {}.
                    if (mapValue == null) {
                        continue;
                    }

                    if (mapValue instanceof JsonBean) { // 自定义Bean
                        JSONObject beanJson = JsonSerializer.beanToJson((JsonBean) mapValue);
                        if (beanJson != null) {
                            json.put(mapKey, beanJson);
                        }
                    } else if (mapValue instanceof Collection) { // List或者Set
                        JSONArray beanArray = JsonSerializer.collectionToJson((Collection) mapValue);
                        if (beanArray != null) {
                            json.put(mapKey, beanArray);
                        }
                    } else if (mapValue instanceof Map) { // Map hash作为json处理
                        JSONObject beanMap = JsonSerializer.mapToJson((Map) mapValue);
                        if (beanMap != null) {
                            json.put(mapKey, beanMap);
                        }
                    } else { // 普通String，int等,boolean,short，byte,char
                        json.put(mapKey, mapValue);
                    }
                } catch (JSONException e) {
                    // The catch is inside the loop, so one bad entry is logged and the rest of the
                    // map is still written.
                    HttpDnsLogger.error(CLASS_NAME, e, "Fail at getJSONObjectFor %s.", map);
                }
            }
        }
        return json;
    }

    // 将List数据转JSONArray
    public static JSONArray collectionToJson(Collection collection) {
        JSONArray beanArray = new JSONArray();
        // A null or empty collection gives an empty array.
        if (collection != null && collection.size() > 0) {
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                try {
                    Object object = iterator.next();
                    // Null elements are dropped, so later elements move up: [x, null, y] becomes
                    // ["x","y"].
                    if (object == null) {
                        continue;
                    }
                    if (object instanceof JsonBean) { // 自定义Bean
                        JSONObject beanItemObj = JsonSerializer.beanToJson((JsonBean) object);
                        if (beanItemObj != null) {
                            beanArray.put(beanItemObj);
                        }
                    } else if (object instanceof Collection) { // List或者Set
                        JSONArray beanItemArray = JsonSerializer.collectionToJson((Collection) object);
                        if (beanItemArray != null) {
                            beanArray.put(beanItemArray);
                        }
                    } else if (object instanceof Map) { // Map hash作为json处理
                        JSONObject beanItemMap = JsonSerializer.mapToJson((Map) object);
                        if (beanItemMap != null) {
                            beanArray.put(beanItemMap);
                        }
                    } else { // 普通String，int等,boolean,short，byte,char
                        beanArray.put(object);
                    }
                } catch (Exception e) {
                    // Catches any Exception per element, wider than the JSONException caught in
                    // mapToJson.
                    HttpDnsLogger.error(CLASS_NAME, e, "Fail at getJSONArrayFor %s.", collection);
                }
            }
        }
        return beanArray;
    }
}
