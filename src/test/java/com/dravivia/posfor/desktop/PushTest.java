/*
 * Checks that cloud push reaches Flutter. Listening starts before the activity is set up, so the
 * device token sent during start-up is recorded. The token asked for over the channel must be
 * non-empty and match that recorded push. A server message sent through PushAgent must then arrive
 * as sendUmengPushMessage after the main looper runs.
 */
package com.dravivia.posfor.desktop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void deviceTokenAndPushMessagesReachFlutter() {
        Dart.listen();
        Robolectric.buildActivity(MainActivity.class).setup();
        String token = (String) Dart.call("getUmengPushDeviceToken", null);
        assertFalse(token.isEmpty());
        assertTrue(Dart.pushed.toString(), Dart.pushed.contains(Dart.MAIN + " sendUmengDeviceToken " + token));

        PushAgent.serverSends("{\"title\":\"new order\",\"id\":7}");
        ShadowLooper.idleMainLooper();
        assertTrue(Dart.pushed.contains(Dart.MAIN + " sendUmengPushMessage {\"title\":\"new order\",\"id\":7}"));
    }
}
