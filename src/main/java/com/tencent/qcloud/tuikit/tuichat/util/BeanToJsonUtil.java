/*
 * Serializes a Java object into a JSON string by reflecting over the fields declared on its class,
 * taking them in ascending character-code order of their names. toJson resets the shared static
 * flag and then hands the object to beanToJson. beanToJson writes strings through stringToJson,
 * numbers and booleans as their text, lists and arrays through listToJson, and any other non-null
 * value by calling itself again. Nested calls rely on the caller having already written the
 * opening "{" or "[", and the caller overwrites the last character of what they return to close
 * the value. Both public methods are static synchronized, so only one serialization runs at a
 * time.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Module:   BeanToJsonUtil
 * <p>
 * Function: 实体类转json字符串
 */
public class BeanToJsonUtil {
    /**
     * Shared static flag across all calls, guarded by the class lock, so only the
     * outermost beanToJson of a call sees true and writes the opening brace.
     */
    private static boolean isBoolean = true;
    @SuppressWarnings("unchecked")
    public static synchronized <T> String toJson(T obj) {
        // A null object yields "{}" here, because beanToJson would throw on obj.getClass().
        if (obj == null) {
            return "{}";
        }
        // The previous run left the flag false, so it is reset before every top-level run.
        isBoolean = true;
        return beanToJson(obj);
    }
    @SuppressWarnings("unchecked")
    public static synchronized <T> String beanToJson(T obj) {
        // 得到类对象
        Class userCla = (Class) obj.getClass();
        // 得到类中的所有属性集合
        Field[] fs = userCla.getDeclaredFields();
        // Names are copied out so they can be sorted apart from fs; getDeclaredFields covers only
        // this class, so inherited fields never appear.
        String[] fields = new String[fs.length];
        for (int i = 0; i < fs.length; i++) {
            Field f = fs[i];
            fields[i] = f.getName();
        }
        //按字母增序排列
        fields = getUrlParam(fields);
        StringBuilder jsonBuffer = new StringBuilder();
        // 首先判断是否是第一次生成，如果是第一次初始值就是true就需要在json串前面加前置"{"
        if (isBoolean) {
            isBoolean = false;
            jsonBuffer.append("{");
        }
        // Maps each sorted name back to its Field; names are unique within one class, so each key
        // is put once.
        Map<String, Field> hashMap = new HashMap<>();
        // 字段名和属性相对应起来放到map集合里面
        for (int i = 0; i < fields.length; i++) {
            for (Field f : fs) {
                if (f.getName().equals(fields[i])) {
                    hashMap.put(fields[i], f);
                }
            }
        }
        // 转换你的JAVABEAN格式为JSON
        for (String field : fields) {
            Field f = hashMap.get(field);
            f.setAccessible(true);
            // 属性的类型
            Class ft = f.getType();
            // 得到属性值
            Object objVal = null;
            try {
                // On IllegalAccessException objVal stays null, which keeps the array and bean
                // branches below from writing the field.
                objVal = f.get(obj);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Non-static inner classes carry a synthetic field such as this$0 that refers to the
            // enclosing instance, and it is left out of the output.
            if (field.contains("this$")) {
                continue;
            }
            String type = ft.getName();
            if (type.equals("java.lang.String")) {
                // String类型特别处理
                try {
                    jsonBuffer.append("\"" + field + "\":");
                    // A null String is written as an empty string, e.g. a null name field gives
                    // "name":"".
                    jsonBuffer.append(stringToJson((String) f.get(obj)));
                    jsonBuffer.append(",");
                } catch (Exception ex) {

                }
            } else if (type.equals("boolean") || type.equals("java.lang.Boolean")
                    || type.equals("int") || type.equals("java.lang.Integer")
                    || type.equals("float") || type.equals("java.lang.Float")
                    || type.equals("double") || type.equals("java.lang.Double")
                    || type.equals("long") || type.equals("java.lang.Long")) {
                try {
                    // 数值类型直接添加到JSON字符串中
                    jsonBuffer.append("\"" + field + "\":");
                    // A null wrapper prints as null, so a null Integer count gives "count":null;
                    // byte, short and char are not in this list.
                    jsonBuffer.append(f.get(obj));
                    jsonBuffer.append(",");
                } catch (Exception ex) {
                }
            } else if (type.equals("java.util.List") || type.equals("java.util.ArrayList")) {
                try {
                    // List 类型
                    List l = null;
                    l = (List) f.get(obj);
                    // A null or empty list is left out entirely rather than written as [] or null.
                    if (l != null && l.size() > 0) {
                        jsonBuffer.append("\"" + field + "\":");
                        jsonBuffer.append("[");
                        jsonBuffer.append(listToJson((List<T>) f.get(obj)));
                        // listToJson leaves a trailing comma after the last element, and replacing
                        // it with ']' closes the array: [1,2, becomes [1,2].
                        jsonBuffer.setCharAt(jsonBuffer.length() - 1, ']');
                        jsonBuffer.append(",");
                    }
                } catch (Exception ex) {
                }
            } else if (objVal != null && objVal.getClass().isArray()) {
                // 数组类型特殊处理
                List l = null;
                // Any array type, primitive arrays included, is boxed element by element through
                // java.lang.reflect.Array, so int[]{1,2} becomes a list and is written as [1,2].
                l = new ArrayList();
                for (int k = 0; k < Array.getLength(objVal); k++) {
                    l.add(Array.get(objVal, k));
                }
                if (l != null) {
                    try {
                        if (l.size() > 0) {
                            jsonBuffer.append("\"" + field + "\":");
                            jsonBuffer.append("[");
                            jsonBuffer.append(listToJson(l));
                            jsonBuffer.setCharAt(jsonBuffer.length() - 1, ']');
                            jsonBuffer.append(",");
                        }
                    } catch (Exception ex) {
                    }
                }
            } else if (objVal != null) {
                // bean类型特殊处理
                try {
                    jsonBuffer.append("\"" + field + "\":");
                    jsonBuffer.append("{");
                    // isBoolean is already false here, so the nested call writes no opening brace
                    // of its own; its text already ends in '}', and the setCharAt below rewrites
                    // that with the same character.
                    String obtainString = beanToJson(f.get(obj));
                    jsonBuffer.append(obtainString);
                    jsonBuffer.setCharAt(jsonBuffer.length() - 1, '}');
                    jsonBuffer.append(",");
                } catch (Exception ext) {
                }
            }
        }
        // Only "{" or nothing was written (no serializable fields), so append "}" to make "{}" or
        // "}" before the final replace below.
        if (jsonBuffer.length() <= 1) {
            jsonBuffer.append("}");
        }
        // Overwrites the trailing comma with "}"; in nested calls with no fields the result is
        // "}", which the caller then overwrites.
        jsonBuffer.setCharAt(jsonBuffer.length() - 1, '}');
        return jsonBuffer.toString();
    }

    /**
     * Each element is followed by a comma, so a non-empty result always ends in ",".
     */
    private static <T> String listToJson(List<T> list) {
        StringBuilder json = new StringBuilder();
        for (Object obj : list) {
            // Elements are dispatched by runtime type; anything that is not a String, Boolean,
            // Integer, Float, Double or Long goes to the bean branch.
            if (obj instanceof String) {
                json.append(stringToJson((String) obj));
                json.append(",");
            } else if (obj instanceof Boolean || obj instanceof Integer || obj instanceof Float || obj instanceof Double
                    || obj instanceof Long) {
                json.append(obj);
                json.append(",");
            } else {
                // The brace is written here because the nested beanToJson sees isBoolean false and
                // starts directly with its first field.
                json.append("{");
                json.append(beanToJson(obj));
                json.append(",");
            }
        }
        return json.toString();
    }

    /**
     * string类型数据  特殊处理
     */
    private static String stringToJson(String strInfo) {
        // Null and empty strings both become "", so the output cannot tell them apart.
        if (strInfo == null || strInfo.length() == 0) {
            return "\"\"";
        }

        StringBuilder jsonStringBuffer = new StringBuilder();
        jsonStringBuffer.append('\"');
        for (int i = 0; i < strInfo.length(); i++) {
            char chr = strInfo.charAt(i);
            // Quotes, backslashes, forward slashes and the listed control characters are escaped,
            // and every other character is copied unchanged: He said "hi" becomes "He said
            // \"hi\"".
            String s3Str = chr == '\"' ? "\\\""
                    : chr == '\\' ? "\\\\"
                    : chr == '/' ? "\\/"
                    : chr == '\b' ? "\\b"
                    : chr == '\f' ? "\\f"
                    : chr == '\n' ? "\\n"
                    : chr == '\r' ? "\\r"
                    : chr == '\t' ? "\\t"
                    : "" + chr;

            jsonStringBuffer.append(s3Str);
        }
        jsonStringBuffer.append('\"');
        return jsonStringBuffer.toString();
    }

    /**
     * 数组按照字母升序排列
     */
    private static String[] getUrlParam(String[] str) {
        String temp = null;
        // Bubble sort in place: each outer pass moves the largest remaining name to the end, so
        // the input array itself is reordered and returned.
        for (int i = 0; i < str.length - 1; i++) {
            for (int j = 0; j < str.length - i - 1; j++) {
                if (isMoreThan(str[j], str[j + 1])) {
                    temp = str[j];
                    str[j] = str[j + 1];
                    str[j + 1] = temp;
                }
            }
        }
        return str;
    }

    private static boolean isMoreThan(String str1, String str2) {
        // Null or empty strings never count as greater, so a pair that contains one is never
        // swapped.
        if (str1 == null || str2 == null || "".equals(str1) || "".equals(str2)) {
            return false;
        }

        char char1[] = str1.toCharArray();
        char char2[] = str2.toCharArray();
        int min = Math.min(char1.length, char2.length);
        for (int i = 0; i < min; i++) {
            // Names are compared by raw char code, so uppercase sorts before lowercase: "Zeta"
            // comes before "alpha" because 'Z' (90) is less than 'a' (97).
            if (char1[i] > char2[i]) {
                return true;
            } else if (char1[i] < char2[i]) {
                return false;
            }
        }
        // When one name is a prefix of the other, the longer one is greater, so "id" sorts before
        // "idx".
        return char1.length > char2.length;
    }
}
