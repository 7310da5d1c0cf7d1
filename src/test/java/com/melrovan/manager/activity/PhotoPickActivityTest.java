/*
 * Drives the photo picker through its camera, crop and album flows under Robolectric, with the
 * test playing the other apps. The test reads each started intent back, writes a small JPEG to the
 * location the picker asked for, and delivers the answer with receiveResult. result checks that
 * the picker finished with RESULT_OK and returns the File it put in extraImageResult. takeAndCrop
 * runs the camera and then the crop, and when asked it recreates the activity before each answer
 * arrives. This checks that the picker keeps its target files across recreation.
 */
package com.melrovan.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picker as TuikuanReserveApplyActivity starts it; the camera, gallery and crop apps are answered here. */
public class PhotoPickActivityTest extends AppTest {

    private PhotoPickActivity open(boolean crop) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone; Robolectric starts "removed"
        return start(PhotoPickActivity.class, new Intent().putExtra("extraIsCropImage", crop));
    }

    /** The picture another app would write to the file the picker asked for. */
    private static File writePicture(Uri uri) throws Exception {
        File file = new File(uri.getPath());
        // ImageIO.write returns false when no writer handles the format, so the assertion ensures
        // a real 8x8 JPEG exists for the picker to read.
        assertTrue(ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file));
        return file;
    }

    private static File result(PhotoPickActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result extra is a serialized File, so callers compare it with the file they wrote
        // for the crop or the album.
        return (File) shadowOf(activity).getResultIntent().getSerializableExtra("extraImageResult");
    }

    /** Takes a photo and crops it; if asked, the system recreates the picker while each app runs. */
    private static void takeAndCrop(boolean recreated) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The activity is built through a kept controller rather than start, because recreate
        // needs the controller.
        ActivityController<PhotoPickActivity> picker = Robolectric.buildActivity(PhotoPickActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoPickActivity.class).putExtra("extraIsCropImage", true)).setup();
        picker.get().findViewById(R.id.use_camera).performClick();
        // The camera intent's EXTRA_OUTPUT is the file the picker expects the camera to fill;
        // writing to it acts as the camera app.
        ShadowActivity.IntentForResult camera = shadowOf(picker.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(shot);
        // After recreation the camera result reaches a new instance, which must still know the
        // shot's file to start the crop on it.
        if (recreated) picker.recreate();
        shadowOf(picker.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(picker.get()).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop must read the camera's own file and ask for a 1:1 aspect; only aspectX is
        // checked.
        assertEquals(shot, crop.intent.getData());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        File cropped = writePicture(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        if (recreated) picker.recreate();
        shadowOf(picker.get()).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The picker must return the crop's output file, not the camera shot.
        assertEquals(cropped, result(picker.get()));
    }

    @Test
    public void takesAPhotoAndCropsIt() throws Exception {
        takeAndCrop(false);
    }

    @Test
    public void survivesBeingRecreatedWhileTheCameraAndTheCropAppRun() throws Exception {
        takeAndCrop(true);
    }

    @Test
    public void picksFromTheAlbumOrIsCancelled() throws Exception {
        PhotoPickActivity activity = open(false);
        activity.findViewById(R.id.use_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        // The album picture is placed in the cache directory and returned as a file Uri in the
        // result's data.
        File picked = writePicture(Uri.fromFile(new File(activity.getCacheDir(), "album.jpg")));
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File copy = result(activity);
        // A non-empty file that differs from the picked one shows that the picker returns a copy
        // rather than the album file itself.
        assertTrue(copy.isFile() && copy.length() > 0 && !copy.equals(picked));

        activity = open(true);
        activity.findViewById(R.id.use_camera).performClick();
        // Cancelling the camera must finish the picker with RESULT_CANCELED.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
