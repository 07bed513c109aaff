/*
 * Runs Fresco image loading end to end against a local HTTP server that is started before each
 * test and stopped after it. Each test calls FrescoUtils, ImageUtils or NetImageView. It then
 * pumps the main looper with waitFor until the callbacks it counts have fired, and checks the
 * sizes and pixel colours of the result, using drawn to render a view into a bitmap. Slow paths
 * are held on the release latch so a test can see the state while a load is still under way. stop
 * counts the latch down so no handler thread is left blocked.
 */
package com.priberix.dmallos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.priberix.dmallos.network.LighthousApi;
import com.priberix.dmallos.util.ImageUtils;
import com.priberix.dmallos.util.fresco.FrescoUtils;
import com.priberix.dmallos.view.NetImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * FrescoUtils, ImageUtils and NetImageView against images served from 127.0.0.1, through the Fresco
 * set-up that PriberixMiniOSApplication makes. Paths: "/error..." answers 500, "/slow..." waits for
 * {@link #release}, "....jpg" is the JPEG {@link #jpeg}, "...blue..." is a blue PNG, all else a
 * red PNG; every image is 64x64.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    /**
     * One per test; a test or stop counts it down, and every held /slow request then answers at
     * once.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * A cached pool, so a request blocked on release does not keep the others from being answered.
     */
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws IOException {
        LighthousApi.towerApi = TestHost.towerApi();
        byte[] red = png(Color.RED), blue = png(Color.BLUE), jpeg = jpeg();
        // Port 0 asks for any free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(threads);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            try {
                if (path.startsWith("/slow")) {
                    // Waits 20 seconds at most, so a test that never releases still gets an
                    // answer.
                    release.await(20, TimeUnit.SECONDS);
                }
            } catch (InterruptedException ignored) {
            }
            byte[] body = path.endsWith(".jpg") ? jpeg : path.contains("blue") ? blue : red;
            if (path.startsWith("/error")) {
                // 500 with length -1 sends the headers and no body.
                ex.sendResponseHeaders(500, -1);
            } else {
                ex.getResponseHeaders().add("Content-Type", body == jpeg ? "image/jpeg" : "image/png");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Released first so held handlers return; stop(0) does not wait for open exchanges, and
        // shutdownNow interrupts any handler still waiting.
        release.countDown();
        server.stop(0);
        threads.shutdownNow();
    }

    @Test
    public void loadImageBitmapGivesADecodedCopyOnTheMainThread() throws Exception {
        Got full = new Got(), resized = new Got(), oneSideZero = new Got(), res = new Got();
        // Four loads start at once: full size, a fixed 16x16, a side of 0, and a drawable resource
        // given as a URL. waitFor pumps the main looper until all four report.
        FrescoUtils.getInstance().loadImageBitmap(base + "/full.png", full);
        FrescoUtils.getInstance().loadImageBitmap(base + "/resized.png", 16, 16, resized);
        FrescoUtils.getInstance().loadImageBitmap(base + "/one-side.png", 0, 16, oneSideZero);
        FrescoUtils.getInstance().loadImageBitmap(FrescoUtils.resToUrl(R.drawable.icon_default_300), res);
        waitFor(() -> full.done() && resized.done() && oneSideZero.done() && res.done(), 10_000);

        assertEquals(64, full.bitmap.getWidth());
        assertEquals(Color.RED, full.bitmap.getPixel(32, 32));
        assertEquals(16, resized.bitmap.getWidth());
        assertEquals(16, resized.bitmap.getHeight());
        // A side of 0 gives the image's own 64 px rather than a size scaled from the other side.
        assertEquals(64, oneSideZero.bitmap.getHeight());
        assertEquals(48, res.bitmap.getWidth());
        assertEquals(0xff9e9e9e, res.bitmap.getPixel(24, 24));
        // The callbacks ran on the main looper, which waitFor was pumping.
        assertTrue(full.onMain && resized.onMain && oneSideZero.onMain && res.onMain);
        // the caller's copy outlives Fresco's own bitmap
        Fresco.getImagePipeline().clearCaches();
        assertFalse(full.bitmap.isRecycled());
        assertEquals(Color.RED, full.bitmap.getPixel(32, 32));
    }

    @Test
    public void aJpegLoadsAtASizeWithItsColours() throws Exception {
        Got got = new Got();
        // A 64x64 JPEG is asked for at 16x16, with EXIF that asks for a quarter turn clockwise.
        FrescoUtils.getInstance().loadImageBitmap(base + "/photo.jpg", 16, 16, got);
        waitFor(got::done, 10_000);

        assertEquals(16, got.bitmap.getWidth());
        assertEquals(16, got.bitmap.getHeight());
        // turned as its EXIF says: red now on the right
        assertClose(Color.BLUE, got.bitmap.getPixel(3, 8));
        assertClose(Color.RED, got.bitmap.getPixel(12, 8));
    }

    @Test
    public void loadImageBitmapFailsAtOnceForAnEmptyUrlAndLaterForServerErrorsAndDeadHosts() throws Exception {
        Got empty = new Got(), none = new Got(), error = new Got(), dead = new Got();
        FrescoUtils.getInstance().loadImageBitmap("", empty);
        FrescoUtils.getInstance().loadImageBitmap(null, 16, 16, none);
        // Empty and null URLs fail before the looper is pumped: each count is already 1.
        assertEquals(1, empty.failures);
        assertEquals(1, none.failures);

        FrescoUtils.getInstance().loadImageBitmap(base + "/error.png", error);
        // closedPort gives a port that was free a moment ago and has nothing listening, so the
        // connection is refused.
        FrescoUtils.getInstance().loadImageBitmap("http://127.0.0.1:" + closedPort() + "/x.png", dead);
        waitFor(() -> error.done() && dead.done(), 10_000);
        assertEquals(1, error.failures);
        assertEquals(1, dead.failures);
        assertNull(error.bitmap);
        assertTrue(error.onMain && dead.onMain);
    }

    @Test
    public void getFrescoCacheBitmapAnswersThroughItsHandler() throws Exception {
        List<String> answers = new ArrayList<>();
        List<Bitmap> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bitmap b = (Bitmap) msg.obj;
                got.add(b);
                // Recorded as what:widthxheight/pixel at (8,8), or what:none when obj is null.
                answers.add(msg.what + ":" + (b == null ? "none" : b.getWidth() + "x" + b.getHeight() + "/" + Integer.toHexString(b.getPixel(8, 8))));
            }
        };
        FrescoUtils.getInstance().getFrescoCacheBitmap(handler, base + "/cached.png", 16, 16);
        waitFor(() -> answers.size() == 1, 10_000);
        FrescoUtils.getInstance().getFrescoCacheBitmap(handler, base + "/error.png", 0, 0);
        waitFor(() -> answers.size() == 2, 10_000);
        // Both answers come with what 0: first the image at 16x16 in red, then null for the server
        // error.
        assertEquals(List.of("0:16x16/ffff0000", "0:none"), answers);
        // the receiver's bitmap is its own: Fresco letting its bitmap go leaves it whole
        Fresco.getImagePipeline().clearMemoryCaches();
        assertFalse(got.get(0).isRecycled());
    }

    @Test
    public void aCachedImageIsCopiedWhenItsCopyWaitsWhileFrescoLetsItGo() throws Exception {
        String url = base + "/copied.png";
        Got first = new Got(), cached = new Got();
        FrescoUtils.getInstance().loadImageBitmap(url, first);
        waitFor(first::done, 10_000);
        CountDownLatch copies = new CountDownLatch(1);
        // executeBackgroundTask, FrescoUtils' own executor read by reflection, is given a task
        // that blocks on copies. The second, cached load is started and the memory caches are
        // cleared, and only then is the task let go. The image must still come back red.
        ExecutorService copier = ReflectionHelpers.getField(FrescoUtils.getInstance(), "executeBackgroundTask");
        copier.submit(() -> copies.await(10, TimeUnit.SECONDS));
        FrescoUtils.getInstance().loadImageBitmap(url, cached);
        Fresco.getImagePipeline().clearMemoryCaches();
        copies.countDown();
        waitFor(cached::done, 10_000);
        assertEquals(Color.RED, cached.bitmap.getPixel(32, 32));
    }

    @Test
    public void imageUtilsLoadImageBitmapHandsOnAnImageThatWasStillToFetch() throws Exception {
        // OnLoadedListener is looked up by name and implemented with a dynamic proxy. On onLoaded
        // the proxy keeps its own copy of the bitmap; every method returns null.
        Class<?> type = Class.forName(ImageUtils.class.getName() + "$OnLoadedListener");
        Bitmap[] loaded = {null};
        Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("onLoaded")) {
                loaded[0] = ((Bitmap) args[0]).copy(Bitmap.Config.ARGB_8888, false);
            }
            return null;
        });
        ImageUtils.class.getMethod("loadImageBitmap", Context.class, String.class, int.class, int.class, type)
                .invoke(ImageUtils.getInstance(), RuntimeEnvironment.getApplication(), base + "/fetched.png", 0, 0, listener);
        waitFor(() -> loaded[0] != null, 10_000);
        assertEquals(Color.RED, loaded[0].getPixel(32, 32));
    }

    @Test
    public void clearDataSourceDropsTheLoadsStillUnderWay() throws Exception {
        Got cleared = new Got(), kept = new Got();
        FrescoUtils.getInstance().loadImageBitmap(base + "/slow-cleared.png", cleared);
        // Cleared while the first request is held, so only that load is under way; the second
        // starts afterwards and is unaffected.
        FrescoUtils.getInstance().clearDataSource();
        FrescoUtils.getInstance().loadImageBitmap(base + "/slow-kept.png", kept);
        release.countDown();
        waitFor(kept::done, 10_000);
        assertNotNull(kept.bitmap);
        // A short wait that is expected to time out: the cleared load never calls back, even after
        // its request was released.
        waitFor(cleared::done, 1_000);
        assertFalse(cleared.done());
    }

    @Test
    public void memoryTrimClearsTheBitmapCachesForItsThreeTrimTypesOnly() throws Exception {
        String url = base + "/trim.png";
        // Each type in turn: load, check the bitmap is in the memory cache, trim with that type,
        // then check whether it is gone. The next round loads it again either way.
        for (MemoryTrimType type : MemoryTrimType.values()) {
            Got got = new Got();
            FrescoUtils.getInstance().loadImageBitmap(url, got);
            waitFor(got::done, 10_000);
            assertTrue(Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(url)));

            RecordingTrimRegistry.appTrimmable.trim(type);
            // Only these three types must clear the cache; for any other type the bitmap must
            // still be there.
            boolean clears = type == MemoryTrimType.OnCloseToDalvikHeapLimit
                    || type == MemoryTrimType.OnSystemLowMemoryWhileAppInBackground
                    || type == MemoryTrimType.OnSystemLowMemoryWhileAppInForeground;
            assertEquals(type.name(), clears, !Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(url)));
        }
        // as the system trims: the app runs low on memory
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // The Application's own onTrimMemory must also leave the bitmap out of the cache.
        assertFalse(Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(url)));
    }

    @Test
    public void netImageViewShowsServedImagesThroughImageUtilsAndCallsItsListener() throws Exception {
        FrameLayout root = host();
        NetImageView plain = view(root), processed = view(root), lowResFirst = view(root), downloaded = view(root);
        Listener plainDone = new Listener(), processedDone = new Listener(), lowResDone = new Listener();
        plain.setImageUrl(base + "/plain.png", 0, 0, plainDone);
        // The postprocessor paints the decoded bitmap green, so a green view shows that it ran.
        processed.setImageUrl(base + "/processed.png", 0, 0, new BasePostprocessor() {
            @Override
            public void process(Bitmap bitmap) {
                bitmap.eraseColor(Color.GREEN);
            }
        }, processedDone);
        // The high-resolution URL is slow and held. The blue low-resolution image shows first, and
        // the listener stays at 0 finished until the slow one arrives.
        ImageUtils.getInstance().loadImage(lowResFirst, base + "/slow-big.png", base + "/small-blue.png", 0, 0, lowResDone);
        // The true form shows the image through a BitmapDrawable on the view itself, decoded at 16
        // px.
        downloaded.setImageUrl(base + "/downloaded.png", 16, 16, true);
        waitFor(() -> plainDone.finished + processedDone.finished == 2 && lowResFirst.getHierarchy().hasImage()
                && downloaded.getDrawable() instanceof BitmapDrawable, 10_000);

        assertEquals(Color.RED, drawn(plain).getPixel(50, 50));
        assertEquals(Color.GREEN, drawn(processed).getPixel(50, 50));
        assertEquals(Color.BLUE, drawn(lowResFirst).getPixel(50, 50));
        assertEquals(0, lowResDone.finished);
        Bitmap bitmap = ((BitmapDrawable) downloaded.getDrawable()).getBitmap();
        assertEquals(16, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(8, 8));

        release.countDown();
        // Releasing the slow request brings the red full image in over the blue one and fires
        // onFinished once.
        waitFor(() -> lowResDone.finished == 1, 10_000);
        assertEquals(Color.RED, drawn(lowResFirst).getPixel(50, 50));
        assertEquals(0, plainDone.errors + processedDone.errors + lowResDone.errors);
    }

    @Test
    public void netImageViewPlaceholdersErrorsAndSizes() throws Exception {
        FrameLayout root = host();
        NetImageView p150 = view(root), p300 = view(root), p600 = view(root), kept = view(root);
        p150.setImageUrl(base + "/slow-150.png", 0, 0, NetImageView.NetImageType.DEFAULT_SQUARE_150);
        p300.setImageUrl(base + "/slow-300.png", 0, 0, NetImageView.NetImageType.DEFAULT_SQUARE_300);
        p600.setImageUrl(base + "/slow-600.png", 0, 0, NetImageView.NetImageType.DEFAULT_SQUARE_600);
        kept.setPlaceholderImage(R.drawable.icon_default_600);
        // With a placeholder set beforehand and type 0, the view keeps icon_default_600, which
        // draws the same as DEFAULT_SQUARE_600.
        kept.setImageUrl(base + "/slow-kept.png", 0, 0, 0);
        // Only idled, not waited on: the slow requests are still held, so each view shows its
        // placeholder.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xffbdbdbd, drawn(p150).getPixel(50, 50));
        assertEquals(0xff9e9e9e, drawn(p300).getPixel(50, 50));
        assertEquals(0xff757575, drawn(p600).getPixel(50, 50));
        assertEquals(0xff757575, drawn(kept).getPixel(50, 50));
        release.countDown(); // Fresco fetches on three threads: free them

        NetImageView error = view(root), empty = view(root), resized = view(root), oneSideZero = view(root);
        Listener errorDone = new Listener(), emptyDone = new Listener(), resizedDone = new Listener(), oneSideDone = new Listener();
        error.setImageUrl(base + "/error.png", 0, 0, errorDone);
        // An empty URL reports onError as a server error does, and neither view gets an image.
        empty.setImageUrl("", 0, 0, emptyDone);
        // CENTER draws the image at its decoded size, so the pixels show that size.
        resized.setScaleType(ScalingUtils.ScaleType.CENTER);
        resized.setImageUrl(base + "/resized.png", 16, 16, resizedDone);
        oneSideZero.setScaleType(ScalingUtils.ScaleType.CENTER);
        oneSideZero.setImageUrl(base + "/one-side.png", 0, 16, oneSideDone);
        waitFor(() -> errorDone.errors + emptyDone.errors + resizedDone.finished + oneSideDone.finished == 4, 10_000);
        assertEquals(0, errorDone.finished + emptyDone.finished);
        assertFalse(error.getHierarchy().hasImage());
        // shown at its decoded size: 16 px when resized, all 64 px when a side is 0
        assertEquals(Color.RED, drawn(resized).getPixel(50, 50));
        // Centred in 100 px, the 16 px image spans x 42 to 58 and leaves x 30 transparent, while
        // the 64 px one spans 18 to 82 and covers it.
        assertEquals(0, drawn(resized).getPixel(30, 50));
        assertEquals(Color.RED, drawn(oneSideZero).getPixel(30, 50));
    }

    @Test
    public void netImageViewRoundsCornersAndDrawsACircleWithABorder() throws Exception {
        FrameLayout root = host();
        NetImageView all = view(root), top = view(root), bottom = view(root), circle = view(root);
        // Radius 30 on all corners, on the top two, on the bottom two, and a circle with a 6 px
        // blue border.
        all.setCornersRadius(30);
        top.setCornersTopRadius(30);
        bottom.setCornersBottomRadius(30);
        circle.setCircle("#0000FF", 6);
        Listener done = new Listener();
        for (NetImageView v : new NetImageView[]{all, top, bottom, circle}) {
            v.setImageUrl(base + "/round.png", 0, 0, done);
        }
        waitFor(() -> done.finished == 4, 10_000);

        Bitmap a = drawn(all), t = drawn(top), b = drawn(bottom), c = drawn(circle);
        // In the 100 px view, (1,1) and (98,98) lie outside a 30 px rounding and show white where
        // the corner is cut. The top-only view keeps its bottom corners square, and the
        // bottom-only view its top ones.
        assertEquals(Color.WHITE, a.getPixel(1, 1));
        assertEquals(Color.WHITE, a.getPixel(98, 98));
        assertEquals(Color.RED, a.getPixel(50, 50));
        assertEquals(Color.WHITE, t.getPixel(98, 1));
        assertEquals(Color.RED, t.getPixel(98, 98));
        assertEquals(Color.RED, b.getPixel(98, 1));
        assertEquals(Color.WHITE, b.getPixel(1, 98));
        // The circle's top edge at (50,1) is border blue, a corner outside the circle stays
        // transparent, and the centre is the image.
        assertEquals(Color.BLUE, c.getPixel(50, 1));
        assertEquals(0, c.getPixel(1, 1));
        assertEquals(Color.RED, c.getPixel(50, 50));
    }

    /**
     * A solid 64x64 PNG of one colour; serve makes the red and blue ones once and sends the same
     * bytes on every request.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Red above blue, saved as a JPEG whose EXIF says to turn it a quarter clockwise. */
    private static byte[] jpeg() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to the top half before drawColor turns only rows 0 to 31 red.
        canvas.clipRect(0, 0, 64, 32);
        canvas.drawColor(Color.RED);
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written into the saved file after compression, and then the
        // file's bytes are read back.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }

    /** The colour within what JPEG and RGB_565 lose. */
    private static void assertClose(int expected, int actual) {
        // Shifts 0, 8 and 16 pick blue, green and red; alpha is not compared, and each channel may
        // differ by up to 39.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 40);
        }
    }

    private static int closedPort() throws IOException {
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs the main looper until done, for at most the given time. */
    static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Each round runs the main-looper tasks due in the next 10 ms of its clock, then sleeps 10
        // ms of real time so background threads can post results. It returns quietly when time
        // runs out, so the caller's assertions report the failure.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The view as it shows once Fresco's fade-in is over. */
    static Bitmap drawn(View view) {
        // The first draw starts Fresco's fade-in and advancing the looper a second ends it. The
        // bitmap is then cleared, so the second draw shows the final image alone.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shot.eraseColor(0);
        view.draw(new Canvas(shot));
        return shot;
    }

    private static FrameLayout host() {
        // A plain Activity set up to resumed gives the views a window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    private static NetImageView view(FrameLayout root) {
        NetImageView view = new NetImageView(root.getContext());
        // Every view is 100x100, which the pixel coordinates in the tests rely on; idling lets it
        // be laid out before use.
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * Records the bitmap or failure count that a load reports, and whether each callback ran on
     * the main looper.
     */
    private static class Got implements FrescoUtils.FrescoBitmapCallback<Bitmap> {
        Bitmap bitmap;
        int failures;
        /**
         * Starts true and is and-ed on each callback, so one call off the main looper leaves it
         * false.
         */
        boolean onMain = true;

        @Override
        public void onSuccess(Bitmap resource) {
            bitmap = resource;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure() {
            failures++;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        boolean done() {
            // Done once the load has succeeded or has failed at least once.
            return bitmap != null || failures > 0;
        }
    }

    /**
     * Counts onFinished and onError calls; tests add up the totals of several listeners.
     */
    private static class Listener implements ImageUtils.OnControlListener {
        int finished, errors;

        @Override
        public void onFinished() {
            finished++;
        }

        @Override
        public void onError() {
            errors++;
        }
    }
}
