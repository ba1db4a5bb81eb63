/*
 * Robolectric tests of the ad code: the interstitial manager's singleton counters, their advance
 * when the playlist and search screens go back, the ImageLoader's download-then-cache path against
 * a local HTTP server, and the internal ad adapters' load failure. InterstitialAdManager is a
 * singleton shared across tests, so each test that counts calls release first and then takes a
 * fresh instance.
 */
package com.elterio.mprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.elterio.mprp.activity.InterstitialAdManager;
import com.elterio.mprp.activity.PlaylistActivity;
import com.elterio.mprp.activity.SearchActivity;
import com.elterio.mprp.model.MediaQuery;
import com.elterio.mprp.model.MusicLibrary;
import com.evlara.android.common.image.ImageLoader;
import com.evlara.android.common.image.ImageLoaderConfig;
import com.evlara.android.internalads.adapter.InternalInterstitialAdapter;
import com.evlara.android.internalads.adapter.InternalNativeAdAdapter;
import com.evlara.android.mediation.ProviderInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void interstitialIndexesWrapAndReleaseResets() {
        InterstitialAdManager ads = InterstitialAdManager.getInstance();
        // release resets the shared instance, so counts from earlier tests don't leak in; the
        // instance is fetched again afterwards, as the final check does.
        ads.release();
        ads = InterstitialAdManager.getInstance();
        ads.setPageCount(3);
        int[] pages = new int[4];
        // With a page count of 3 the index steps to 1, then 2, wraps to 0 and goes on to 1.
        for (int i = 0; i < 4; i++) {
            ads.advancePageIndex(true);
            pages[i] = ads.getPageIndex();
        }
        assertEquals("[1, 2, 0, 1]", Arrays.toString(pages));
        // an unchanged page or no count leaves the index
        ads.advancePageIndex(false);
        ads.advanceSessionIndex(true);
        assertEquals(1, ads.getPageIndex());
        assertEquals(0, ads.getSessionIndex());
        ads.release();
        // After release a fresh instance starts again at page index 0.
        assertEquals(0, InterstitialAdManager.getInstance().getPageIndex());
    }

    @Test
    public void backOnPlaylistAndSearchAdvancesBothIndexes() throws Exception {
        AppFixture.installMediaStore();
        // The playlist screen needs a loaded library to take its first playlist from.
        MediaQuery.loadLibrary(RuntimeEnvironment.getApplication(), true, true);
        InterstitialAdManager.getInstance().release();
        InterstitialAdManager ads = InterstitialAdManager.getInstance();
        ads.setPageCount(5);
        ads.setSessionCount(5);
        Intent playlist = new Intent().putExtra("playlist_entry", MusicLibrary.getPlaylists().get(0));
        // Each back press advances both indexes by one; with counts of 5, neither wraps in two
        // presses.
        Robolectric.buildActivity(PlaylistActivity.class, playlist).setup().get().onBackPressed();
        assertEquals(1, ads.getPageIndex());
        assertEquals(1, ads.getSessionIndex());
        Robolectric.buildActivity(SearchActivity.class).setup().get().onBackPressed();
        assertEquals(2, ads.getPageIndex());
        assertEquals(2, ads.getSessionIndex());
    }

    @Test
    public void imageLoaderDisplaysADownloadAndThenServesItFromTheCache() throws Exception {
        // The served body is a 7 by 5 PNG rendered in the JVM.
        BufferedImage served = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(served, "png", png);
        final byte[] body = png.toByteArray();
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            // Counting requests lets the test prove that the cache answered the later calls.
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ImageLoaderConfig config = new ImageLoaderConfig();
            config.cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
            config.cacheVersion = 1;
            config.cacheSize = 1024 * 1024;
            ImageLoader.getInstance().init(config);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";

            ImageView first = new ImageView(RuntimeEnvironment.getApplication());
            ImageLoader.getInstance().display(first, url);
            // Polls up to 500 times 10 ms, running the main looper so the decoded bitmap can be
            // posted to the view.
            for (int i = 0; i < 500 && first.getDrawable() == null; i++) {
                Thread.sleep(10);
                AppFixture.idle();
            }
            Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();

            ImageView second = new ImageView(RuntimeEnvironment.getApplication());
            ImageLoader.getInstance().display(second, url);
            // The second view is filled at once from memory, with the very same bitmap object.
            assertSame(shown, ((BitmapDrawable) second.getDrawable()).getBitmap());
            // a cached download answers once and fetches nothing
            final List<Bitmap> answers = new ArrayList<>();
            ImageLoader.getInstance().download(url, (loadedUrl, bitmap) -> answers.add(bitmap));
            // Waits up to 0.5 s for any second request, which would mean the cache was bypassed.
            for (int i = 0; i < 50 && requests.get() == 1; i++)
                Thread.sleep(10);
            assertEquals(Arrays.asList(shown), answers);
            assertEquals(1, requests.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void internalAdaptersForwardTheNoAdAnswer() {
        final List<String> answers = new ArrayList<>();
        InternalInterstitialAdapter interstitial = new InternalInterstitialAdapter() {
            @Override
            protected void providerLoadFail(int code, String msg) {
                answers.add("interstitial: " + msg);
            }
        };
        InternalNativeAdAdapter nativeAd = new InternalNativeAdAdapter() {
            @Override
            protected void providerLoadFail(int code, String msg) {
                answers.add("native: " + msg);
            }
        };
        // A default ProviderInfo is enough for both adapters to report no ad through
        // providerLoadFail.
        interstitial.load(RuntimeEnvironment.getApplication(), new ProviderInfo());
        nativeAd.load(RuntimeEnvironment.getApplication(), new ProviderInfo());
        // Runs any posted work so both failure answers are in before the check.
        AppFixture.idle();
        assertEquals(Arrays.asList("interstitial: no ad", "native: no ad"), answers);
    }
}
