/*
 * Looks up the keyset id stored for an offline path through LicenseDbHelper, and stamps the
 * activation time for that path.
 */
package com.garlavo.media.control;

import android.text.TextUtils;

public class LicenseCache
{
    private static LicenseCache instance = null;
    private LicenseDbHelper dbHelper = null;

    public static LicenseCache getInstance()
    {
        return instance;
    }

    public byte[] getKeySetBytes(String offlinePath)
    {
        byte[] keySetBytes = null;
        // An empty path returns null. A path with no stored id returns an empty array. Otherwise
        // the id is returned as bytes in the platform default charset.
        if (TextUtils.isEmpty(offlinePath)) return null;
        String keySetId = dbHelper.findKeysetId(offlinePath);

        if (!TextUtils.isEmpty(keySetId))
        {
            keySetBytes = keySetId.getBytes();
        }
        else
        {
            keySetBytes = new byte[0];
        }

        return keySetBytes;
    }

    public void recordActivation(String offlinePath)
    {
        dbHelper.updateActivationTime(offlinePath, System.currentTimeMillis());
    }
}
