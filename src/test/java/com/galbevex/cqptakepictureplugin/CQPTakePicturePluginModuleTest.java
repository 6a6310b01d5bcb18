/*
 * Robolectric tests that drive CQPTakePicturePluginModule through PluginExample.Host. Each test
 * calls a module method with a JSON options object and a callback. host.open() then starts
 * whatever screen the module requested, and a shutter click runs the real capture path. handBack
 * delivers the finished screen's result to the module, whose callback maps collect in results.
 * Together they fix the answers: code 0 with an existing file at saveImagePath, the success map
 * from setButtonContent and the close methods, the -1 "参数有误" map for a bad or missing unreadCount,
 * and that video opens only once PERMISSIONS are granted.
 */
package com.galbevex.cqptakepictureplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CQPTakePicturePluginModuleTest {
    /**
     * The map the module returns for a successful setButtonContent or close call.
     */
    private static final Map<String, Object> SUCCESS = Map.of("code", 0, "msg", "成功");
    private final List<Map<?, ?>> results = new ArrayList<>();
    /**
     * Collects every callback map in call order, so results.get(0) is the first answer.
     */
    private final JSCallback callback = data -> results.add((Map<?, ?>) data);
    private PluginExample.Host host;

    @Before
    public void setUp() {
        // setupActivity runs Host.onCreate, so the module has its WXSDKInstance before any call.
        host = Robolectric.setupActivity(PluginExample.Host.class);
    }

    private <T extends Activity> T open(boolean video) throws Exception {
        if (video) {
            // Without this grant, showVideoRecord only requests permissions and opens no screen,
            // as missingPermissionsAreRequestedAndNothingOpens shows.
            shadowOf(host.getApplication()).grantPermissions(PluginExample.PERMISSIONS);
            host.module.showVideoRecord(JSON.parseObject("{}"), callback);
        } else {
            // fastjson accepts unquoted keys and single-quoted strings here.
            host.module.showTakePicture(JSON.parseObject("{unreadCount:3,locationTitle:'A'}"), callback);
        }
        return host.open();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showTakePictureShowsTheOptionsAndReportsTheSavedPhoto() throws Exception {
        TakePictureActivity photo = open(false);
        assertEquals("3", text(photo, R.id.unread_count));
        assertEquals("A", text(photo, R.id.location_title));
        photo.findViewById(R.id.shutter).performClick();
        // The module answers only after the screen's result is handed back, so results is empty
        // until this line.
        host.handBack(photo);
        assertEquals(0, results.get(0).get("code"));
        assertTrue(new File((String) results.get(0).get("saveImagePath")).isFile());
    }

    @Test
    public void setButtonContentUpdatesTheOpenScreen() throws Exception {
        TakePictureActivity photo = open(false);
        List<Object> set = new ArrayList<>();
        host.module.setButtonContent(JSON.parseObject("{unreadCount:7,locationTitle:'B'}"), set::add);
        // setButtonContent answers at once and changes the labels on the screen that is already
        // open.
        assertEquals(List.of(SUCCESS), set);
        assertEquals("7", text(photo, R.id.unread_count));
        assertEquals("B", text(photo, R.id.location_title));
        photo.findViewById(R.id.shutter).performClick();
        host.handBack(photo);
        assertEquals(0, results.get(0).get("code"));
    }

    @Test
    public void closeTakePictureFinishesTheScreenAndItsEmptyResultIsIgnored() throws Exception {
        TakePictureActivity photo = open(false);
        host.module.closeTakePicture(callback);
        assertTrue(photo.isFinishing());
        host.handBack(photo);
        // Only the close call's success map is present: the handed-back result of the closed
        // screen produces no second callback.
        assertEquals(List.of(SUCCESS), results);
    }

    @Test
    public void showVideoRecordSavesAStillAndRecordsTheReturnedVideo() throws Exception {
        VideoRecordActivity video = open(true);
        video.findViewById(R.id.shutter).performClick();
        // Keep the reference because the second click sets the field to null. The test relies on
        // the first click having already run the picture callback and started recording.
        MediaRecorder recorder = video.recorder;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        video.findViewById(R.id.shutter).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        host.handBack(video);
        assertEquals(0, results.get(0).get("code"));
        // saveVideoPath must be the file the recorder was told to write.
        assertEquals(shadowOf(recorder).getOutputPath(), results.get(0).get("saveVideoPath"));
        assertTrue(new File((String) results.get(0).get("saveImagePath")).isFile());
    }

    @Test
    public void closeVideoRecordFinishesTheScreenAndItsEmptyResultIsIgnored() throws Exception {
        VideoRecordActivity video = open(true);
        host.module.closeVideoRecord(callback);
        assertTrue(video.isFinishing());
        host.handBack(video);
        assertEquals(List.of(SUCCESS), results);
    }

    @Test
    public void aMissingOrWrongUnreadCountGivesMinusOneAndOpensNothing() throws Exception {
        // An object, an array and a missing unreadCount are each rejected, by both showTakePicture
        // and setButtonContent.
        host.module.showTakePicture(JSON.parseObject("{unreadCount:{}}"), callback);
        host.module.setButtonContent(JSON.parseObject("{unreadCount:[1]}"), callback);
        host.module.showTakePicture(JSON.parseObject("{}"), callback);
        host.module.setButtonContent(JSON.parseObject("{}"), callback);
        Map<String, Object> error = Map.of("code", -1, "msg", "参数有误");
        assertEquals(List.of(error, error, error, error), results);
        // None of the four rejected calls started a screen.
        assertNull(host.open());
    }

    @Test
    public void missingPermissionsAreRequestedAndNothingOpens() throws Exception {
        host.module.showVideoRecord(JSON.parseObject("{}"), callback);
        assertArrayEquals(PluginExample.PERMISSIONS, shadowOf(host).getLastRequestedPermission().requestedPermissions);
        // The only activity started is the system permission request; the next poll is null, so no
        // video screen was launched.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivity().getAction());
        assertNull(shadowOf(host).getNextStartedActivity());
        // No callback fires while permissions are still pending.
        assertTrue(results.isEmpty());
    }

    @Test
    public void aScreenThatCouldNotSaveReportsMinusOne() throws Exception {
        TakePictureActivity photo = open(false);
        // Calls finishWithImage(null) directly to make the screen report a failed save; the same
        // package gives access to the protected method.
        photo.finishWithImage(null);
        host.handBack(photo);
        assertEquals(-1, results.get(0).get("code"));
    }
}
