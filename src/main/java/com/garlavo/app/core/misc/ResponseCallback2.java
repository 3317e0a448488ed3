package com.garlavo.app.core.misc;

import com.android.volley.p;

/**
 * One object implementing both p.a_2 and p.b_2<T>, so it can fill either role.
 */
public interface ResponseCallback2<T> extends p.a_2, p.b_2<T> {

}
