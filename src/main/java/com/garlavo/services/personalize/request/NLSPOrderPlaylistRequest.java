/*
 * Builds a request to "/playlist/order" that carries a joined "type-ids" string and an optional
 * "name". The Builder gathers program, game and channel ids in separate lists, prefixes each with
 * its kind on create and joins them with ServiceUtils.join. The name is passed through unchanged.
 * getDefaultParams adds each parameter only when it is non-empty, so a null or "" name is left
 * out.
 */
package com.garlavo.services.personalize.request;

import android.text.TextUtils;

import com.garlavo.services.util.ServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NLSPOrderPlaylistRequest extends NLSPersonalizeOperationRequest {
    private String typeIds;
    private String name;

    /**
     * Delegates with a null name, which getDefaultParams then leaves out.
     */
    public NLSPOrderPlaylistRequest(String typeIds) {
        this(typeIds, null);
    }

    public NLSPOrderPlaylistRequest(String typeIds, String name) {
        this.typeIds = typeIds;
        this.name = name;
    }

    /**
     * Lets the name change after construction or after Builder.create; the new value is used the
     * next time getDefaultParams runs.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getMethodName() {
        return "/playlist/order";
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(typeIds)) {
            params.put("type-ids", typeIds);
        }

        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }

        return params;
    }

    public static class Builder {
        private List<String> programIds;
        private List<String> gameIds;
        private List<String> channelIds;
        private String name;


        public Builder() {

        }

        /**
         * Lists are allocated on first use, and a repeated id of the same kind is ignored through
         * List.contains.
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

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * A name alone does not produce a request: if no ids were added, this returns null even
         * when setName was called. Ids come out as programs first, then games, then channels, each
         * prefixed with its kind.
         */
        public NLSPOrderPlaylistRequest create() {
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

            return typeIds.size() > 0 ? new NLSPOrderPlaylistRequest(ServiceUtils.join(typeIds), name) : null;
        }
    }
}
