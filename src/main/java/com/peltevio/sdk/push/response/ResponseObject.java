/*
 * Holds the parsed JSON body that response listeners receive.
 */
package com.peltevio.sdk.push.response;

import org.json.JSONObject;

/**
 * @Description: 回调处理类
 */
public class ResponseObject {
        public JSONObject mJsonObject;

}
