package com.hd.videoplayer.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.hd.videoplayer.R;

/**
 * Plays the file named by the extra "videofilename", with its display name and duration text
 * above it. A video played to its end closes the player with RESULT_OK.
 */
public class VideoViewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        // The intent must carry extras; without any, extras is null and the next line throws.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.txtVideoName)).setText(extras.getString("VideoDisplayName"));
        ((TextView) findViewById(R.id.txtVideoDuration)).setText(extras.getString("durations"));

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // Only playback to the end sets RESULT_OK; leaving earlier keeps the default
        // RESULT_CANCELED.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                setResult(RESULT_OK);
                finish();
            }
        });
        videoView.setVideoPath(extras.getString("videofilename"));
        // Playback begins once the path is prepared; called now, start only records the wish to
        // play.
        videoView.start();
    }
}
