/*
 * Deprecated name kept as an empty subclass, so it behaves exactly like the channel detail
 * response.
 */
package com.garlavo.services.response;

@Deprecated
public class NLSChannelDetailsResponse extends NLSChannelDetailResponse {

}
