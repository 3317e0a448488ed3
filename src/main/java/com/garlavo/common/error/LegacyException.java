/*
 * Checked exception marked deprecated that adds no members beyond a fixed serialization ID.
 */
package com.garlavo.common.error;

@Deprecated
public class LegacyException extends Exception {
    private static final long serialVersionUID = -8457929466715754693L;

}
