/*
 * Holds one lazily created shared instance whose public fields pass the current Android context
 * and Weex instance between the plugin module and its screens.
 */
package com.galbevex.cqptakepictureplugin;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;

/**
 * 配置
 */
public class CQPTakePictureConfig {
    private static CQPTakePictureConfig obj = null;

    public static CQPTakePictureConfig getInstance() {
        if(obj == null){
            obj = new CQPTakePictureConfig();
        }
        return obj;
    }
    //公共上下文
    public Context currentContext;
    //公共WXSDk上下文
    public WXSDKInstance mWXSDKInstance;


}
