/*
 * Lists the videos that sit directly in one folder, as recorded in the media store, and lets the
 * user play, share, inspect, rename or delete them. onCreate reads the folder path from the
 * launching intent and builds the three-entry action menu. onResume then calls
 * init_phone_video_list, which queries the media store and fills a MatrixCursor and videoModels in
 * the same order, so a list position names the same video in both. The adapter draws rows from
 * videoModels, while the click handlers read the cursor. A long press stores the row's path and
 * display name in filename and fileDisplayName for the popup's properties, rename and delete
 * actions, and rename and delete reload the list while keeping the scroll position in
 * resumePosition.
 */
package com.hd.videoplayer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.hd.videoplayer.R;
import com.hd.videoplayer.data.PropertiesModel;
import com.hd.videoplayer.data.VideoModel;
import com.hd.videoplayer.dialogs.MediaFilePropertiesDialog;
import com.hd.videoplayer.helperClasses.FileDataHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoListActivity extends Activity implements View.OnClickListener {
    /**
     * Key under which each popup menu entry in data stores its label; showCustomPopUpMenu maps
     * this key to the menu row's text view.
     */
    static final String TITLE = "item_title";
    ImageButton button_audio;
    int count;
    int counts;

    int duration_column_index;
    Animation myAnimation;
    MediaPlayer mMediaPlayer;
    ImageView move;
    String pos2;
    int snowDensity;
    Spinner spinner2;

    ListPopupWindow popupWindow;

    int pos;
    ListView videolist;

    public int video_column_index;

    public Cursor videocursor;
    public ArrayList<VideoModel> videoModels;
    /**
     * Popup menu entries built in onCreate. Their order (Properties, Rename, Delete) must match
     * the positions 0, 1 and 2 handled in the popup's click switch.
     */
    List<HashMap<String, Object>> data = new ArrayList<>();
    /**
     * Full path of the video last picked by a long press or a tap. The properties, rename and
     * delete actions read it after the popup closes.
     */
    String filename;
    String fileDisplayName;
    String songDuration;
    /**
     * Folder whose direct video children are listed; null when the launching intent has no
     * FOLDER_PATH extra, in which case the query has no filter.
     */
    String folderPath = null;
    Bundle getBundle;
    Handler handler = new Handler();
    boolean isWritePermissionGranted = false;
    private ImageView ivBack;
    /**
     * Records which video the popup will act on, then shows the popup anchored to the pressed row.
     * Returning true consumes the long press so the plain item click does not also start playback.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            System.gc();

            video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            // Cursor rows and adapter positions line up because init_phone_video_list adds each
            // kept row to both in the same pass.
            videocursor.moveToPosition(position);
            filename = videocursor.getString(video_column_index);
            fileDisplayName = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME));

            selectedItem = position;
            showCustomPopUpMenu(view);
            return true;
        }
    };
    /**
     * First visible list position to restore after a reload; saved in onPause and before a rename
     * or delete, and applied only when it lies strictly between 0 and the new row count.
     */
    int resumePosition = 0;
    /**
     * Looks up the text and image views of one item_video row. getView and showProperties both
     * build it from a row view, so a change of row layout ids affects both.
     */
    static class ViewHolder {
        ImageView imgShare;
        ImageView thumbImage;
        TextView txtTitle;
        TextView txtduration;
        TextView txtSize;
        LinearLayout llVideoListItemContainer;
        ViewHolder(View view) {
            imgShare = (ImageView) view.findViewById(R.id.share);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtSize = (TextView) view.findViewById(R.id.txtSize);
            txtduration = (TextView) view.findViewById(R.id.txtduration);
            thumbImage = (ImageView) view.findViewById(R.id.imgIcon);
            llVideoListItemContainer = (LinearLayout) view.findViewById(R.id.llVideoListItemContainer);
        }
    }

    int selectedItem = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_list);
        addBanner();
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        data.clear();


        HashMap<String, Object> map = new HashMap<>();
        map.put(TITLE, "Properties");
        data.add(map);

        map = new HashMap<>();
        map.put(TITLE, "Rename");
        data.add(map);

        map = new HashMap<>();
        map.put(TITLE, "Delete");
        data.add(map);



        SharedPreferences pref = getSharedPreferences("YOUR_PREF_NAME", MODE_PRIVATE);

        snowDensity = pref.getInt("SNOW_DENSITY", 0);
        getBundle = getIntent().getExtras();
        // Must be set here because onResume, which runs after onCreate, uses folderPath to build
        // the query.
        folderPath = getBundle.getString("FOLDER_PATH", null);
    }

    String[] thumbColumns = new String[]{
            MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};

    /**
     * Rebuilds both the cursor and videoModels from the media store, then installs a fresh adapter
     * and listeners. It runs on each resume and after a rename or delete.
     */
    public void init_phone_video_list() {
        videoModels = new ArrayList<VideoModel>();
        videoModels.clear();
        System.gc();
        String selection = null;
        String[] selectionArgs = null;
        if(folderPath!=null){
            // The LIKE prefix match also returns files in subfolders, and in sibling folders whose
            // names start with the same text; the loop below filters these out.
            selection = MediaStore.Video.Media.DATA
                    + " like?";
            selectionArgs = new String[] { folderPath + "%"};
        }
        String[] projection = { MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION};
        Cursor thumbCursor = managedQuery(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection,
                selectionArgs, null);
        MatrixCursor matrixCursor = new MatrixCursor(projection);
        // For example, with folderPath "/sdcard/Movies", the path "/sdcard/Movies/a.mp4" with
        // display name "a.mp4" is kept, while "/sdcard/Movies/sub/b.mp4" is dropped because it
        // differs from "/sdcard/Movies/b.mp4".
        if (thumbCursor.moveToFirst()) {
            do {
                // Keep only files located directly in the folder, not in its subfolders
                if(thumbCursor.getString(thumbCursor.getColumnIndex(
                        MediaStore.Video.Media.DATA)).equals(
                        folderPath + "/" + thumbCursor.getString(thumbCursor.getColumnIndex(
                                MediaStore.Video.Media.DISPLAY_NAME)))) {

                    matrixCursor.addRow(new Object[] {
                            thumbCursor.getString(thumbCursor.getColumnIndex(
                                    MediaStore.Video.Media._ID)),
                            thumbCursor.getString(thumbCursor.getColumnIndex(
                                    MediaStore.Video.Media.DATA)),
                            thumbCursor.getString(thumbCursor.getColumnIndex(
                                    MediaStore.Video.Media.DISPLAY_NAME)),
                            thumbCursor.getString(thumbCursor.getColumnIndex(
                                    MediaStore.Video.Media.SIZE)),
                            thumbCursor.getString(thumbCursor.getColumnIndex(
                                    MediaStore.Video.Media.DURATION)),
                    });
                    videoModels.add(new VideoModel(thumbCursor.getString(thumbCursor.getColumnIndex(
                            MediaStore.Video.Media.DATA)), thumbCursor.getString(thumbCursor.getColumnIndex(
                            MediaStore.Video.Media.SIZE)),
                            // getLong reads a missing duration as 0, which getView can parse.
                            String.valueOf(thumbCursor.getLong(thumbCursor.getColumnIndex(
                                    MediaStore.Video.Media.DURATION)))));
                }
            } while (thumbCursor.moveToNext());
        }


        videocursor = matrixCursor;
        count = videocursor.getCount();

        // A folder with no direct videos closes the screen at once and reports RESULT_OK to the
        // caller; nothing below runs, so videolist stays null.
        if(count<=0){
            setResult(RESULT_OK);
            onBackPressed();
            return;
        }

        videolist = (ListView) findViewById(R.id.PhoneVideoList);
        videolist
                .setAdapter(new VideoAdapter());

        videolist.setOnItemClickListener(onItemClickListener);
        videolist.setOnItemLongClickListener(onItemLongClickListener);

        // Position 0 is already the default, and a position past the new end is skipped, for
        // example after the last rows were deleted.
        if (resumePosition > 0 && resumePosition < count) {
            videolist.setSelection(resumePosition);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Sizes itself from videoModels, whose order matches videocursor, so the position the click
     * listeners receive indexes both.
     */
    public class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videoModels.size();
        }

        @Override
        public Object getItem(int i) {
            return videoModels.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Rows are reused when the list passes one back; a new ViewHolder is built from the
            // row on each call rather than cached on it.
            if (convertView == null) {
                convertView = LayoutInflater.from(VideoListActivity.this).inflate(R.layout.item_video, null);
            }
            Log.e("TAG", "getView:--> " + Double.parseDouble(videoModels.get(position).getStrDuration()) / 1000);
            VideoListActivity.ViewHolder holder = new VideoListActivity.ViewHolder(convertView);
            Glide.with(VideoListActivity.this).load(new File(videoModels.get(position).getStrVideoPath())).into(holder.thumbImage);
            // The size text keeps the " Size: " prefix, which showProperties strips again when it
            // reads the row.
            holder.txtSize.setText(" Size: " + FileDataHelper.getFileSize(Long.parseLong(videoModels.get(position).getStrSize())));
            // Duration is stored in milliseconds as text, for example "65000", which
            // formatDuration shows as "01:05".
            holder.txtduration.setText(formatDuration(Integer.parseInt(videoModels.get(position).getStrDuration())));
            holder.txtTitle.setText(new File(videoModels.get(position).getStrVideoPath()).getName());
            holder.imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        intent.setType("video/*");
                        intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(videoModels.get(position).getStrVideoPath())));
                        startActivity(Intent.createChooser(intent, "Share Video"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            System.gc();
            video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videocursor.moveToPosition(position);
            selectedItem = pos;

            filename = videocursor.getString(video_column_index);
            duration_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int dur = videocursor.getInt(duration_column_index);
            String durationVideo = formatDuration(dur);

            Intent i = new Intent(VideoListActivity.this, VideoViewActivity.class);
            i.putExtra("videofilename", filename);
            i.putExtra("VideoDisplayName", videocursor.getString(videocursor
                    .getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME)));
            i.putExtra("durations", durationVideo);
            i.putExtra("pos2", pos2);
            startActivityForResult(i, 100);
        }
    };

    /**
     * Splits a millisecond duration into hours, minutes and seconds, each padded to two digits,
     * and drops the hours field when it is zero. For example, 3,725,000 gives 1 hour, 125,000 ms
     * left gives 2 minutes and 5 seconds, so "01:02:05"; 65,000 gives "01:05".
     */
    static String formatDuration(int dur) {
        int minutes = (dur % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = ((dur % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
        int hours = dur / (1000 * 60 * 60);
        String durationVideo;
        if (hours > 0) {
            durationVideo = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        } else {
            durationVideo = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }
        return durationVideo;
    }

    /**
     * Builds a new popup on each long press, listing the three data entries and anchored to the
     * pressed row so the Properties action can read that row back.
     */
    public void showCustomPopUpMenu(View view) {

        popupWindow = new ListPopupWindow(this);
        String[] from = {TITLE};
        int[] to = {R.id.item_text};

        // Used to create a new ListView of items within the PopupWindow
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.media_menu_item, from, to);

        popupWindow.setAnchorView(view);

        // Assign adapter to ListView
        popupWindow.setAdapter(adapter);

        // Set the width of the list view
        int popUpWindowWidth = (int) (130 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        popupWindow.setWidth(popUpWindowWidth);
        // Set the action to take place when any item is selected
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Respond to user's selection

                switch (position) {
                    case 0: // Properties
                        // The long-pressed row is the anchor; this listener's own view is the
                        // popup's row.
                        showProperties(popupWindow.getAnchorView());
                        break;
                    case 1: // Rename
                        renameDialog();
                        break;
                    case 2: // Delete
                        // confirmDelete only builds the dialog, so it has to be shown here.
                        confirmDelete().show();
                        break;
                }
                popupWindow.dismiss();
            }
        });

        // Align the popup window's right edge with the anchor's right edge
        int horizontalOffset = view.getWidth() - popupWindow.getWidth();
        popupWindow.setHorizontalOffset(horizontalOffset);

        // Show the popup window
        popupWindow.show();

    }

    /**
     * Fills a PropertiesModel from two places: the resolution read from the file's metadata and
     * the duration and size text already shown in the given row. It then hands the model to
     * MediaFilePropertiesDialog. The retriever is released in the finally block even when reading
     * fails, and any error is rethrown unchanged.
     */
    public void showProperties(View view) {
        try {
            PropertiesModel propertiesModel = new PropertiesModel();

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            try {
                retriever.setDataSource(filename);

                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                propertiesModel.setResolution(width + " x " + height);
            } finally {
                retriever.release();
            }
            VideoListActivity.ViewHolder holder = new VideoListActivity.ViewHolder(view);

            propertiesModel.setFileName(fileDisplayName);
            propertiesModel.setLocation(filename);
            propertiesModel.setDuration(holder.txtduration.getText().toString());
            // Removes the prefix that getView added, leaving only the text from
            // FileDataHelper.getFileSize.
            propertiesModel.setSize(holder.txtSize.getText().toString().replace(" Size: ", ""));

            new MediaFilePropertiesDialog(VideoListActivity.this, propertiesModel);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Asks for a new base name and keeps the original extension. The Ok listener is set after
     * show() so that a click does not close the dialog by itself; the dialog closes only when the
     * name is unchanged or the rename worked, and stays open with an error otherwise.
     */
    public void renameDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Rename file");

        final EditText editText = new EditText(this);
        // The base name is everything before the last dot, or the whole name when it has none. For
        // example, "clip.v1.mp4" gives "clip.v1", which prefills the edit box so only that part is
        // edited.
        final String baseName = fileDisplayName.lastIndexOf('.') < 0 ? fileDisplayName
                : fileDisplayName.substring(0, fileDisplayName.lastIndexOf('.'));

        editText.setText(baseName);
        alert.setView(editText);

        alert.setPositiveButton("Ok", null);
        alert.setNegativeButton("Cancel", null);

        final AlertDialog dialog = alert.create();
        dialog.show();

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean dismiss = false;

                String newFileName = editText.getText().toString().trim();

                File currentFile = new File(folderPath, fileDisplayName);

                currentFile.setWritable(true);

                // Adds the old extension back; "clip.v1.mp4" renamed to "holiday" becomes
                // "holiday.mp4", and a name with no dot gets no extension.
                final File newFile = new File(folderPath, newFileName + fileDisplayName.substring(baseName.length()));

                // Checks in order: empty input, unchanged name (closes without touching the file),
                // an existing target, then the rename itself, so the file is renamed only after
                // the earlier checks pass.
                if (newFileName.isEmpty()) {
                    editText.setError("Invalid input");
                } else if (newFileName.equals(baseName)) {
                    dismiss = true;
                } else if (newFile.exists()) {
                    editText.setError("File name already exists");
                } else if (!currentFile.renameTo(newFile)) {
                    editText.setError("Invalid format");
                } else {

                    dismiss = true;
                    resumePosition = videolist.getFirstVisiblePosition();
                    // Both paths are sent to the media scanner, the old one so its entry can be
                    // dropped and the new one so it is added, because the list is read from the
                    // media store and not from the folder.
                    VideoListActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(currentFile)));
                    VideoListActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));

                    // No scan completion is awaited here, so the reload waits 2000 ms to give the
                    // scanner time before querying the media store again.
                    videolist.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            init_phone_video_list();
                        }
                    }, 2000);
                }

                if (dismiss) {
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * Builds, but does not show, a dialog that removes the media store entry whose DATA column
     * equals filename and then reloads the list at once.
     */
    public AlertDialog confirmDelete() {
        return new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Do you want to delete following video?\n " + fileDisplayName)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The position must be read before init_phone_video_list replaces the
                        // adapter.
                        resumePosition = videolist.getFirstVisiblePosition();

                        // The reload below queries the media store, so the removed entry stops
                        // appearing straight away.
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?", new String[]{filename});

                        Toast.makeText(VideoListActivity.this, "Deleted: " + fileDisplayName, Toast.LENGTH_SHORT).show();

                        init_phone_video_list();

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from a list tap; when the player returns RESULT_OK, the whole
        // task is moved to the background instead of returning to this list.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is built here instead of in onCreate, so it also refreshes when the user comes
        // back from the player.
        init_phone_video_list();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list is never set up when the folder had no videos
        if (videolist != null) {
            resumePosition = videolist.getFirstVisiblePosition();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    /**
     * Creates a banner ad in code and adds it to the layoutViewAdd container. The listener hides
     * the container when loading fails and shows it when an ad loads.
     */
    public void addBanner() {
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        LinearLayout layoutViewAdd = (LinearLayout) findViewById(R.id.layoutViewAdd);
        mAdView.setAdUnitId(getResources().getString(R.string.banner_id));

        layoutViewAdd.addView(mAdView);
        // The request registers the listed devices as test devices, so these devices are sent test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("28A99DFB298BBC5377501E1C5A90E2EE")
                .addTestDevice("3C61AA36003C407DBAE9DF4532246C29")
                .addTestDevice("79B8E876A8F384F41C9E69420F0BDC81")
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                layoutViewAdd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layoutViewAdd.setVisibility(View.VISIBLE);

            }

        });

    }

}
