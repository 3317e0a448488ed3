/*
 * Game detail result whose game is filled in by parseDetail from a JSON string; before that call,
 * isNoAccess and isBlackout both return false.
 */
package com.garlavo.services.response;

import com.garlavo.common.parser.error.ParseException2;
import com.garlavo.services.Response;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.util.ResponseParser;

public class NLSGameDetailResponse extends Response {
    private NLSGame game;

    /**
     * Returns the game typed as Object, like the getDetail of the channel and program detail
     * responses.
     */
    public Object getDetail() {
        return getGame();
    }

    public NLSGame getGame() {
        return game;
    }

    public void parseDetail(String detailJson) throws ParseException2 {
        // Overwrites any earlier game, and a parse failure propagates as ParseException2.
        game = ResponseParser.parse(detailJson, NLSGame.class);
    }


    public boolean isNoAccess() {
        // A null game counts as accessible, so this is false until parsing sets one.
        return game == null ? false : game.isNoAccess();
    }

    public boolean isBlackout() {
        return game != null && game.getBlackout() != null;
    }

}
