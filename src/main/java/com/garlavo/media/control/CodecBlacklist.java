/*
 * Static helpers that pass codec names and device manufacturer/model pairs to NeuPlayer's
 * blacklists. A null array and a device with an empty field are filtered out before any call is
 * made.
 */
package com.garlavo.media.control;

import android.text.TextUtils;

import com.garlavo.media.core.NeuPlayer;

public final class CodecBlacklist
{
    public static void addCodecToBlacklist(String codecName)
    {
        NeuPlayer.addOMXBlacklist(codecName);
    }

    public static void addCodecsToBlacklist(String[] codecNames)
    {
        // A null array is a no-op. Null or empty names inside a non-null array are still passed
        // through one by one.
        if (codecNames != null)
        {
            for (String name : codecNames)
            {
                addCodecToBlacklist(name);
            }
        }
    }

    public static void addDeviceToBlacklist(String manufacturer, String model)
    {
        if (!TextUtils.isEmpty(manufacturer)
                && !TextUtils.isEmpty(model))
        {
            NeuPlayer.addModelBlacklist(manufacturer, model);
        }
    }

}
