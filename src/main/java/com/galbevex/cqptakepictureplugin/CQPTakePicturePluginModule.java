/*
 * Exposes camera and video-recording screens to Weex JavaScript. The show methods save the
 * caller's callback in a static field and start TakePictureActivity or VideoRecordActivity for a
 * result; onActivityResult later sends the returned code and file paths to that saved callback.
 * setButtonContent and the close methods act at once on the screen stored in
 * CQPTakePictureConfig.currentContext. Every entry point first copies this module's Weex instance
 * into the shared config.
 */
package com.galbevex.cqptakepictureplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class CQPTakePicturePluginModule extends WXSDKEngine.DestroyableModule {
    /**
     * Static, so only one pending callback exists across all module instances; each newer show call
     * replaces the callback that later results are sent to.
     */
    private static JSCallback videoJsCallback;
    /**
     * Written by showVideoRecord, showTakePicture and setButtonContent; each call replaces the
     * previous options.
     */
    private static JSONObject videoOptions;

    /**
     * 录视频
     */

    @JSMethod(uiThread = true)
    public void showVideoRecord(JSONObject options, JSCallback callback){
        // The callback is saved before the permission check, so when permissions are missing it
        // stays stored, no screen starts and this method reports nothing back to JavaScript.
        videoOptions = options;
        videoJsCallback = callback;
        //在Android中所有的UI操作都需要在主线程中进行
        Context context = mWXSDKInstance.getContext();

        //设置静态变量共享mWXSDKInstance,由于access$get access$set
        CQPTakePictureConfig.getInstance().mWXSDKInstance = mWXSDKInstance;
        //权限检测
        boolean p = PermissionUtil.checkPermission(context);
        // When false, PermissionUtil has already asked for the missing permissions, and the screen
        // opens only on a later call. Request code 11 must match the video branch in
        // onActivityResult.
        if (p) {
            //如果有权限后再打开录像
            Intent intent = new Intent(context, VideoRecordActivity.class);
            ((Activity) context).startActivityForResult(intent, 11);
        }
    }

    /**
     * 拍照
     */
    @JSMethod(uiThread = true)
    public void showTakePicture(JSONObject options, JSCallback callback){
        videoOptions = options;
        videoJsCallback = callback;
        //在Android中所有的UI操作都需要在主线程中进行
        Context context = mWXSDKInstance.getContext();
        //设置静态变量共享mWXSDKInstance,由于access$get access$set
        CQPTakePictureConfig.getInstance().mWXSDKInstance = mWXSDKInstance;
        // Filled and sent only on bad parameters; a successful launch replies later through
        // onActivityResult.
        Map<String,Object> jsMap = new HashMap<>();

        try{
            // getInteger returns a boxed value, so a missing unreadCount unboxes null into a
            // NullPointerException, which this catch reports as a parameter error.
            int unreadCount = options.getInteger("unreadCount");
            // A missing locationTitle is just null and is passed on as such; only unreadCount is
            // required.
            String locationTitle = options.getString("locationTitle");

            //拍照，也遵守由js回调原生出界面的逻辑
            Intent intent = new Intent(context, TakePictureActivity.class);
            // The extras carry both values to TakePictureActivity, started with request code 10,
            // which onActivityResult matches.
            intent.putExtra("unreadCount", unreadCount);
            intent.putExtra("locationTitle", locationTitle);

            ((Activity) context).startActivityForResult(intent, 10);
        }catch (JSONException | NullPointerException e){
            //太乱就不链式写了
            jsMap.put("code",-1);
            jsMap.put("msg","参数有误");
            callback.invoke(jsMap);
            return;
        }
    }

    /**
     * 录视频拍照设置未读消息数量、定位内容
     */
    @JSMethod(uiThread = true)
    public void setButtonContent(JSONObject options, JSCallback callback){
        // Unlike the show methods, this keeps the stored videoJsCallback, so results from an open
        // screen still go to the caller that opened it.
        videoOptions = options;
        //在Android中所有的UI操作都需要在主线程中进行
        //设置静态变量共享mWXSDKInstance,由于access$get access$set
        CQPTakePictureConfig.getInstance().mWXSDKInstance = mWXSDKInstance;
        Map<String,Object> jsMap = new HashMap<>();

        // Either path invokes the callback once: a parse error returns before the success reply
        // below.
        try{
            int unreadCount = options.getInteger("unreadCount");
            String locationTitle = options.getString("locationTitle");

            //上下文
            if(CQPTakePictureConfig.getInstance().currentContext != null){
                ((TakePictureActivity)CQPTakePictureConfig.getInstance().currentContext).setButtonContent(unreadCount, locationTitle);
            }
        }catch (JSONException | NullPointerException e){
            //太乱就不链式写了
            jsMap.put("code",-1);
            jsMap.put("msg","参数有误");
            callback.invoke(jsMap);
            return;
        }
        // Success is reported even when no screen is stored and nothing was updated.
        jsMap.put("code",0);
        jsMap.put("msg","成功");
        callback.invoke(jsMap);
    }
    /**
     * 关闭拍照页面
     */
    @JSMethod(uiThread = true)
    public void closeTakePicture(JSCallback callback){
        //在Android中所有的UI操作都需要在主线程中进行
        //设置静态变量共享mWXSDKInstance,由于access$get access$set
        CQPTakePictureConfig.getInstance().mWXSDKInstance = mWXSDKInstance;
        Map<String,Object> jsMap = new HashMap<>();
        //上下文
        if(CQPTakePictureConfig.getInstance().currentContext != null){
            ((TakePictureActivity)CQPTakePictureConfig.getInstance().currentContext).finish();
        }
        jsMap.put("code",0);
        jsMap.put("msg","成功");
        callback.invoke(jsMap);
    }
    /**
     * 关闭录像页面
     */
    @JSMethod(uiThread = true)
    public void closeVideoRecord(JSCallback callback){
        //在Android中所有的UI操作都需要在主线程中进行
        //设置静态变量共享mWXSDKInstance,由于access$get access$set
        CQPTakePictureConfig.getInstance().mWXSDKInstance = mWXSDKInstance;
        Map<String,Object> jsMap = new HashMap<>();
        //上下文
        if(CQPTakePictureConfig.getInstance().currentContext != null){
            ((VideoRecordActivity)CQPTakePictureConfig.getInstance().currentContext).finish();
        }
        // Finishing the screen this way hands back no result data, so this direct reply is the
        // caller's only notice that the recording screen closed.
        jsMap.put("code",0);
        jsMap.put("msg","成功");
        callback.invoke(jsMap);
    }

    /**
     * A screen closed without a result (closeTakePicture, closeVideoRecord, the back key) hands
     * back no data, and nothing is reported.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Data is checked only for the two codes handled here; any other request code goes to
        // super with data unchanged, null included.
        if ((requestCode == 10 || requestCode == 11) && data == null) return;
        //拍照的回调
        if(requestCode == 10){
            // If the screen set no code extra, -1 is sent, e.g. {code:-1, saveImagePath:null,
            // msg:"成功"}; msg is the same text whatever the code.
            Integer code = data.getIntExtra("code",-1);

            String saveImagePath = data.getStringExtra("saveImagePath");
            // The static field holds the callback of the most recent show call; it is null only if
            // no show call has run.
            if (this.videoJsCallback != null) {
                //或者你可以为了易读，先建一个map，然后把值放进去，
                Map<String,Object> jsMap = new HashMap<>();
                jsMap.put("code",code);
                jsMap.put("saveImagePath",saveImagePath);
                jsMap.put("msg","成功");
                this.videoJsCallback.invoke(jsMap);
            }

        } else if (requestCode == 11){
            //录像的回调
            Integer code = data.getIntExtra("code",-1);

            String saveImagePath = data.getStringExtra("saveImagePath");

            // Video results add saveVideoPath beside saveImagePath; either is null if the screen
            // did not set it.
            String saveVideoPath = data.getStringExtra("saveVideoPath");
            if (this.videoJsCallback != null) {
                //或者你可以为了易读，先建一个map，然后把值放进去，
                Map<String,Object> jsMap = new HashMap<>();
                jsMap.put("code",code);
                jsMap.put("saveImagePath",saveImagePath);
                jsMap.put("saveVideoPath",saveVideoPath);
                jsMap.put("msg","成功");
                this.videoJsCallback.invoke(jsMap);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Nothing is released here, so the static callback and options outlive this module instance.
     */
    @Override
    public void destroy() {

    }


}
