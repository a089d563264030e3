/*
 * Checks the App singleton and its foreground flag across MainActivity's lifecycle. It also checks
 * UIUtils toasts made from a resource id and from text, and the content URI that FileProvider
 * gives a file in the app's files directory.
 */
package com.example.sdmm_flutter_store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalvabex.printdemo.utils.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void appIsReachableAndTracksForeground() {
        // App.Companion.get() is the very application Robolectric created, and with no activity
        // started it is not in the foreground.
        assertSame(RuntimeEnvironment.getApplication(), App.Companion.get());
        assertFalse(App.Companion.get().isInForeground());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup resumes the activity, which sets the flag; pause and stop clear it again.
        assertTrue(App.Companion.get().isInForeground());
        controller.pause().stop();
        assertFalse(App.Companion.get().isInForeground());
        controller.destroy();
    }

    @Test
    public void toastsByIdAndByText() {
        // A toast made from a resource id shows that resource's text, checked through the latest
        // shadow toast.
        UIUtils.INSTANCE.toast(R.string.con_failed);
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        UIUtils.INSTANCE.toast("打印成功");
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesAppFileByContentUri() throws Exception {
        File file = new File(App.Companion.get().getFilesDir(), "label.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        // The authority must match the provider the app declares. The expected URI shows
        // getFilesDir published under the "files" path.
        Uri uri = FileProvider.getUriForFile(App.Companion.get(), "com.example.sdmm_flutter_store.fileprovider", file);
        assertEquals("content://com.example.sdmm_flutter_store.fileprovider/files/label.png", uri.toString());
    }
}
