package com.garlavo.services.request;

/**
 * The session poll of the games service; same parameters and reply as SessionCheckRequest.
 */
public class GamesSessionCheckRequest extends SessionCheckRequest {

    @Override
    public String getMethodName() {
        return "/service/checkgames";
    }
}
