package activity.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.rewardz.knrewards.R;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import provider.EventsProvider;
import testsupport.ServerTest;
import unnamed.AppSettings;
import unnamed.EventImage;
import unnamed.FileResultReceiver;

public class EventDetailActivityTest extends ServerTest {

    @Test
    public void eventRowOpensTheEventFromTheServer() {
        logIn("anna@acme.test", "Anna#2024");
        // As EventAdapter's row (and the notification popup) start it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("id", "1");
        EventDetailActivity detail = launch(EventDetailActivity.class, intent);
        TextView name = detail.findViewById(R.id.tv_event_name);
        idleUntil(() -> name.getText().length() > 0);
        assertEquals("Town hall", name.getText().toString());
        assertEquals("Auditorium, 1 Orchard Rd", ((TextView) detail.findViewById(R.id.tv_event_address)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_event_date)).getText().toString().endsWith(", 10:00 - 12:00"));
    }

    /** The event's image is fetched over HTTPS (the service needs it) from a server relaying the stand-in's image. */
    @Test
    public void downloadServiceSavesTheLastImageAndReportsItsPath() throws Exception {
        logIn("anna@acme.test", "Anna#2024");
        char[] pw = "secret".toCharArray();
        File ks = File.createTempFile("tls", ".p12");
        ks.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "t",
                "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(),
                "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { store.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        List<String> asked = new ArrayList<>();
        https.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            byte[] img;
            try (InputStream in = new URL(server.baseUrl() + ex.getRequestURI().getPath().substring(1)).openStream()) { img = in.readAllBytes(); }
            ex.sendResponseHeaders(200, img.length);
            ex.getResponseBody().write(img);
            ex.close();
        });
        https.start();
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) { }
            public void checkServerTrusted(X509Certificate[] c, String a) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(trustAll.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((h, s) -> true);
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppSettings.getInstance(app).setBaseUrl("https://localhost:" + https.getAddress().getPort() + "/");
            String[] result = new String[1];
            FileResultReceiver.ResultListener listener = new FileResultReceiver.ResultListener() {
                public void onFailure() { result[0] = "failed"; }
                public void onSuccess(String filePath) { result[0] = filePath; }
            };
            ArrayList<EventImage> images = new ArrayList<>(Arrays.asList(new EventImage("/media/events/1.png", 7), new EventImage("/media/events/2.png", 8)));
            // The last image of the list: its completion is reported with the saved file's path.
            DownloadEventImageIntentService.startDownload(app, listener, images, "Town hall", 1);
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(DownloadEventImageIntentService.class, started).create().handleIntent();
            idleUntil(() -> result[0] != null);
            assertEquals(List.of("/media/events/2.png"), asked);
            File saved = new File(result[0]);
            assertEquals("Town hall.jpeg", saved.getName());
            try (InputStream in = new URL(server.baseUrl() + "media/events/2.png").openStream()) {
                assertTrue(Arrays.equals(in.readAllBytes(), Files.readAllBytes(saved.toPath())));
            }
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals("Download Complete", shadowOf(nm).getNotification(8).extras.getString(Notification.EXTRA_TITLE));

            // A server that can't be reached: the failure notification and onFailure.
            result[0] = null;
            https.stop(0);
            DownloadEventImageIntentService.startDownload(app, listener, images, "Town hall", 0);
            Robolectric.buildIntentService(DownloadEventImageIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
            idleUntil(() -> result[0] != null);
            assertEquals("failed", result[0]);
            assertEquals("Download Failed", shadowOf(nm).getNotification(7).extras.getString(Notification.EXTRA_TITLE));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
            https.stop(0);
            ks.delete();
        }
    }

    @Test
    public void rsvpStoreKeepsEachEventsAnswer() {
        Robolectric.setupContentProvider(EventsProvider.class, "com.root.rewardz.event");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri event7 = Uri.parse("content://com.root.rewardz.event/events_rsvp/7");
        Uri event8 = Uri.parse("content://com.root.rewardz.event/events_rsvp/8");
        ContentValues values = new ContentValues();
        values.put("event_pk", 7);
        values.put("rsvp_state", "going");
        assertEquals(event7 + "/1", String.valueOf(resolver.insert(event7, values)));
        values.put("event_pk", 8);
        resolver.insert(event8, values);
        values.put("rsvp_state", "not going");
        assertEquals(1, resolver.update(event8, values, "event_pk=?", new String[]{"8"}));
        assertEquals(List.of("going"), states(resolver.query(event7, new String[]{"rsvp_state"}, null, null, null)));
        assertEquals(List.of("not going"), states(resolver.query(event8, new String[]{"rsvp_state"}, null, null, null)));
        assertEquals("vnd.android.cursor.item/com.root.rewardz.event/events_rsvp", resolver.getType(event7));
    }

    static List<String> states(Cursor c) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        return out;
    }
}
