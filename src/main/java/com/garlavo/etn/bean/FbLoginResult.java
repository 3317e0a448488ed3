/*
 * Bridges a web login page back into the app. Once added to a WebView as a JavaScript interface,
 * its four WebViewCallback overloads can be called from page script. The overloads differ only in
 * how many strings they take: seven, five, six and four. Each one maps its arguments into
 * saveInfo, which hands them to ShareDataManager, and then notifies the listener passed to the
 * constructor. Several callbacks pass values through getContent, which keeps only the text after
 * the first '='.
 */
package com.garlavo.etn.bean;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.garlavo.etn.application.manager.ShareDataManager;

import java.io.Serializable;

public class FbLoginResult implements Serializable
{

    public interface OnFBLogInFinishListener
    {
        void onFBLogInFinish();

    }


    private OnFBLogInFinishListener listener;

    public FbLoginResult(OnFBLogInFinishListener listener)
    {
        this.listener=listener;
    }

    /**
     * Seven-argument form. The three flag strings pass through getContent before Boolean.valueOf,
     * so "hasSubscription=true" becomes true, while a bare "true" with no '=' becomes "" and
     * therefore false. eXTUID, the names and userID are stored raw, and token and email are saved
     * empty.
     */
    @JavascriptInterface
    public void WebViewCallback(String wasfreeTrial, String hasFreeTrial, String eXTUID, String hasSubscription, String firstName, String lastName,String userID)
    {
        saveInfo(Boolean.valueOf(getContent(wasfreeTrial)),
                Boolean.valueOf(getContent(hasFreeTrial)),
                eXTUID,
                Boolean.valueOf(getContent(hasSubscription)),
                firstName,
                lastName,
                userID,"","");
        // The listener is notified only after saveInfo returns; a null listener skips
        // notification.
        if(listener!=null)
        {
            listener.onFBLogInFinish();
        }
    }
    /**
     * Five-argument form. Username is saved as the external referrer id and email is kept. Every
     * flag is false, user id and token are empty, and dob is ignored. Each kept value is the text
     * after its first '='.
     */
    @JavascriptInterface
    public void WebViewCallback(String lastName, String username, String email, String dob, String firstName)
    {
        saveInfo(false,
                false,
                getContent(username),
                false,
                getContent(firstName),
                getContent(lastName),
                "","",getContent(email));
        if(listener!=null)
        {
            listener.onFBLogInFinish();
        }
    }

    /**
     * Six-argument form. It maps like the five-argument form, with userName as the referrer id,
     * and ignores dob and transientUser.
     */
    @JavascriptInterface
    public void WebViewCallback(String firstName,String lastName,String dob,String transientUser,String email,String userName)
    {
        saveInfo(false,
                false,
                getContent(userName),
                false,
                getContent(firstName),
                getContent(lastName),
                "","",getContent(email));
        if(listener!=null)
        {
            listener.onFBLogInFinish();
        }
    }

    /**
     * Four-argument form. Unlike the others, username and hasSubscription are used raw, so
     * hasSubscription counts only if it is "true" in any letter case. trackUsername, after its
     * '=', is stored as the user id; lastName, token and email are empty.
     */
    @JavascriptInterface
    public void WebViewCallback(String firstName,String trackUsername,String hasSubscription,String username)
    {
        saveInfo(false,
                false,
                username,
                Boolean.valueOf(hasSubscription),
                getContent(firstName),
                "",
                getContent(trackUsername), "", "");
        if (listener != null)
        {
            listener.onFBLogInFinish();
        }
    }


    private void sendFBFinishBroadCast(Context context)
    {
        Intent intent=new Intent("fb_login_finish");
        context.sendBroadcast(intent);
    }

    /**
     * Positions map one-to-one onto saveFBAccountInfo. The third argument is the external referrer
     * id, which the callbacks fill from a uid or a username.
     */
    private void saveInfo(boolean wasFreeTrial,boolean hasFreeTrial,String externalreferrerid,boolean hasSubscription,String firstName,String lastName,String userId,
                          String token,String email)
    {
        ShareDataManager.NLShareData.saveFBAccountInfo(wasFreeTrial,hasFreeTrial,externalreferrerid,hasSubscription,firstName,lastName,userId,token,email);
    }

    // Returns the part after the first "=", or "" when there is none
    private String getContent(String s)
    {
        String result="";
        if(TextUtils.isEmpty(s))
        {
            return result;
        }
        // Only the first '=' splits: "a=b=c" gives "b=c", "key=" gives "", and text without '='
        // gives "" rather than the input.
        if(s.contains("="))
        {
            int index=s.indexOf("=");
            result=s.substring(index+1);
        }
        return result;
    }
}
