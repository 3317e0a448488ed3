package com.garlavo.common.parser.error;

/**
 * The class is an exception for the errors while parsing the data.
 */
public class ParseException2 extends Exception
{
    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = -3451891568732139439L;

    /**
     * Constructor.
     */
    public ParseException2()
    {
        // This is a checked exception, so callers of every adapter and factory method that
        // declares it must catch or rethrow it. Each constructor only forwards to Exception.
        super();
    }

    /**
     * Constructor.
     *
     * @param detailMessage The detail message of the throwable.
     * @param throwable     The throwable instance.
     */
    public ParseException2(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    /**
     * Constructor.
     *
     * @param detailMessage The detail message of the throwable.
     */
    public ParseException2(String detailMessage)
    {
        super(detailMessage);
    }

    /**
     * Constructor.
     *
     * @param throwable The throwable instance.
     */
    public ParseException2(Throwable throwable)
    {
        super(throwable);
    }
}
