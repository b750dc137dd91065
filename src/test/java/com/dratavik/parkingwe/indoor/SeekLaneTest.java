/*
 * Robolectric test of the web-based parking map screen. The screen loads a page into a DMap web
 * view, receives events that the test fires with dispatchFromPage, and answers by evaluating
 * JavaScript. The test passes floor and space number extras, checks that commands wait for the
 * page's mapConfigReady event, and answers native-method and status queries. It then runs a beacon
 * search that needs Bluetooth on and relays radio results to the page each second until stopped.
 * The CommandResult callback collects the replies to the page in answers.
 */
package com.dratavik.parkingwe.indoor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.SeekLaneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mapsdk.seeklane.com.CommandResult;
import mapsdk.seeklane.com.DMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SeekLaneTest extends AppTestBase {

    private final List<String> answers = new ArrayList<>();
    private final CommandResult answer = new CommandResult() {
        @Override
        public void onCommandResult(String s) {
            answers.add(s);
        }
    };

    /**
     * Returns the most recent reply. It throws if the page has had no reply yet.
     */
    private String lastAnswer() {
        return answers.get(answers.size() - 1);
    }

    /** The last message to the page, its JSON string layers unescaped. */
    private static String sentToPage(DMap map) {
        return shadowOf(map).getLastEvaluatedJavascript().replace("\\", "")
                .replace("u003d", "=").replace("u0026", "&");
    }

    /** An iBeacon advertisement as the radio delivers it. */
    private static ScanResult iBeacon(BluetoothAdapter adapter, int major, int minor, int rssi) {
        // Builds a 27-byte advertisement. Bytes 6 to 21 take 0xA0 to 0xAF, and major and minor are
        // written high byte first, so minor 7 puts 0 at byte 24 and 7 at byte 25.
        byte[] ad = new byte[27];
        ad[0] = 26;
        ad[1] = (byte) 0xFF;
        ad[2] = 0x4C;
        ad[3] = 0x00;
        ad[4] = 0x02;
        ad[5] = 0x15;
        for (int i = 0; i < 16; i++) {
            ad[6 + i] = (byte) (0xA0 + i);
        }
        ad[22] = (byte) (major >> 8);
        ad[23] = (byte) major;
        ad[24] = (byte) (minor >> 8);
        ad[25] = (byte) minor;
        ad[26] = (byte) -59;
        // ScanRecord.parseFromBytes is hidden from apps, so it is called by reflection. The record
        // and the given rssi then go into a ScanResult for a fixed device address.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, ad));
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, rssi, 0L);
    }

    @Test
    public void pageFindsMySpaceAndHearsTheBeacons() throws Exception {
        // Order details pass the space's floor text and number.
        Bundle extras = new Bundle();
        extras.putString("floor", "B2层");
        extras.putString("number", "101");
        ActivityController<SeekLaneActivity> controller = Robolectric.buildActivity(SeekLaneActivity.class,
                new Intent().putExtras(extras)).setup();
        SeekLaneActivity screen = controller.get();
        DMap map = (DMap) screen.findViewById(R.id.webView);
        // The URL is decoded before matching, because the JSON app data is URL-encoded in the
        // query.
        String url = URLDecoder.decode(shadowOf(map).getLastLoadedUrl(), "UTF-8");
        assertTrue(url, url.startsWith("https://location.seeklane.com/seeklane/single-park/index.html?appData="));
        assertTrue(url, url.contains("\"appCode\":\"YOUR_MAP_KEY\""));

        // Until the page reports its map config, commands are refused.
        shadowOf(screen).clickMenuItem(Menu.FIRST + 99);
        assertEquals("map is not ready", ShadowToast.getTextOfLatestToast());

        map.dispatchFromPage("mapConfigReady", "{}", null);
        // mapConfigReady makes the screen send a type 1 parking query built from the extras, with
        // B2层 cut to B2, and show a dialog. The same menu item then sends type 3 for that space.
        assertTrue(sentToPage(map).contains("\"type\":\"parking\",\"value\":\"type=1&floor=B2&parkingNumber=101\""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(screen).clickMenuItem(Menu.FIRST + 99);
        assertTrue(sentToPage(map).contains("type=3&floor=B2&parkingNumber=101"));

        // The page asks which native methods exist: startBeaconSearch gets true and openDoor gets
        // false. A position status callback is acknowledged with true.
        map.dispatchFromPage("hasNativeMethod", "startBeaconSearch", answer);
        assertTrue(lastAnswer().contains("true"));
        map.dispatchFromPage("hasNativeMethod", "openDoor", answer);
        assertTrue(lastAnswer().contains("false"));
        map.dispatchFromPage("positionStatusCallBack", "{\"floor\":\"B2\"}", answer);
        assertTrue(lastAnswer().contains("true"));

        // Bluetooth off: the search is refused; on: the beacons seen reach the page each second.
        map.dispatchFromPage("startBeaconSearch", null, answer);
        // The adapter is still disabled, so the first search is refused. After it is enabled, the
        // second search registers a scan callback, read back from the scanner shadow.
        assertTrue(lastAnswer().contains("false"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        map.dispatchFromPage("startBeaconSearch", null, answer);
        assertTrue(lastAnswer().contains("true"));
        ScanCallback radio = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iBeacon(adapter, 10, 7, -70));
        // Idling the main looper for one second lets the relay post one onBeaconUpdate carrying
        // minor 7.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        String js = sentToPage(map);
        assertTrue(js, js.contains("\"handlerName\":\"onBeaconUpdate\"") && js.contains("\"minor\":7"));

        map.dispatchFromPage("stopBeaconSearch", null, answer);
        assertTrue(lastAnswer().contains("true"));
        // Stopping must unregister the scan callback. The controller is then taken through pause,
        // stop and destroy.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        controller.pause().stop().destroy();
    }
}
