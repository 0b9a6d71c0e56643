package com.jaltato.hbcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jaltato.hbcar.TestSupport.fill;
import static com.jaltato.hbcar.TestSupport.text;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltato.hbcar.activitys.CustomToneActivity;
import com.jaltato.hbcar.activitys.LampActivity;
import com.jaltato.hbcar.activitys.LogoActivity;
import com.jaltato.hbcar.activitys.SettingActivity;
import com.jaltato.hbcar.audio.MainActivityRxAudio;
import com.jaltato.hbcar.bean.ToneInfoBean;
import com.jaltato.hbcar.fragments.LampConnectFragment;
import com.jaltato.hbcar.fragments.LampFragment;
import com.jaltato.hbcar.service.UpdateService;
import com.jaltato.hbcar.stubs.FtpStandIn;
import com.jaltato.hbcar.utils.FileUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * App update and logos over FTP against the FTP stand-in (job 19), the lamp colour (job 18), the new welcome image
 * screen and the custom tone recorder/trimmer (job 17).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndLampTest {
    private static final String FTP_DIR = "stubs/data/ftp/home/ftp/app_update/";

    @BeforeClass
    public static void startFtp() throws Exception {
        TestSupport.ftp();
    }

    @AfterClass
    public static void stopFtp() {
        FtpStandIn.stop();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown();
    }

    // ---------------------------------------------------------------- app update (SettingActivity's button)

    @Test
    public void newerVersionShowsUpdateDialogAndDownloadEndsInInstallIntent() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.online_update).performClick();
        // The check runs in the background; once the "update_dialog" fragment exists, idling the
        // main looper gives it a view to read.
        TestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("update_dialog") != null);
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update_dialog");
        // The dialog shows the version found on the server.
        assertEquals("版本号：1.0.1", text(dialog.getView(), R.id.dialog_content));
        dialog.getView().findViewById(R.id.dialog_confirm_btn).performClick();

        ShadowApplication app = shadowOf(activity.getApplication());
        // The download finishes off the main thread, and the install intent is started from the
        // application, so the test polls the application's shadow.
        TestSupport.await(() -> app.peekNextStartedActivity() != null && Intent.ACTION_VIEW.equals(app.peekNextStartedActivity().getAction()));
        Intent install = app.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK lands in an Update folder next to the external cache dir; an equal length means
        // the whole file was copied.
        File apk = new File(activity.getExternalCacheDir().getParent() + "/Update/hbcar_1.0.1.apk");
        assertEquals(new File(FTP_DIR + "hbcar_1.0.1.apk").length(), apk.length());
    }

    @Test
    public void equalVersionTakesTheAlreadyNewestPath() throws Exception {
        // Makes the installed versionName equal the server's 1.0.1, so the check finds nothing
        // newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.1";
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.online_update).performClick();
        TestSupport.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("update_dialog"));
        // no newer app: the logo check service is started instead
        assertEquals(UpdateService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- logos (UpdateService) and LogoActivity

    @Test
    public void logosLandWhereSplashReadsThemAndNewWelcomeImageOpensLogoActivity() throws Exception {
        PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();
        app.getSpHelper().setParameter("sp_t_version", "HB-591-Y002-0001"); // device folder /home/ftp/app_update//HB/591/
        // Creates the service and delivers one start command (flags 0, startId 1), which begins
        // the logo check.
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);

        String logoDir = app.getExternalCacheDir().getParent() + "/Logo/";
        ShadowApplication shadowApp = shadowOf(app);
        // Waits for the preference the service writes; the four files are checked only once it
        // reads "2".
        TestSupport.await(() -> "2".equals(app.getSpHelper().getStringParameter("sp_update_app_logo", "default")));
        for (String name : new String[]{FileUtils.welcome_bg_name, FileUtils.bind_bg_name, FileUtils.logo_icon_name, FileUtils.car_icon_name}) {
            assertTrue(name, new File(logoDir + name).isFile());
        }
        assertNotNull(FileUtils.getFileBitMap(logoDir + FileUtils.welcome_bg_name, app)); // what SplashActivity.setLogo reads
        assertTrue(app.getSpHelper().getStringParameter("sp_json_type", "default").contains("card_jsonversion")); // the card flags the car pages read

        // The service itself starts LogoActivity with the welcome image path as the "path" extra.
        Intent logo = shadowApp.getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
        assertEquals(logoDir + FileUtils.welcome_bg_name, logo.getStringExtra("path"));

        LogoActivity shown = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
        assertTrue(((ImageView) shown.findViewById(R.id.image_bg)).getDrawable() instanceof BitmapDrawable);
        assertFalse(shown.isFinishing());
        // Still open at time zero, then finished once 2100 ms have passed on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void logoActivityWithMissingFileClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogoActivity.class).putExtra("path", "/nonexistent/welcome_bg.png");
        // A path with no file makes the activity finish during setup.
        assertTrue(Robolectric.buildActivity(LogoActivity.class, intent).setup().get().isFinishing());
    }

    // ---------------------------------------------------------------- lamp colour

    @Test
    public void lampColourFromLampFragmentReachesSendBleCmdNotConnected() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // lin_color starts LampActivity, which opens on LampConnectFragment.
        setting.findViewById(R.id.lin_color).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertEquals(LampActivity.class.getName(), started.getComponent().getClassName());

        LampActivity lamp = Robolectric.buildActivity(LampActivity.class, started).setup().get();
        assertTrue(lamp.getSupportFragmentManager().findFragmentById(R.id.lamp_content_fragment) instanceof LampConnectFragment);
        ((android.widget.RadioButton) lamp.findViewById(R.id.lamp_color)).setChecked(true);
        assertTrue(lamp.getSupportFragmentManager().findFragmentById(R.id.lamp_content_fragment) instanceof LampFragment);

        // Red at 300 is out of range, so the toast appears and nothing is sent.
        fill(lamp, R.id.edi_color_red, "300");
        fill(lamp, R.id.edi_color_green, "10");
        fill(lamp, R.id.edi_color_blue, "30");
        lamp.findViewById(R.id.grb_color_set).performClick();
        assertEquals("颜色范围必须是0-255", ShadowToast.getTextOfLatestToast()); // rejected before sendBleCmd

        // Only red is corrected to 200; green 10 and blue 30 stay from before.
        fill(lamp, R.id.edi_color_red, "200");
        lamp.findViewById(R.id.grb_color_set).performClick();
        // sendBleCmd(0xD1, rgb, 3): BleCTools has no link here, so it takes the not-connected path
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- custom tone

    @Test
    public void trimmedSoundLandsInToneFolderAndCustomToneActivityListsIt() throws Exception {
        ShadowEnvironment.addExternalDir("external"); // CustomToneActivity asks Environment.isExternalStorageManager()
        ActivityController<CustomToneActivity> toneController = Robolectric.buildActivity(CustomToneActivity.class).setup();
        CustomToneActivity tone = toneController.get();
        // img_custom_tone opens the recorder/trimmer screen.
        tone.findViewById(R.id.img_custom_tone).performClick();
        Intent started = shadowOf(tone).getNextStartedActivity();
        assertEquals(MainActivityRxAudio.class.getName(), started.getComponent().getClassName());

        File source = new File(tone.getCacheDir(), "picked.mp3");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // 4096 zero bytes stand as the picked file; its duration comes from the shadow
            // metadata, not from the content.
            out.write(new byte[4096]);
        }
        Uri uri = Uri.fromFile(source);
        // Reports 30000 ms for this URI's data source.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tone, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");

        MainActivityRxAudio rx = Robolectric.buildActivity(MainActivityRxAudio.class, started).setup().get();
        rx.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(rx).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the picked URI back as if the system picker returned it.
        shadowOf(rx).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        // With 30 s reported, the shown range ends at 00:20 rather than at the full 00:30.
        assertEquals("00:00 - 00:20", text(rx.getWindow().getDecorView(), R.id.txt_audio_range));

        rx.findViewById(R.id.btn_save).performClick();
        // Saving runs off the main thread and ends by finishing the screen.
        TestSupport.await(rx::isFinishing);
        // tonedir is a static folder path, and exactly one .mp3 must be in it.
        File[] saved = new File(CustomToneActivity.tonedir).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp3"));

        // Pausing and resuming makes the tone list reload from the folder.
        toneController.pause().resume();
        assertEquals(1, ((RecyclerView) tone.findViewById(R.id.recyclerView_file)).getAdapter().getItemCount());

        // the warn sound's dialog marks the file saved as warn sound, not the one saved as power-down sound
        ToneInfoBean saves = new ToneInfoBean();
        saves.setCar_tone_warn(saved[0].getName());
        saves.setCar_tone_down("other.mp3");
        PhoneApplication app = (PhoneApplication) tone.getApplication();
        // Saved under "key_tone_bean_info", where the new CustomToneActivity reads it.
        app.getSpHelper().saveObject(app, "key_tone_bean_info", saves);
        CustomToneActivity again = Robolectric.buildActivity(CustomToneActivity.class).setup().get();
        // yuyin_warn opens the warn sound choice dialog.
        again.findViewById(R.id.yuyin_warn).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listView);
        // In this setup position 1 of the list holds the saved file.
        View fileRow = choices.getAdapter().getView(1, null, choices);
        assertEquals(saved[0].getName(), text(fileRow, R.id.fname));
        assertEquals(View.VISIBLE, fileRow.findViewById(R.id.image_selet).getVisibility());
    }
}
