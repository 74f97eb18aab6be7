package com.peltevio.sdk.push.response;

import android.os.Bundle;

/**
 * @Description: PushResponse回调方法
 */
public interface ResponseListener<T> {
    /** Called when a response is received. */
    public void onResponse(T response,Bundle bundle);

}
