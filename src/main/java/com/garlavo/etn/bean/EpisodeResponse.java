/*
 * Marks the category-programs response as JSON-parseable without adding fields or behavior.
 */
package com.garlavo.etn.bean;

import com.garlavo.common.parser.DataParser;
import com.garlavo.services.response.NLSCategoryProgramsResponse;

public class EpisodeResponse extends NLSCategoryProgramsResponse implements DataParser.JsonObject
{
}
