package com.aldevex.apkexport.activities;

import static fileshare.server.RequestHandlerTest.body;
import static fileshare.server.RequestHandlerTest.configure;
import static fileshare.server.RequestHandlerTest.download;
import static fileshare.server.RequestHandlerTest.find;
import static fileshare.server.RequestHandlerTest.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import android.widget.CompoundButton;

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
import java.net.ServerSocket;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class QrcodeActivity2Test {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();

    /** Wi-Fi whose address is 127.0.0.1. */
    void wifi() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }

    /** Binds to MainService reach this one. */
    ServiceController<MainService> service(boolean create) {
        // With create true the service's onCreate runs first; startErrorShowsTheSwitchOff then
        // waits for the service's error message.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class);
        if (create) service.create();
        // Any bindService for MainService's component gets this binder, so the screen talks to the
        // test's own service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.get().onBind(null));
        return service;
    }

    /** The screen as the main screen opens it (refresh1 0), with its window focused and the service's answer in. */
    ActivityController<QrcodeActivity2> open() {
        // The screen gets window focus after setup, then a 600 ms idle lets the service's answer
        // reach it.
        ActivityController<QrcodeActivity2> screen = Robolectric.buildActivity(QrcodeActivity2.class, new Intent()).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return screen;
    }

    @Test
    public void sharesTheTwoApksCheckedOnTheMainScreenBehindTheQrCode() throws Exception {
        wifi();
        // configure is given "none", the temporary folder and an empty list, and returns the port
        // that the QR code must carry.
        int port = configure("none", tmp, new ArrayList<>());
        ServiceController<MainService> service = service(true);
        // Alpha and beta, checked on the main screen (its list has a header row), behind its QR button.
        new MainActivityTest().device();
        MainActivity main = MainActivityTest.start();
        for (int i = 0; i < main.adapter.getCount(); i++) {
            String pkg = ((AppInfo) main.adapter.getItem(i)).getPackageName();
            // Position i + 1 skips the header row, so list position and adapter index differ by
            // one.
            main.binding.listviewApp.setItemChecked(i + 1, pkg.equals(StandInDevice.ALPHA) || pkg.equals(StandInDevice.BETA));
        }
        main.binding.btnBottomBarQrcode.performClick();
        // Adds refresh1 1 to the intent the QR button started. The screen then starts MainService
        // itself, as the started-service check shows.
        Intent intent = shadowOf(main).getNextStartedActivity().putExtra("refresh1", 1);
        ArrayList<String> paths = intent.getStringArrayListExtra("list1");
        QrcodeActivity2 activity = Robolectric.buildActivity(QrcodeActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Bitmap qr = activity.qrBitmap;
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        // Decodes the bitmap's ARGB pixels with ZXing. The PURE_BARCODE hint tells the reader the
        // image holds only the code.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        assertEquals("http://127.0.0.1:" + port, url);

        // The first GET of "/" sets a token cookie, which the later requests send.
        String token = find("Set-Cookie: token=(\\w+)", get(port, "/", null));
        JSONArray files = new JSONObject(body(get(port, "/getfiles", token))).getJSONArray("files");
        assertEquals(2, files.length());
        for (int i = 0; i < 2; i++) {
            // The listing follows the order of list1, so each download is compared with the APK at
            // the same index.
            assertArrayEquals(Files.readAllBytes(new File(paths.get(i)).toPath()), download(port, token, files.getString(i)));
        }
        // Shuts the service down at the end of the test.
        service.destroy();
    }

    @Test
    public void serviceSwitchedOffStaysOffOnFocusAndIsNotUnboundAgainAtDestroy() throws Exception {
        wifi();
        // No create here: this test only needs the binder for the switch.
        service(false);
        ActivityController<QrcodeActivity2> screen = open();
        CompoundButton toggle = screen.get().binding.fragmentStatusSwitch;
        // The switch is checked once the service's answer is in.
        assertTrue(toggle.isChecked());
        // The switch is pressed before the click, as a touch would leave it, and performClick then
        // turns it off.
        toggle.setPressed(true);
        toggle.performClick();
        // Losing and regaining focus must not turn the switch back on.
        screen.windowFocusChanged(false).windowFocusChanged(true);
        assertFalse(toggle.isChecked());
        // The switch has unbound the connection; unbinding it again throws, as on a device.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // Destroy completes only if the screen does not unbind a second time.
        screen.pause().stop().destroy();
    }

    @Test
    public void startErrorShowsTheSwitchOff() throws Exception {
        wifi();
        // The ServerSocket holds the configured port for the whole block, so the service cannot
        // use it and reports an error.
        try (ServerSocket taken = new ServerSocket(configure("none", tmp, new ArrayList<>()))) {
            ServiceController<MainService> service = service(true);
            while (service.get().getErrorMessage().isEmpty()) Thread.sleep(10);
            ActivityController<QrcodeActivity2> screen = open();
            // The screen shows the service's message in an alert dialog and leaves the switch off.
            assertEquals(service.get().getErrorMessage(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertFalse(screen.get().binding.fragmentStatusSwitch.isChecked());
        }
    }

    @Test
    public void refreshWithoutWifiOfARunningServiceLetsBackClose() {
        // Marks the service as already running, and no Wi-Fi is set up in this test.
        service(false).get().started = true; // started by an earlier opening of the screen
        QrcodeActivity2 screen = Robolectric.buildActivity(QrcodeActivity2.class, new Intent().putExtra("refresh1", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Even with refresh1 1 and no Wi-Fi, back must finish the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
