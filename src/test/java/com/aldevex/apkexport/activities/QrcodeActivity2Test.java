package com.aldevex.apkexport.activities;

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

import com.aldevex.apkexport.fileshare.MainService;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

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
    public void sharesTwoApksBehindTheQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi whose address is 127.0.0.1
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        ArrayList<String> paths = new ArrayList<>();
        int port = configure("none", tmp, paths, 20000, 3000);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.get().onBind(null));
        Intent intent = new Intent(app, QrcodeActivity2.class).putExtra("refresh1", 1).putStringArrayListExtra("list1", paths)
                .putStringArrayListExtra("list2", new ArrayList<>(Arrays.asList("Alpha", "Beta")))
                .putStringArrayListExtra("list3", new ArrayList<>(Arrays.asList("1.0", "2.1")));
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
        assertArrayEquals(Files.readAllBytes(new File(paths.get(1)).toPath()), download(port, token, "Beta (2.1)"));
        service.destroy();
    }
}
