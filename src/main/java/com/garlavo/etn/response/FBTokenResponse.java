/*
 * Response that exposes the token value from its returned data.
 */
package com.garlavo.etn.response;

import com.garlavo.services.Response;

public class FBTokenResponse extends Response {

    public String getToken(){
        return getData("token");
    }
}
