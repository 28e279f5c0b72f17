/*
 * Drives VideoListActivity under Robolectric against the MediaStoreProvider class registered at
 * authority "media". Tests write real files into a temporary "videos" folder and index them
 * through scan, then start the list with FOLDER_PATH pointing at that folder. Helpers read rows
 * back from the ListView and open the long-press popup, idling the main looper after each step so
 * that posted work runs before the asserts. The tests cover listing, the empty-folder exit, the
 * back and share icons, the ad area, playback through VideoViewActivity and its result, and the
 * Properties, Rename and Delete actions.
 */
package com.hd.videoplayer.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.hd.videoplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    /**
     * The JUnit rule gives each test a fresh folder and deletes it afterwards, so files from one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private MediaStoreProvider mediaStore;
    private File folder;

    @Before
    public void setUp() throws IOException {
        // Registering the provider before any activity starts makes the list's MediaStore queries
        // reach its in-memory table; setUp runs before every test, so each test gets a new one.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        folder = temp.newFolder("videos");
    }

    /**
     * Writes the given number of zero bytes, so the file's length, and thus the indexed size,
     * equals bytes. The duration is in milliseconds.
     */
    private File video(File dir, String name, int bytes, long duration) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[bytes]);
        mediaStore.scan(file, duration);
        return file;
    }

    private VideoListActivity startList() {
        Intent intent = new Intent().putExtra("FOLDER_PATH", folder.getPath());
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        // Running what the activity posted to the main looper, such as the failure callback of the
        // AdView class, lets the tests read settled views.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static View row(Activity activity, int position) {
        // getChildAt counts only rows that are laid out, so a position matches a list index only
        // while every row fits on screen, as in these short lists.
        return ((ListView) activity.findViewById(R.id.PhoneVideoList)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses the row and picks the popup's item: 0 Properties, 1 Rename, 2 Delete. */
    private static AlertDialog pick(VideoListActivity activity, int position, int item) {
        row(activity, position).performLongClick();
        ListPopupWindow popup = activity.popupWindow;
        shadowOf(getMainLooper()).idle();
        // Positions follow the popup's item order given in the comment above.
        popup.performItemClick(item);
        shadowOf(getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsTheVideosDirectlyInTheFolderWithNameAndSize() throws IOException {
        video(folder, "a.mp4", 2048, 0);
        // A second scan of the same path replaces its row, because _data is unique and insert
        // replaces on conflict, so b.mp4 ends with an unknown duration.
        mediaStore.scan(video(folder, "b.mp4", 1536, 0), null); // a row with no duration
        // c.mp4 sits in a subfolder, and the count of two below shows that it is not listed.
        video(temp.newFolder("videos", "sub"), "c.mp4", 10, 0);

        VideoListActivity activity = startList();

        assertEquals(2, ((ListView) activity.findViewById(R.id.PhoneVideoList)).getChildCount());
        assertEquals("a.mp4", text(row(activity, 0), R.id.txtTitle));
        // 2048 bytes is exactly 2 in units of 1024, so the text is "2 KB". The leading space
        // belongs to the expected text.
        assertEquals(" Size: 2 KB", text(row(activity, 0), R.id.txtSize));
        assertEquals("b.mp4", text(row(activity, 1), R.id.txtTitle));
        // 1536 / 1024 = 1.5, kept with its single decimal.
        assertEquals(" Size: 1.5 KB", text(row(activity, 1), R.id.txtSize));
        // An unknown duration is expected to show as "00:00".
        assertEquals("00:00", text(row(activity, 1), R.id.txtduration));
    }

    @Test
    public void anEmptyFolderFinishesWithResultOk() {
        // With nothing indexed, the list closes itself with RESULT_OK.
        VideoListActivity activity = startList();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theBackIconFinishes() throws IOException {
        video(folder, "a.mp4", 10, 0);
        VideoListActivity activity = startList();

        activity.findViewById(R.id.ivBack).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void theShareIconOffersTheRowsFile() throws IOException {
        video(folder, "a.mp4", 10, 0);
        File file = video(folder, "b.mp4", 10, 0);
        VideoListActivity activity = startList();

        // Sharing from the second row must send that row's file, not the first one.
        row(activity, 1).findViewById(R.id.share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void theAdAreaIsGoneAfterTheBannerFailsToLoad() throws IOException {
        video(folder, "a.mp4", 10, 0);
        VideoListActivity activity = startList();

        // The AdView class reports a failed load through a post, which startList idles, so the ad
        // layout has already been hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutViewAdd).getVisibility());
    }

    @Test
    public void tappingARowPlaysItAndTheListAnswersThePlayersResult() throws IOException {
        // 125000 ms is 2 min 5 s and becomes "02:05"; 3723000 ms is 1 h 2 min 3 s and becomes
        // "01:02:03".
        video(folder, "short.mp4", 10, 125000);
        File file = video(folder, "long.mp4", 10, 3723000);
        VideoListActivity activity = startList();
        ListView list = activity.findViewById(R.id.PhoneVideoList);
        ShadowActivity shadowList = shadowOf(activity);

        list.performItemClick(row(activity, 0), 0, 0);
        assertEquals("02:05", shadowList.getNextStartedActivityForResult().intent.getStringExtra("durations"));
        list.performItemClick(row(activity, 1), 1, 1);
        ShadowActivity.IntentForResult started = shadowList.getNextStartedActivityForResult();
        // The list is expected to start the player with request code 100 and to read its answer in
        // onActivityResult.
        assertEquals(100, started.requestCode);
        assertEquals(VideoViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(file.getPath(), started.intent.getStringExtra("videofilename"));
        assertEquals("long.mp4", started.intent.getStringExtra("VideoDisplayName"));
        assertEquals("01:02:03", started.intent.getStringExtra("durations"));

        // The player is built from the very intent the list sent, so it gets the extras exactly as
        // the list wrote them.
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, started.intent).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(file.getPath(), videoView.getVideoPath());
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        // Calling the completion listener by hand stands for reaching the video's end. The null is
        // harmless, as VideoViewActivity's listener never reads its argument.
        videoView.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

        // Only RESULT_OK moves the list's task to the back; a cancelled result leaves it in front.
        shadowList.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(shadowList.isTaskMovedToBack());
        shadowList.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(shadowList.isTaskMovedToBack());
    }

    @Test
    public void propertiesShowTheLongPressedRowsValues() throws IOException {
        video(folder, "a.mp4", 10, 0);
        File file = video(folder, "b.mp4", 2048, 125000);
        // The retriever shadow supplies width and height for this path, and the dialog is expected
        // to join them as "1280 x 720".
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        VideoListActivity activity = startList();

        AlertDialog dialog = pick(activity, 1, 0);

        // 2048 bytes gives "2 KB" and 125000 ms gives "02:05", in the order
        // MediaFilePropertiesDialog prints its lines.
        assertEquals("File name: b.mp4\nLocation: " + file.getPath() + "\nResolution: 1280 x 720"
                + "\nDuration: 02:05\nSize: 2 KB", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesEmptyOrTakenNames() throws IOException {
        File clip = video(folder, "m.mp4", 10, 0);
        video(folder, "other.mp4", 10, 0);
        VideoListActivity activity = startList();

        AlertDialog dialog = pick(activity, 0, 1);
        EditText box = (EditText) shadowOf(dialog).getView();
        // The box starts with the name without its extension.
        assertEquals("m", box.getText().toString());
        // A blank name and the name of another file in the folder each set an error on the box and
        // keep the dialog open.
        String[][] refused = {{"  ", "Invalid input"}, {"other", "File name already exists"}};
        for (String[] name : refused) {
            box.setText(name[0]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(name[1], box.getError().toString());
            assertTrue(dialog.isShowing());
        }
        // Renaming to the current name closes the dialog and leaves the file in place.
        box.setText("m");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(clip.exists());

        dialog = pick(activity, 0, 1);
        ((EditText) shadowOf(dialog).getView()).setText("trip");
        // The kept extension turns "trip" into trip.mp4.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(clip.exists());
        assertTrue(new File(folder, "trip.mp4").exists());
        // Advancing the clock two seconds runs any work that the rename posted, with or without a
        // delay, before the rows are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The renamed video now sorts after other.mp4.
        assertEquals("other.mp4", text(row(activity, 0), R.id.txtTitle));
        assertEquals("trip.mp4", text(row(activity, 1), R.id.txtTitle));
    }

    @Test
    public void deleteRemovesTheVideoAndTheLastOneClosesTheList() throws IOException {
        File a = video(folder, "a.mp4", 10, 0);
        File b = video(folder, "b.mp4", 10, 0);
        VideoListActivity activity = startList();

        // Item 2 is Delete, and the positive button confirms it.
        pick(activity, 0, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the toast and the list refresh run before the checks.
        shadowOf(getMainLooper()).idle();
        assertFalse(a.exists());
        assertEquals("Deleted: a.mp4", ShadowToast.getTextOfLatestToast());
        assertEquals("b.mp4", text(row(activity, 0), R.id.txtTitle));
        assertFalse(activity.isFinishing());

        // Deleting the only video left closes the list.
        pick(activity, 0, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(b.exists());
        assertTrue(activity.isFinishing());
    }
}
