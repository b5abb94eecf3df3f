/*
 * Exercises the update check in the other menu against a local HttpServer. The server listens on
 * localhost at the port and path taken from R.string.update_url, so the app's request lands there.
 * serve reads that address from main and must come after launch. stopServer frees the port after
 * each test. requests counts hits, so a test can show that no request was made.
 */
package seltaza.com.sm9300.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import seltaza.com.sm9300.AppTest;
import seltaza.com.sm9300.R;

/** Other menu, update: the version file comes from a server on this machine, at the update address. */
public class UpdateTest extends AppTest {
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    private void serve(String versionFile) throws Exception {
        URL address = new URL(main.getString(R.string.update_url));
        // A backlog of 0 lets the system pick its default.
        server = HttpServer.create(new InetSocketAddress("localhost", address.getPort()), 0);
        server.createContext(address.getPath(), exchange -> {
            requests.incrementAndGet();
            byte[] body = versionFile.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which can differ from the string's character
            // count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void checkForUpdate() {
        click(R.id.btn_bottom_other);
        click(R.id.ckb_update);
        // One of the two outcomes must appear: a toast for up to date, failure or no network, or a
        // dialog when an update is found.
        idleUntil(() -> lastToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void aNewerVersionIsOfferedAndConfirmingOpensItsDownloadAddress() throws Exception {
        launch();
        // Serves the shared version file, which the test expects to offer version 1.1.
        serve(new String(Files.readAllBytes(Paths.get("stubs/update-server/version.json")), StandardCharsets.UTF_8));
        checkForUpdate();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.update_found, "1.1"), shadowOf(dialog).getMessage().toString());
        // Clears activities started earlier, so the next one read must come from the confirm
        // button.
        shadowOf(main).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://localhost:8765/app.apk"), view.getData());
    }

    @Test
    public void theSameVersionIsUpToDate() throws Exception {
        launch();
        // versionCode 1 is treated as the installed version, so no dialog appears and a toast says
        // the app is up to date.
        serve("{\"versionCode\": 1, \"versionName\": \"1.0\", \"url\": \"http://localhost:8765/app.apk\"}");
        checkForUpdate();
        assertEquals(main.getString(R.string.update_latest), lastToast());
    }

    @Test
    public void anUnreachableServerFailsTheCheck() {
        launch();
        // serve is never called, so nothing listens and the request fails.
        checkForUpdate();
        assertEquals(main.getString(R.string.update_failed), lastToast());
    }

    @Test
    public void withoutANetworkNothingIsAsked() throws Exception {
        launch();
        serve("{}");
        // A null active network means no connection, and the check must stop before any request,
        // leaving requests at 0.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        checkForUpdate();
        assertEquals(main.getString(R.string.net_not_available), lastToast());
        assertEquals(0, requests.get());
    }
}
