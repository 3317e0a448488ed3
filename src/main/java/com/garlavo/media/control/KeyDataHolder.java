/*
 * Serializable wrapper that exposes a single DataType.KeyData field to this package through a
 * package-private getter.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.io.Serializable;

public class KeyDataHolder implements Serializable
{
    private static final long serialVersionUID = -548492387678694058L;

    DataType.KeyData getKeyData()
    {
        return keyData;
    }

    private DataType.KeyData keyData;

}
