/*
 * Builds a request to the "/favorite/order" method whose only parameter is a "type-ids" string.
 * The nested Builder collects program, game and channel ids in separate lists and drops repeats
 * within each list. On create it prefixes each id with its kind, joins them with ServiceUtils.join
 * and passes the result to the constructor. getDefaultParams leaves the parameter out when that
 * string is null or empty.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NLSPOrderFavoriteRequest extends NLSPersonalizeOperationRequest {
    private String typeIds;

    public NLSPOrderFavoriteRequest(String typeIds) {
        this.typeIds = typeIds;
    }

    @Override
    public String getMethodName() {
        return "/favorite/order";
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(typeIds)) {
            params.put("type-ids", typeIds);
        }

        return params;
    }

    public static class Builder {
        private List<String> programIds;
        private List<String> gameIds;
        private List<String> channelIds;

        public Builder() {

        }

        /**
         * The list is created on the first call. List.contains keeps only the first copy, so
         * adding "7" twice stores it once, while "7" added through addGame is a separate entry.
         */
        public Builder addProgram(String value) {
            if (programIds == null) {
                programIds = new ArrayList<>();
            }
            if (!programIds.contains(value)) {
                programIds.add(value);
            }
            return this;
        }

        public Builder addGame(String value) {
            if (gameIds == null) {
                gameIds = new ArrayList<>();
            }
            if (!gameIds.contains(value)) {
                gameIds.add(value);
            }
            return this;
        }

        public Builder addChannel(String value) {
            if (channelIds == null) {
                channelIds = new ArrayList<>();
            }
            if (!channelIds.contains(value)) {
                channelIds.add(value);
            }
            return this;
        }

        /**
         * Entries come out as all programs, then games, then channels, each in the order added.
         * For example, program "3" and channel "9" give ["program-3", "channel-9"] before joining.
         * Returns null instead of a request when nothing was added, so callers must check for
         * null.
         */
        public NLSPOrderFavoriteRequest create() {
            List<String> typeIds = new ArrayList<>();
            if (programIds != null) {
                for (String id : programIds) {
                    typeIds.add("program-" + id);
                }
            }

            if (gameIds != null) {
                for (String id : gameIds) {
                    typeIds.add("game-" + id);
                }
            }

            if (channelIds != null) {
                for (String id : channelIds) {
                    typeIds.add("channel-" + id);
                }
            }

            return typeIds.size() > 0 ? new NLSPOrderFavoriteRequest(ServiceUtils.join(typeIds)) : null;
        }
    }
}
