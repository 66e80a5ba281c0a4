/*
 * Runs the utility helpers under Robolectric with native graphics, so bitmaps hold real pixels and
 * ShadowLog captures logcat output. LogUtils is configured through static calls, so a test's level
 * and on/off changes would carry into later tests; restoreLogging resets both after every test.
 * File logging is checked by polling the expected file with waitForFile, because the writes happen
 * off the test thread. The remaining tests cover dates, display scaling, device and build info,
 * string rules, MatrixDecoder and bitmap edits.
 */
package com.d.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;

import com.d.c.MatrixDecoder;
import com.velrivan.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {
    /**
     * The application context: DisplayUtils.init rejects it, but DeviceInfo and BuildConfigReader
     * accept it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreLogging() {
        LogUtils.setLogLevel(LogUtils.LEVEL_VERBOSE);
        LogUtils.setEnabled(true);
    }

    /**
     * Counts the logcat entries that ShadowLog captured for the tag during this test.
     */
    private static int logged(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    /**
     * Checks every 50 ms, for up to five seconds, until the file exists and is non-empty, then
     * reads all of it as UTF-8. On timeout the assertTrue fails with the file name.
     */
    private static String waitForFile(File file) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!file.exists() || file.length() == 0) {
            assertTrue("no " + file, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void logLevelsAndSwitchGateLogcat() {
        // At level WARN, the info call is dropped and the warn call is kept, giving one entry.
        // Once logging is disabled, even error is dropped, so the count stays one and that entry
        // is the WARN.
        LogUtils.setLogLevel(LogUtils.LEVEL_WARN);
        LogUtils.info("utils", "dropped");
        LogUtils.warn("utils", "kept");
        assertEquals(1, logged("utils"));
        LogUtils.setEnabled(false);
        LogUtils.error("utils", "dropped too");
        assertEquals(1, logged("utils"));
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("utils").get(0).type);

        // AppException.log obeys the same switch: nothing reaches the tag while logging is
        // disabled, and once enabled the message begins with the code followed by the text.
        new AppException(-6, "mapping", "value is NULL").log();
        assertEquals(0, logged("mapping"));
        LogUtils.setEnabled(true);
        new AppException(-6, "mapping", "value is NULL").log();
        assertTrue(ShadowLog.getLogsForTag("mapping").get(0).msg.startsWith("Error Code: -6, value is NULL"));
    }

    @Test
    public void fileLogsWriteUnderExternalStorage() throws Exception {
        // A file path joins the external storage root, a folder, the log name and the compact
        // date. A three-argument info call lands in cri/log_<name>_<date>.txt as level letter, tag
        // and message, separated by tabs and ended by CRLF.
        File root = Environment.getExternalStorageDirectory();
        String date = DateUtils.getCompactDate();

        LogUtils.info("utils", "orders", "placed");
        assertTrue(waitForFile(new File(root, "cri/log_orders_" + date + ".txt")).endsWith("\tI\tutils\tplaced\r\n"));

        // SimpleFileLog with a null name writes to the main log file, and writes the bare line
        // with only a newline, without level or tag.
        new SimpleFileLog(null).log("plain line");
        assertEquals("plain line\n", waitForFile(new File(root, "cri/log_main_" + date + ".txt")));

        // The four-argument FileLog puts its file in a folder named by its last argument, while
        // the two-argument one writes log_<date>.txt at the root. stopWriteThread ends each
        // writer's thread so that it does not outlive the test.
        FileLog fileLog = new FileLog(true, Log.VERBOSE, true, "trace");
        fileLog.verbose("utils", "step one");
        assertTrue(waitForFile(new File(root, "trace/log_trace_" + date + ".txt")).endsWith("V\tutils\tstep one\r\n"));
        fileLog.stopWriteThread();
        FileLog plainLog = new FileLog(true, Log.INFO);
        plainLog.info("utils", "plain info");
        assertTrue(waitForFile(new File(root, "log_" + date + ".txt")).endsWith("I\tutils\tplain info\r\n"));
        plainLog.stopWriteThread();
        // An empty log name makes FileLogHelper.info return -1.
        assertEquals(-1, FileLogHelper.info("utils", "", "no log name"));
    }

    @Test
    public void datesDisplayDeviceAndBuildConfig() throws Exception {
        // A start taken two seconds back exceeds a limit of 1, while a start taken now stays
        // within 5.
        assertTrue(DateUtils.isTimeout(DateUtils.getLocalTimeMillis() - 2000, 1));
        assertFalse(DateUtils.isTimeout(DateUtils.getLocalTimeMillis(), 5));
        int second = DateUtils.getSecondOfDay();
        assertTrue(second >= 0 && second < 86400);

        // With no prior init, dpToPx(10) gives 20, a factor of two. init refuses the Application
        // but accepts an Activity. After that, the result is density times dp times the
        // self-defined scale, rounded by adding 0.5 and truncating; for example, density 1.5 and
        // scale 1 give 15.
        assertEquals(20, DisplayUtils.dpToPx(10));
        assertFalse(DisplayUtils.init(app));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(DisplayUtils.init(activity));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, DisplayUtils.getScreenSize().x);
        assertEquals((int) (DisplayUtils.getDensity() * 10 * DisplayUtils.getSelfDefineScale() + 0.5f), DisplayUtils.dpToPx(10));

        // DeviceInfo needs setContext before its getters are used. The version name, version code
        // and user agent come from the app's build, and the agent starts with the package, a slash
        // and the version.
        DeviceInfo.setContext(app);
        assertEquals("1.2", DeviceInfo.getAppVersionName());
        assertEquals("1.2", DeviceInfo.getAppVersion());
        assertEquals(3, DeviceInfo.getAppVersionCode());
        assertTrue(DeviceInfo.getUserAgent().startsWith("com.velrivan/1.2 ("));
        // Roaming reads false until the active network's flag is set, then true, so the value is
        // read on each call rather than kept from the first.
        assertFalse(DeviceInfo.isNetworkRoaming());
        ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().setRoaming(true);
        assertTrue(DeviceInfo.isNetworkRoaming());
        // The reported IP must belong to one of this machine's network interfaces; otherwise
        // getByInetAddress returns null.
        assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(DeviceInfo.getIpAddress())));

        // Fields are looked up by name. A known field returns its typed value, such as Boolean
        // false for the debug flag, and an unknown name returns null.
        assertEquals("1.2", BuildConfigReader.getBuildConfigField(app, "VERSION_NAME"));
        assertEquals(false, BuildConfigReader.getBuildConfigField(app, BuildConfigReader.BUILD_TYPE_DEBUG));
        assertNull(BuildConfigReader.getBuildConfigField(app, "NO_SUCH_FIELD"));
    }

    @Test
    public void stringRules() {
        // null and the empty string count as empty, but a single space does not. capitalize raises
        // only the first character and leaves an empty string unchanged. hash returns 32 lowercase
        // hex digits, checked for empty input and for one non-ASCII character.
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isNullOrEmpty(""));
        assertFalse(StringUtils.isEmpty(" "));
        assertEquals("CityId", StringUtils.capitalize("cityId"));
        assertEquals("", StringUtils.capitalize(""));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtils.hash(""));
        assertEquals("ddb163d5e9f329f788e9549c7fdabc0b", StringUtils.hash("舞"));
    }

    @Test
    public void matrixDecoderNeedsTwoRows() {
        assertEquals("", new AppConfig(app).getSecretKey());
        // decode reads at least two rows, so a single row throws ArrayIndexOutOfBoundsException
        // instead of returning.
        assertEquals("", MatrixDecoder.decode(new int[][] {{0, 0, 0, 0}, {0, 0, 0, 0}}));
        try {
            MatrixDecoder.decode(new int[][] {{0, 0, 0, 0}});
            throw new AssertionError("decoded one row");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void imageHelpersOnRealBitmaps() {
        // An 8 by 4 bitmap, red in columns 0 to 3 and blue in columns 4 to 7, so that every result
        // can be checked by pixel.
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 4; x < 8; x++) {
            for (int y = 0; y < 4; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        // Flipping moves blue to column 0. The square crop keeps the centred 4 by 4 block, source
        // columns 2 to 5, so its column 1 is source column 3 (red) and its column 2 is source
        // column 4 (blue).
        assertEquals(Color.BLUE, ImageUtils.flipHorizontal(bitmap).getPixel(0, 0));
        Bitmap square = ImageUtils.cropSquareBitmap(bitmap);
        assertEquals(4, square.getWidth());
        assertEquals(Color.RED, square.getPixel(1, 1));
        assertEquals(Color.BLUE, square.getPixel(2, 1));
        // For arguments 2 and 10, cropBitmap returns 2 by 4, so the result is no taller than the
        // source's 4 rows.
        Bitmap crop = ImageUtils.cropBitmap(bitmap, 2, 10);
        assertEquals(2, crop.getWidth());
        assertEquals(4, crop.getHeight());
        Bitmap rotated = ImageUtils.rotateBitmap(bitmap, 90);
        assertEquals(4, rotated.getWidth());
        assertEquals(8, rotated.getHeight());
        // Fitting 8 by 4 into 4 by 4 halves it to 4 by 2, while filling scales it to cover the
        // height of 4. When the recycle flag is set and the size is unchanged, the returned bitmap
        // is still usable.
        assertEquals(4, ImageUtils.scaleBitmapToFit(bitmap, 4, 4, false).getWidth());
        assertEquals(4, ImageUtils.scaleBitmapToFill(bitmap, 4, 4, false).getHeight());
        assertFalse(ImageUtils.scaleBitmapToFit(bitmap.copy(Bitmap.Config.ARGB_8888, false), 8, 4, true).isRecycled());
        // A red pixel turned gray has red and blue channels equal to within 8.
        int gray = ImageUtils.toGrayscale(bitmap).getPixel(0, 0);
        assertEquals(Color.red(gray), Color.blue(gray), 8);
        assertEquals(Color.WHITE, ImageUtils.createWhiteBitmap(2, 2).getPixel(1, 1));
    }
}
