/*
 * Sends a "/user/set" operation built from four optional string fields that are set through
 * setters, since no constructor takes them. Each field becomes a parameter of the same name only
 * when it is non-empty. Unset fields are left out of the request rather than sent blank.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NLSPSetUserRequest extends NLSPersonalizeOperationRequest {
    private String id;
    private String name;
    private String job;
    private String age;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setAge(String age) {
        this.age = age;
    }

    @Override
    public String getMethodName() {
        return "/user/set";
    }

    /**
     * Age is a string here and is passed as given, with no numeric checks. The setters can be
     * called in any order, as long as they run before this map is read.
     */
    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(job)) {
            params.put("job", job);
        }
        if (!TextUtils.isEmpty(age)) {
            params.put("age", age);
        }
        return params;
    }
}
