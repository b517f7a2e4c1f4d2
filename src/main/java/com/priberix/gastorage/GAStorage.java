/*
 * Stores JSON documents in a key-value store and reads and writes inside them through dotted paths
 * such as "user.tags[0].name". The first segment of a path, without any "[n]" suffix, is the store
 * key. set loads that document, walks or builds the nested objects and arrays named by the other
 * segments, writes the value at the leaf and saves the whole document back as text. get walks the
 * same path without changing anything and returns the leaf as text, or "" when something along the
 * way is absent. remove and actionJson are built on these two, and every access goes through the
 * store passed to init on the shared instance.
 */
package com.priberix.gastorage;

import android.text.TextUtils;

import com.priberix.gacommon.log.GALog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared through getInstance. init must run before use: until a store is set, getFromDB returns ""
 * and saveToDB does nothing.
 */
public class GAStorage implements GAStorageCallback {
    private static final String contextKey = "storageContextKey";
    /**
     * Backing store for every read and write; null until init runs.
     */
    private KVInterface kvProxy;
    private static GALog logger = new GALog(GAStorage.class);

    /**
     * Lazy holder idiom: the instance is created when StorageHolder is first loaded, on the first
     * call here, and JVM class initialization runs that once.
     */
    public static GAStorage getInstance() {
        return StorageHolder.instance;
    }

    private static class StorageHolder {
        public static GAStorage instance = new GAStorage();
    }

    private GAStorage() {
    }

    /**
     * Only swaps the reference. Nothing held by a previous store is moved here;
     * KVInterface.transferTo does that.
     */
    public void init(KVInterface kv) {
        kvProxy = kv;
    }

    @Override
    public boolean set(String k, String v) {
        // Example: "a.b[2].c" gives ["a", "b[2]", "c"]; a key without "." gives one segment.
        String[] keys = k.split("\\.");
        // A first segment such as "list[1]" means the document stored under "list" is itself an
        // array.
        boolean keyJSONArray = isJsonArray(keys[0]);
        if ((keys.length > 1) || keyJSONArray) {//处理有"."符号或数组形式的key字符串
            String keyValue;
            if (keyJSONArray) {
                // The root is loaded by its bare name; "" when nothing is stored or no store is
                // set.
                keyValue = getFromDB(getJsonArrayName(keys[0]));
            } else {
                keyValue = getFromDB(keys[0]);
            }
            // A root key without an index needs a stored object, and an indexed root key needs a
            // stored array. Any other stored value (missing, plain text or the other JSON kind)
            // falls to the create branches below, which replace it with a new document.
            boolean isChildJsonObject = !keyJSONArray && isValidJsonObject(keyValue);//需要维护的key是不是json的
            boolean isChildJsonArray = keyJSONArray && isValidJsonArray(keyValue);//需要维护的key是不是JSONArray
            JSONObject rootJsonObject = null;
            JSONArray rootJsonArray = null;
            JSONArray childJsonArray = null;
            JSONObject childJsonObject = null;
            if (isChildJsonObject || isChildJsonArray) {//keys[0]在db中已经存在了
                if (isChildJsonObject) {//第一个key如果存在，兼容JsonObject 和JsonArray 两种存储方式
                    // The parsed root is changed in place through childJsonObject and serialized
                    // whole at the end.
                    rootJsonObject = getJSONObjectFromString(keyValue);
                    childJsonObject = rootJsonObject;
                } else if (isChildJsonArray) {
                    rootJsonArray = getJSONArrayFromString(keyValue);
                    // Null when the element is not an object or the index is outside the array.
                    childJsonObject = getJSONObjectFromJSONArray(rootJsonArray, getJsonArrayIndex(keys[0]));
                    // Also taken for a one-segment key when the element is an object, so "list[1]"
                    // replaces the whole element.
                    if (childJsonObject == null || keys.length == 1) {
                        //说明是JSONArray，而不是JSONObject
                        //说明key可能是多维数组：A[0][0]
                        //但多维数组在set时是不支持的，只支持一维/普通型数组的赋值
                        childJsonArray = getJSONArrayFromJSONArray(rootJsonArray, getJsonArrayIndex(keys[0]));
                        // Example: stored [[1,2]] with key "list[0].x" arrives here with an array
                        // element and is refused.
                        if (childJsonArray != null) {
                            logger.debug("【set      】 " + "【key】 : " + k + " 失败, 不支持多维数组");
                            return false;
                        }

                        // An index equal to the length appends. For stored ["a","b"], "list[2]"
                        // passes (2 <= 2) and adds a third item, while "list[3]" fails below.
                        if (getJsonArrayIndex(keys[0]) <= rootJsonArray.length()) {
                            //如果key只有1级，那么直接把键值放到JSONArray里即可
                            if (keys.length == 1) {
                                try {
                                    if (isValidJsonObject(v)) {
                                        // JSON object text is nested as an object; any other
                                        // value, including JSON array text, is stored as a plain
                                        // string.
                                        rootJsonArray.put(getJsonArrayIndex(keys[0]), getJSONObjectFromString(v));
                                    } else {
                                        rootJsonArray.put(getJsonArrayIndex(keys[0]), v);
                                    }
                                } catch (JSONException ignore) {
                                    logger.debug("jsonarray put error");
                                }
                            } else {
                                //如果key的1级不止1级，说明这个数组下面还有层级，那么必需要给每一层建立JSONObject
                                childJsonObject = new JSONObject();
                                try {
                                    rootJsonArray.put(getJsonArrayIndex(keys[0]), childJsonObject);
                                } catch (JSONException ignore) {
                                    logger.debug("jsonarray put error");
                                }
                                //childJsonObject是JSONArray里的JSONObject
                                if (!creat(childJsonObject, keys, 1, v)) {
                                    logger.debug("【set      】 " + "【key】 : " + k + " 失败");
                                    return false;
                                }
                            }
                            // Saved and returned here because this branch never reaches the shared
                            // save at the end of the method.
                            if (rootJsonArray != null) {
                                v = rootJsonArray.toString();
                                saveToDB(keyJSONArray ? getJsonArrayName(keys[0]) : keys[0], v);
                            }
                            return true;
                        }
                        // An index past the end cannot be reached from the stored array.
                        logger.debug("【set      】 " + "【key】 : " + k + " 失败");
                        return false;
                    }
                }

                // Walks segments 1 to n-1 with two cursors. childJsonObject holds the current node
                // when it is an object; childJsonArray holds it when the previous step landed on
                // an array.
                int referenceLevel = 1;
                for (int i = referenceLevel; i < keys.length; i++) {
                    if (i == keys.length - 1) {
                        //最后一级了
                        if (isJsonArray(keys[i])) {
                            //ex: a: { b : [] }
                            if (childJsonArray == null) {
                                // Looks up the named array in the current object, unless the
                                // previous step already landed on an array. In that case this
                                // segment's index applies to that array and its name is ignored.
                                childJsonArray = getJSONArrayFromJSONObject(getJsonArrayName(keys[i]), childJsonObject);
                            }
                            if (childJsonArray == null) {
                                //a下面没有b这个节点，需要重新构造节点
                                if (!creat(childJsonObject, keys, i, v)) {
                                    logger.debug("【set      】 " + "【key】 : " + k + " 失败");
                                    return false;
                                }
                                break;
                            } else {
                                try {
                                    // Overwrites the element at the index with a nested object, a
                                    // nested array or plain text, depending on what v parses as.
                                    if (isValidJsonObject(v)) {
                                        childJsonArray.put(getJsonArrayIndex(keys[i]), getJSONObjectFromString(v));
                                    } else if (isValidJsonArray(v)) {
                                        childJsonArray.put(getJsonArrayIndex(keys[i]), getJSONArrayFromString(v));
                                    } else {
                                        childJsonArray.put(getJsonArrayIndex(keys[i]), v);
                                    }
                                } catch (JSONException ignore) {
                                    logger.debug("jsonarray put error");
                                }
                            }
                        } else {
                            //正常情况下一般是这个 ex: a : { b : x }
                            try {
                                //ex: a:{a:{b:{c:c_value}}}
                                if (isValidJsonObject(v)) {
                                    // Leaf write. For example, set("a.b", "{\"x\":1}") stores
                                    // {"b":{"x":1}} under "a", while set("a.b", "1") stores "b" as
                                    // the string "1".
                                    childJsonObject.put(keys[i], getJSONObjectFromString(v));
                                } else if (isValidJsonArray(v)) {
                                    childJsonObject.put(keys[i], getJSONArrayFromString(v));
                                } else {
                                    // A null v from remove drops the key, because JSONObject.put
                                    // with a null value removes the mapping.
                                    childJsonObject.put(keys[i], v);
                                }
                            } catch (JSONException ignore) {
                                logger.debug("jsonobject put error");
                            }
                        }
                    } else {
                        //非最后一级
                        if (isJsonArray(keys[i])) {
                            //下一级为JSONArray
                            JSONArray nextJsonArray = null;
                            if (childJsonArray == null) {
                                // Same lookup rule as for the last segment: a named lookup unless
                                // the cursor is already an array.
                                childJsonArray = getJSONArrayFromJSONObject(getJsonArrayName(keys[i]), childJsonObject);
                            }
                            if (childJsonArray == null) {
                                //key 指向的JSONArray不存在
                                if (!creat(childJsonObject, keys, i, v)) {
                                    logger.debug("【set      】 " + "【key】 : " + k + " 失败");
                                    return false;
                                }
                                break;
                            } else {
                                //下一级的JSONArray存在, 如果ChildJsonArray的子项有普通型数组（非JSONObject）的，那么获取JSONObject就为null，后面再遍历到普通型数组时如果取JSONArray就能获取到。
                                childJsonObject = getJSONObjectFromJSONArray(childJsonArray, getJsonArrayIndex(keys[i]));
                                if (childJsonObject == null) {
                                    nextJsonArray = getJSONArrayFromJSONArray(childJsonArray, getJsonArrayIndex(keys[i]));
                                    // A missing element at an index up to the length, or a plain
                                    // value there, is replaced with a new object. The rest of the
                                    // path is then built inside it, starting from segment i+1.
                                    if (nextJsonArray == null && getJsonArrayIndex(keys[i]) <= childJsonArray.length()) {
                                        JSONObject tmpJsonObject = new JSONObject();
                                        try {
                                            childJsonArray.put(getJsonArrayIndex(keys[i]), tmpJsonObject);
                                        } catch (JSONException ignore) {
                                            logger.debug("jsonarray put error");
                                        }
                                        //tmpJsonObject是JSONArray里的JSONObject
                                        if (!creat(tmpJsonObject, keys, i + 1, v)) {
                                            logger.debug("【set      】 " + "【key】 : " + k + " 失败");
                                            return false;
                                        }
                                        break;
                                    }
                                    // The index is beyond the length of the array.
                                    if (nextJsonArray == null) {
                                        // An index past the end cannot be reached either.
                                        logger.debug("【set      】 " + "【key】 : " + k + " 失败");
                                        return false;
                                    }
                                }
                                // When the element is itself an array, the next array segment
                                // indexes straight into it. When the element was an object,
                                // nextJsonArray is still null, which clears the array cursor so
                                // the next array segment looks up by name.
                                childJsonArray = nextJsonArray;
                            }
                        } else {
                            //只可能是JSONObject
                            JSONObject tmp = getJSONObjectFromJSONObject(keys[i], childJsonObject);
                            if (tmp == null) {
                                // creat it
                                if (!creat(childJsonObject, keys, i, v)) {
                                    logger.debug("【set      】 " + "【key】 : " + k + " 失败");
                                    return false;
                                }
                                break;
                            } else {
                                childJsonObject = tmp;
                            }
                        }
                    }
                }
                //存储整个根节点
                v = rootJsonObject != null ? rootJsonObject.toString() : rootJsonArray != null ? rootJsonArray.toString() : "";
            } else if (keyJSONArray) {
                //如果DB中没有该数组，那么新建JSONArray
                //到这里说明只支持普通型数组、一维数组的赋值，不支持多维数组的赋值
                if (getJsonArrayIndex(keys[0]) != 0) {
                    //store上没有数据且当前赋值的index不为0就报错(本来赋值的顺序要按照数组的从首次进行赋值，如：A[0],A[1],A[3]这样是涉及到数组越界的)
                    logger.debug("【set      】 " + "【key】 : " + k + " 失败");
                    return false;
                }
                // Example: with nothing stored, set("list[0].id", "7") builds [{"id":"7"}] and
                // saves it under "list"; "list[1]" was already refused above.
                JSONArray tmpJsonArray = new JSONArray();
                if (keys.length == 1) {
                    //如果key只有1级，那么直接把键值放到JSONArray里即可
                    try {
                        if (isValidJsonObject(v)) {
                            tmpJsonArray.put(0, getJSONObjectFromString(v));
                        } else {
                            tmpJsonArray.put(0, v);
                        }
                    } catch (JSONException ignore) {
                        logger.debug("jsonarray put error");
                    }
                } else {
                    //如果key的1级不止1级，说明这个数组下面还有层级，那么必需要给每一层建立JSONObject
                    JSONObject tmpJsonObject = new JSONObject();
                    try {
                        tmpJsonArray.put(0, tmpJsonObject);
                    } catch (JSONException ignore) {
                        logger.debug("jsonarray put error");
                    }
                    //JSONArray里的项必为JSONObject
                    if (!creat(tmpJsonObject, keys, 1, v)) {
                        logger.debug("【set      】 " + "【key】 : " + k + " 失败");
                        return false;
                    }
                }
                //把JSONArray存到DB
                v = tmpJsonArray.toString();
            } else {
                // A plain root whose stored value is missing or not an object is replaced.
                // Example: set("user.profile.name", "Tom") with nothing stored saves
                // {"profile":{"name":"Tom"}} under "user".
                JSONObject tmpJsonObject = new JSONObject();
                if (!creat(tmpJsonObject, keys, 1, v)) {
                    logger.debug("【set      】 " + "【key】 : " + k + " 失败");
                    return false;
                }
                v = tmpJsonObject.toString();
            }
        } else {
            //key不含"."也不是数组：如果v是jsonobject，按json格式重新序列化后存储
            if (isValidJsonObject(v)) {
                // Re-serializing normalizes JSON object text; other values, JSON array text
                // included, are saved unchanged.
                v = getJSONObjectFromString(v).toString();
            }
        }

        // The store key is the root name with any "[n]" removed, so "list[0]" and "list" address
        // the same entry.
        saveToDB(keyJSONArray ? getJsonArrayName(keys[0]) : keys[0], v);
        return true;
    }

    //creat if not exsit
    private boolean creat(JSONObject rootJsonObject, String[] keys, int referenceLevel, String value) {
        // Cursor that moves into each newly created node.
        JSONObject tmp = rootJsonObject;
        for (int i = referenceLevel; i < keys.length; i++) {
            if (i == keys.length - 1) {
                if (isJsonArray(keys[i])) {
                    //ex: a: { b : xx }
                    if (getJsonArrayIndex(keys[i]) != 0) {
                        //如果是这种情况：A[0][1]就会失败
                        return false;
                    }
                    JSONArray tmpJsonArray = new JSONArray(); //ex: b的值，为array类型： [b1, b2, b3]
                    try {
                        //value 放到JSONArray里
                        if (isValidJsonObject(value)) {
                            tmpJsonArray.put(getJsonArrayIndex(keys[i]), getJSONObjectFromString(value));
                        } else if (isValidJsonArray(value)) {
                            tmpJsonArray.put(getJsonArrayIndex(keys[i]), getJSONArrayFromString(value));
                        } else {
                            tmpJsonArray.put(getJsonArrayIndex(keys[i]), value);
                        }
                        // The filled array is attached to the parent under its bare name.
                        tmp.put(getJsonArrayName(keys[i]), tmpJsonArray);
                    } catch (JSONException ignore) {
                        logger.debug("jsonarray or jsonobject put error");
                    }
                } else {
                    //正常情况下一般是这个 ex: a : { b : x }
                    try {
                        //ex: a:{a:{b:{c:c_value}}}:将外部赋值的value，填到最里层
                        if (isValidJsonObject(value)) {
                            tmp.put(keys[i], getJSONObjectFromString(value));
                        } else if (isValidJsonArray(value)) {
                            tmp.put(keys[i], getJSONArrayFromString(value));
                        } else {
                            tmp.put(keys[i], value);
                        }
                    } catch (JSONException ignore) {
                        logger.debug("jsonobject put error");
                    }
                }
            } else {
                if (isJsonArray(keys[i])) {
                    //ex: a: { b : xx }
                    if (getJsonArrayIndex(keys[i]) != 0) {
                        //如果是这种情况：A[0][1]就会失败
                        return false;
                    }
                    JSONArray tmpJsonArray = new JSONArray(); //ex: b的值，为array类型： [b1, b2, b3]
                    JSONObject tmpJsonObject;
                    try {
                        tmp.put(getJsonArrayName(keys[i]), tmpJsonArray);
                        //tmpJsonObject 放到JSONArray里, 代表非最后一层
                        tmpJsonObject = new JSONObject();
                        // The cursor moves into the object at index 0 of the new array.
                        tmp = tmpJsonObject;
                        tmpJsonArray.put(0, tmpJsonObject);
                    } catch (JSONException ignore) {
                        logger.debug("jsonarray or jsonobject put error");
                    }
                } else {
                    //正常情况下一般是这个 {a:""}
                    try {
                        JSONObject tmpJsonObject = new JSONObject();
                        tmp.put(keys[i], tmpJsonObject);
                        // Re-reads the object just put, so tmp now points at the new level.
                        tmp = tmp.getJSONObject(keys[i]);
                    } catch (JSONException e) {
                        logger.debug("jsonobject put or get error");
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void remove(String k) {
        logger.debug("删除 " + k);
        if (!TextUtils.isEmpty(k) && (k.contains(".") || isJsonArray(k))) {
            if (!TextUtils.isEmpty(get(k))) set(k, null);
        } else if (kvProxy != null) {
            kvProxy.removeFromKV(k);
        }
    }

    @Override
    public String get(final String k) {
        String[] keys = k.split("\\.");
        boolean keyJSONArray = isJsonArray(keys[0]);
        String keyValue;
        if (keyJSONArray) {
            keyValue = getFromDB(getJsonArrayName(keys[0]));
        } else {
            keyValue = getFromDB(keys[0]);
            // A single plain key returns the raw stored string, whether or not it is JSON.
            if (keys.length <= 1) {
                return keyValue;
            }
        }
        JSONArray tmpJsonArray = null;
        JSONObject tmpJsonObject = null;
        //keys[0]处理
        if (!keyJSONArray && isValidJsonObject(keyValue)) {
            tmpJsonObject = getJSONObjectFromString(keyValue);
        } else if (keyJSONArray && isValidJsonArray(keyValue)) {
            tmpJsonArray = getJSONArrayFromString(keyValue);
            try {
                // Example: with stored [{"id":"7"}] and key "list[0].id", keyValue first becomes
                // the element's text and tmpJsonObject the element; segment "id" then gives "7".
                keyValue = tmpJsonArray.getString(getJsonArrayIndex(keys[0]));
            } catch (JSONException e) {
                logger.debug("【get      】 " + "【key】 : " + k + " 失败");
                return "";
            }
            tmpJsonObject = getJSONObjectFromJSONArray(tmpJsonArray, getJsonArrayIndex(keys[0]));

            if (tmpJsonObject == null) {
                // The element is not an object, so the cursor becomes the element as an array, or
                // null if it is a plain value.
                tmpJsonArray = getJSONArrayFromJSONArray(tmpJsonArray, getJsonArrayIndex(keys[0]));
            } else {
                tmpJsonArray = null;
            }
        } else {
            // The root is missing or of the wrong JSON kind for the key.
            logger.debug("【get      】 " + "【key】 : " + k + " 失败");
            return "";
        }

        //keys从第二项开始处理，有可能是JSONArray, 也可能是JSONObject
        for (int i = 1; i < keys.length; i++) {
            if (isJsonArray(keys[i])) {
                //这里有两种JSONArray: 1.本身value是JSONArray 2.是JSONObject里的value取出来是JSONArray
                if (tmpJsonArray == null && tmpJsonObject != null) {
                    // Named lookup only when the previous step landed on an object; an array
                    // cursor is indexed directly.
                    tmpJsonArray = getJSONArrayFromJSONObject(getJsonArrayName(keys[i]), tmpJsonObject);
                }
                if (tmpJsonArray == null) return "";
                try {
                    keyValue = tmpJsonArray.getString(getJsonArrayIndex(keys[i]));
                } catch (JSONException e) {
                    logger.debug("【get      】 " + "【key】 : " + k + " 失败");
                    return "";
                }
                tmpJsonObject = getJSONObjectFromJSONArray(tmpJsonArray, getJsonArrayIndex(keys[i]));
                if (tmpJsonObject == null) {
                    tmpJsonArray = getJSONArrayFromJSONArray(tmpJsonArray, getJsonArrayIndex(keys[i]));
                } else {
                    tmpJsonArray = null;
                }
            } else {
                if (tmpJsonObject == null) return "";
                try {
                    keyValue = tmpJsonObject.getString(keys[i]);
                } catch (JSONException e) {
                    logger.debug("【get      】 " + "【key】 : " + k + " 失败");
                    return "";
                }
                // Null when the value is not an object. Any further segment, plain or indexed,
                // then returns "".
                tmpJsonObject = getJSONObjectFromJSONObject(keys[i], tmpJsonObject);
            }
        }
        return keyValue;
    }

    private boolean isValidJsonObject(String jsonString) {
        // Null or empty text counts as invalid without parsing; set relies on this when v is null.
        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }
        try {
            new JSONObject(jsonString);
        } catch (JSONException e) {
            logger.debug("invalid jsonobject, just ignore");
            return false;
        }
        return true;

    }

    private boolean isValidJsonArray(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }
        try {
            new JSONArray(jsonString);
        } catch (JSONException e) {
            logger.debug("invalid jsonarray, just ignore");
            return false;
        }
        return true;
    }

    /**
     * The part before the last "[": "list[12]" gives "list".
     */
    private String getJsonArrayName(String key) {
        return key.substring(0, key.lastIndexOf('['));
    }

    /**
     * The number inside the last "[...]": "list[12]" gives 12. A non-number there throws
     * NumberFormatException.
     */
    private int getJsonArrayIndex(String key) {
        // Only the last bracket is read: "m[0][1]" gives 1 here and "m[0]" from getJsonArrayName.
        return Integer.parseInt(key.substring(key.lastIndexOf('[') + 1, key.length() - 1));
    }

    private boolean isJsonArray(String key) {
        // Any "[" plus a closing "]" at the end qualifies. "a[x]" passes here and fails later when
        // its index is parsed.
        return key.contains("[") && key.endsWith("]");
    }

    /**
     * This helper and the five lookups below turn a JSONException (bad text, missing key, wrong
     * type, index out of range) into null plus a debug log.
     */
    private JSONObject getJSONObjectFromString(String jsonString) {
        JSONObject tmpJsonObject = null;
        try {
            tmpJsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            logger.debug("getJSONObjectFromString error");
        }
        return tmpJsonObject;
    }

    private JSONArray getJSONArrayFromString(String jsonString) {
        JSONArray tmpJsonArray = null;
        try {
            tmpJsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            logger.debug("getJSONArrayFromString error");
        }
        return tmpJsonArray;
    }

    /**
     * rootJSONObject must be non-null; only JSONException is caught.
     */
    private JSONObject getJSONObjectFromJSONObject(String key, JSONObject rootJSONObject) {
        JSONObject tmpJsonObject = null;
        try {
            tmpJsonObject = rootJSONObject.getJSONObject(key);
        } catch (JSONException e) {
            logger.debug("getJSONObjectFromJSONObject error");
        }
        return tmpJsonObject;
    }

    private JSONObject getJSONObjectFromJSONArray(JSONArray rootJSONArray, int index) {
        JSONObject tmpJsonObject = null;
        try {
            tmpJsonObject = rootJSONArray.getJSONObject(index);
        } catch (JSONException e) {
            logger.debug("getJSONObjectFromJSONArray error");
        }
        return tmpJsonObject;
    }

    private JSONArray getJSONArrayFromJSONObject(String key, JSONObject rootJSONObject) {
        JSONArray tmpJsonArray = null;
        try {
            tmpJsonArray = rootJSONObject.getJSONArray(key);
        } catch (JSONException e) {
            logger.debug("getJSONArrayFromJSONObject error");
        }
        return tmpJsonArray;
    }

    private JSONArray getJSONArrayFromJSONArray(JSONArray rootJSONArray, int index) {
        JSONArray tmpJsonArray = null;
        try {
            tmpJsonArray = rootJSONArray.getJSONArray(index);
        } catch (JSONException e) {
            logger.debug("getJSONArrayFromJSONArray error");
        }
        return tmpJsonArray;
    }

    private void saveToDB(String key, String value) {
        // Does nothing until init has set a store.
        if (kvProxy != null) {
            kvProxy.saveToKV(key, value);
        }
    }

    private String getFromDB(String key) {
        // "" without a store, which callers treat like a missing key.
        return kvProxy != null ? kvProxy.getFromKV(key) : "";
    }

    /**
     * Applies a batch of the form {"set": {...} or [{...}, ...], "delete": ["key", ...]}. All set
     * entries run first, then all delete entries, so a key in both ends up removed. The object
     * form of "set" wins, and the array form is read only when "set" is not an object. Non-object
     * array items are skipped. Values come through optString, so nested JSON arrives as text and
     * set parses it again. The results of set are ignored, and input that is not a JSON object
     * does nothing.
     */
    public void actionJson(String actionJson) {
        if (isValidJsonObject(actionJson)) {
            JSONObject actionJsonObject = getJSONObjectFromString(actionJson);
            JSONObject setJSONObject = getJSONObjectFromJSONObject("set", actionJsonObject);
            if (setJSONObject != null) {
                Iterator<String> keys = setJSONObject.keys();
                while (keys.hasNext()) {
                    String tmpKey = keys.next();
                    set(tmpKey, setJSONObject.optString(tmpKey));
                }
            } else {
                JSONArray setJSONArray = getJSONArrayFromJSONObject("set", actionJsonObject);
                if (setJSONArray != null) {
                    for (int index = 0; index < setJSONArray.length(); index++) {
                        JSONObject tmpjsonObject = getJSONObjectFromJSONArray(setJSONArray, index);
                        if (tmpjsonObject != null) {
                            Iterator<String> keys = tmpjsonObject.keys();
                            while (keys.hasNext()) {
                                String tmpKey = keys.next();
                                set(tmpKey, tmpjsonObject.optString(tmpKey));
                            }
                        }
                    }
                }
            }

            JSONArray deleteJsonArray = getJSONArrayFromJSONObject("delete", actionJsonObject);
            if (deleteJsonArray != null) {
                for (int index = 0; index < deleteJsonArray.length(); index++) {
                    remove(deleteJsonArray.optString(index));
                }
            }
        }
    }

    @Override
    public void closeDb() {
        //nothing
    }

    /**
     * Decodes the text from get(key) with a Gson built on each call; null when decoding throws.
     */
    public <T> T get(String key, Class<T> type) {
        Gson gson = new GsonBuilder().create();
        try {
            return gson.fromJson(get(key), type);
        } catch (Exception e) {
            logger.debug("gson.fromJson error");
        }
        return null;
    }
}
