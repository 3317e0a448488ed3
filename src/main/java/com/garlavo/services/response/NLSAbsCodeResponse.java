/*
 * Base for responses judged by a code: each subclass decides success and supplies the matching
 * message.
 */
package com.garlavo.services.response;

import com.garlavo.services.Response;

public abstract class NLSAbsCodeResponse extends Response {

    public abstract boolean isSuccess();

    public abstract String getResultMsg();

}
