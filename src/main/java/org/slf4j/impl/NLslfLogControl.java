/*
 * Answers whether messages with a given tag and log level may be logged.
 */
package org.slf4j.impl;

public interface NLslfLogControl
{
	boolean isLoggable(String tag, int logLevel);
}
