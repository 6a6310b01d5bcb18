/*
 * A runnable walkthrough of the plugin plus the harness the tests share. Host is an Activity that
 * owns the module, gives it a WXSDKInstance bound to itself, and forwards onActivityResult to it.
 * open() and handBack() take the place of the system launching the requested screen and returning
 * its result. run() goes through four flows in order: a photo with a label update, a closed photo
 * screen, granting permissions and recording a video, and a closed video screen. Each callback is
 * printed, and the options can be replaced through the "options" system property.
 */
package com.galbevex.cqptakepictureplugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: Host is the uni-app page's container activity, run() its script, printing every
 * callback's map. Run with: mvn test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /**
     * The four permissions granted together before showVideoRecord can open its screen.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The page's container: owns the WXSDKInstance and hands every result on to the module. */
    public static class Host extends Activity {
        public final CQPTakePicturePluginModule module = new CQPTakePicturePluginModule();
        private Intent request;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must be set before any module call; setupActivity guarantees onCreate has run.
            module.mWXSDKInstance = new WXSDKInstance(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Without this forwarding, the module would never see a screen's result and its
            // callback would not fire.
            module.onActivityResult(requestCode, resultCode, data);
        }

        /** Starts the screen that the module asked for, or returns null when it asked for none. */
        @SuppressWarnings("unchecked")
        public <T extends Activity> T open() throws ClassNotFoundException {
            // Takes the next intent started for a result; null means the module started none.
            ShadowActivity.IntentForResult started = shadowOf(this).getNextStartedActivityForResult();
            if (started == null) return null;
            // Kept so handBack can hand the result back against the same request.
            request = started.intent;
            // The cast is unchecked, so the caller's variable must match the screen started, for
            // example VideoRecordActivity after showVideoRecord.
            Class<T> screen = (Class<T>) Class.forName(request.getComponent().getClassName());
            // setup() runs the screen through create, start and resume, so its camera is opened
            // and its views are set before it is returned.
            return Robolectric.buildActivity(screen, request).setup().get();
        }

        /** Hands the finished screen's result back, as the system does. */
        public void handBack(Activity screen) {
            // receiveResult matches the stored request and calls Host.onActivityResult with the
            // screen's result code and Intent.
            shadowOf(this).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }

    @Test
    public void run() throws Exception {
        Host host = Robolectric.setupActivity(Host.class);
        JSCallback print = data -> System.out.println("callback: " + data);
        // Without -Doptions, this literal is used.
        JSONObject options = JSON.parseObject(System.getProperty("options", "{unreadCount:3,locationTitle:'西湖'}"));

        host.module.showTakePicture(options, print);
        TakePictureActivity photo = host.open();
        // Changes the labels while the photo screen is open, before the shutter is pressed.
        host.module.setButtonContent(JSON.parseObject("{unreadCount:5,locationTitle:'外滩'}"), print);
        photo.findViewById(R.id.shutter).performClick();
        host.handBack(photo);

        host.module.showTakePicture(options, print);
        photo = host.open();
        // Closes the screen without a shot; handBack then delivers its empty result.
        host.module.closeTakePicture(print);
        host.handBack(photo);

        // Granted only here, so the two photo flows above run without these permissions.
        shadowOf(host.getApplication()).grantPermissions(PERMISSIONS);
        host.module.showVideoRecord(options, print);
        VideoRecordActivity video = host.open();
        // The first click saves a still and starts recording; the second stops it and finishes the
        // screen.
        video.findViewById(R.id.shutter).performClick();
        video.findViewById(R.id.shutter).performClick();
        host.handBack(video);

        host.module.showVideoRecord(options, print);
        video = host.open();
        host.module.closeVideoRecord(print);
        host.handBack(video);
    }
}
