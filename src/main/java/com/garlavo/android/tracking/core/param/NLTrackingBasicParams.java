package com.garlavo.android.tracking.core.param;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Key/value bag behind every tracking params class. The HashMap accepts null keys and null values.
 * For serialization to succeed, every stored value must itself be Serializable.
 */
public class NLTrackingBasicParams implements NLTrackingParams, Serializable {
    private static final long serialVersionUID = 3070943957754331332L;

    private final Map<String, Object> mParams = new HashMap<>();

    public NLTrackingBasicParams() {
    }

    /**
     * Entries are copied shallowly. A null argument leaves the new instance empty.
     */
    public NLTrackingBasicParams(NLTrackingBasicParams params) {
        putAll(params);
    }

    public NLTrackingBasicParams(Map<String, Object> params) {
        putAll(params);
    }

    /**
     * put a value to params
     * @param key
     * @param value  boolean
     * @return always return params itself
     */
    public NLTrackingBasicParams put(String key, boolean value){
        return putObject(key, value);
    }

    /**
     * put a value to params
     * @param key
     * @param value  char
     * @return always return params itself
     */
    public NLTrackingBasicParams put(String key, char value){
        return putObject(key, value);
    }

    /**
     * put a value to params
     * @param key
     * @param value  int
     * @return always return params itself
     */
    public NLTrackingBasicParams put(String key, int value){
        return putObject(key, value);
    }

    /**
     * put a value to params
     * @param key
     * @param value  long
     * @return always return params itself
     */
    public NLTrackingBasicParams put(String key, long value){
        return putObject(key, value);
    }


    /**
     * put a value to params
     * @param key
     * @param value  float
     * @return always return params itself
     */
    public NLTrackingBasicParams put(String key, float value){
        return putObject(key, value);
    }

    /**
     * put a value to params
     * @param key
     * @param value  double
     * @return always return params itself
     */
    public NLTrackingBasicParams put(String key, double value){
        return putObject(key, value);
    }

    /**
     * put a value to params
     * @param key
     * @param value  String
     * @return always return params itself
     */
    public NLTrackingBasicParams put(String key, String value){
        return putObject(key, value);
    }

    /**
     * put a value to params
     * @param key
     * @param value  Object
     * @return always return params itself
     */
    protected NLTrackingBasicParams putObject(String key, Object value){
        // A later put with the same key replaces the earlier value. Putting null keeps the key,
        // with a null value.
        mParams.put(key, value);
        return this;
    }

    /**
     * put all values from params to this.
     * @param params
     * @return always return this
     */
    public NLTrackingBasicParams putAll(Map<String, Object> params) {
        if(params!=null) {
            // Entries from params overwrite keys already present here. The values are shared, not
            // copied.
            mParams.putAll(params);
        }
        return this;
    }

    /**
     * put all values from params to this.
     * @param params
     * @return always return this
     */
    public NLTrackingBasicParams putAll(NLTrackingBasicParams params){
        if(params!=null) {
            mParams.putAll(params.mParams);
        }
        return this;
    }

    /**
     * get the value whose key equals of the param.
     * @param key  'key' of 'value'
     * @return   null if do not exist in the params whose key equals of the param. otherwise, return the value.
     */
    public Object get(String key){
        return mParams.get(key);
    }

    /**
     * get the value whose key equals of the param (force to convert to 'boolean')
     * @param key  'key' of 'value'
     * @return   false if do not exist in the params whose key equals of the param. otherwise, the value parsed as boolean.
     */
    public boolean getBoolean(String key) {
        // Only a case-insensitive "true" gives true. A missing key, a stored Boolean false, "yes"
        // or Integer 1 all give false.
        String value = getString(key);
        return Boolean.parseBoolean(value);
    }


    /**
     * get the 'string' value whose key equals of the param.
     * @param key 'key' of 'value
     * @return  return null if do not exist in the params whose key equals of the param. otherwise, return the value(force covert to 'String');
     */
    public String getString(String key){
        return getString(key, null);
    }

    /**
     * get the 'string' value whose key equals of the param.
     * @param key 'key' of 'value
     * @return  return defaultValue if do not exist in the params whose key equals of the param. otherwise, return the value(force covert to 'String');
     */
    public String getString(String key, String defaultValue){
        Object value = get(key);
        if(value!=null){
            if(value instanceof String){
                value = (String)value;
            } else {
                // Non-String values go through toString, e.g. Integer 42 gives "42". A key stored
                // with a null value also returns defaultValue.
                value = value.toString();
            }
        } else {
            value = defaultValue;
        }
        return (String)value;
    }

    /**
     * check whether the value of name equals value.
     * @param name
     * @param value
     * @return if the value of name equals value, return true. otherwise, return false.
     */
    public boolean matches(String name, Object value){
        // Comparison uses equals on the stored object, so the type matters. An int 1 stored under
        // a key does not match the String "1".
        return isSame(get(name), value);
    }

    /**
     * check whether the name is one of values.
     * @param name
     * @param values
     * @return if name is one of values, return true. otherwise, return false.
     */
    public boolean matches(String name, Object ...values){
        // A single non-array argument binds to the two-argument overload above. Here a null stored
        // value matches any null among values.
        boolean matches = false;

        Object object = get(name);
        for (Object value : values){
            if(isSame(object, value)){
                matches = true;
                break;
            }
        }

        return matches;
    }

    /**
     * remove the param whose key is name.
     * @param name
     * @return the removed object.
     */
    public Object remove(String name){
        return mParams.remove(name);
    }

    /**
     * convert to map
     * @return A new map.
     */
    public Map<String, Object> toMap() {
        // Changes to the returned map do not touch this instance, but the values are the same
        // objects.
        Map<String, Object> maps = new HashMap<>(mParams);
        return maps;
    }

    @Override
    public String toString() {
        return mParams.toString();
    }

    public static boolean isSame(Object object1, Object object2){
        // Null-safe equality: two nulls are the same, while null and a non-null value are not.
        return object1 != null ? object1.equals(object2) : object2 == null;
    }

    @Deprecated
    public void merge(final Map<String, Object> targetParams) {
        if(targetParams!=null) {
            // Copies this instance into targetParams, the reverse direction of putAll. Keys the
            // target already has are overwritten.
            targetParams.putAll(mParams);
        }
    }
}
