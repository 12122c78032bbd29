package com.aldevex.apkexport.activities;

import static fileshare.server.RequestHandlerTest.body;
import static fileshare.server.RequestHandlerTest.configure;
import static fileshare.server.RequestHandlerTest.download;
import static fileshare.server.RequestHandlerTest.find;
import static fileshare.server.RequestHandlerTest.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.model.AppInfo;

import com.aldevex.apkexport.fileshare.MainService;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import device.StandInDevice;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class QrcodeActivity2Test {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sharesTheTwoApksCheckedOnTheMainScreenBehindTheQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi whose address is 127.0.0.1
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        int port = configure("none", tmp, new ArrayList<>());
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.get().onBind(null));
        // Alpha and beta, checked on the main screen (its list has a header row), behind its QR button.
        new MainActivityTest().device();
        MainActivity main = MainActivityTest.start();
        for (int i = 0; i < main.adapter.getCount(); i++) {
            String pkg = ((AppInfo) main.adapter.getItem(i)).getVersion();
            main.binding.listviewApp.setItemChecked(i + 1, pkg.equals(StandInDevice.ALPHA) || pkg.equals(StandInDevice.BETA));
        }
        main.binding.btnBottomBarQrcode.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity().putExtra("refresh1", 1);
        ArrayList<String> paths = intent.getStringArrayListExtra("list1");
        QrcodeActivity2 activity = Robolectric.buildActivity(QrcodeActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Bitmap qr = activity.qrBitmap;
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        assertEquals("http://127.0.0.1:" + port, url);

        String token = find("Set-Cookie: token=(\\w+)", get(port, "/", null));
        JSONArray files = new JSONObject(body(get(port, "/getfiles", token))).getJSONArray("files");
        assertEquals(2, files.length());
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(new File(paths.get(i)).toPath()), download(port, token, files.getString(i)));
        }
        service.destroy();
    }
}
