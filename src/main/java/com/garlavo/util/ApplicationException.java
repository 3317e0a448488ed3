/*
 * Checked exception with an optional message; there is no constructor taking a cause.
 */
package com.garlavo.util;

public class ApplicationException extends Exception
{
	private static final long serialVersionUID = 1L;

    public ApplicationException()
    {
        super();
    }
    
    public ApplicationException(String message) 
    {
        super(message);
    }
}
