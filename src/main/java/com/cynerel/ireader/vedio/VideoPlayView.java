/*
 * Milestone reporting rests on mSent, one flag per event type indexed by the type value, which
 * start and reStart clear. track sets the flag before posting, so each type goes out at most once
 * per playback. mProgress polls the VideoView every 500 ms while playing, updates the bar and
 * derives position milestones. play and onPrepared post it, and it stops rescheduling once
 * playback is not running. CustomMediaContoller is an inner class that reaches the outer view's
 * children and player directly.
 */
package com.cynerel.ireader.vedio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.event.ClickDetails;
import com.cynerel.ireader.event.FullScreen;
import com.cynerel.ireader.event.PlistaVedioEvent;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

/**
 * Video ad player (in a list row or full screen): a VideoView with a play/pause, seek, time,
 * full-screen and details bar. Playback milestones are posted as PlistaVedioEvent (each once per
 * playback), the full-screen button posts FullScreen and the details link posts ClickDetails.
 */
public class VideoPlayView extends FrameLayout {

    private VideoView mVideoView;
    private CustomMediaContoller mController;
    /**
     * Type values index this array, so they must stay below 10.
     */
    private boolean[] mSent = new boolean[10];

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            int pos = mVideoView.getCurrentPosition(), duration = mVideoView.getDuration();
            // Duration is not positive before the player knows it, so no bar update or milestone
            // happens then.
            if (duration > 0) {
                mController.update(pos, duration);
                if (pos >= 6000) {
                    track(PlistaVedioEvent.TYPE_SECOND_SIX);
                }
                // The comparisons are cross-multiplied in long. With a duration of 40 000 ms, pos
                // 10 000 gives first quartile, 20 000 midpoint and 30 000 third quartile. A seek
                // past three quarters posts all three in one pass.
                if (pos * 4L >= duration) {
                    track(PlistaVedioEvent.TYPE_FIRST_QUARTILE);
                }
                if (pos * 2L >= duration) {
                    track(PlistaVedioEvent.TYPE_MIDPOINT);
                }
                if (pos * 4L >= duration * 3L) {
                    track(PlistaVedioEvent.TYPE_THIRD_QUARTILE);
                }
            }
            // Once playback is paused, completed or failed, the loop ends; play and onPrepared
            // start it again.
            if (mVideoView.isPlaying()) {
                postDelayed(this, 500);
            }
        }
    };

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_item, this);
        mVideoView = (VideoView) findViewById(R.id.main_video);
        mController = new CustomMediaContoller();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                track(PlistaVedioEvent.TYPE_START);
                // Restarts polling, because a poll that ran before preparation finished may
                // already have stopped.
                post(mProgress);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mController.setPlaying(false);
                track(PlistaVedioEvent.TYPE_COMPLETE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mController.setPlaying(false);
                track(PlistaVedioEvent.TYPE_ERROR);
                // Returning true marks the error as handled, so the completion listener is not
                // also called.
                return true;
            }
        });
    }

    /**
     * Posts a milestone once per playback; while callback is off only the completion is posted.
     */
    private void track(int type) {
        if (!mSent[type]) {
            mSent[type] = true;
            // The flag is set even when nothing is posted, so turning callback on later does not
            // resend that milestone.
            if (mController.callback || type == PlistaVedioEvent.TYPE_COMPLETE) {
                EventBus.getDefault().post(new PlistaVedioEvent(type));
            }
        }
    }

    public void setShowContoller(boolean show) {
        mController.mRoot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void start(String url) {
        // Clearing the flags first lets the new playback report every milestone again.
        Arrays.fill(mSent, false);
        track(PlistaVedioEvent.TYPE_IMPRESSION);
        track(PlistaVedioEvent.TYPE_CREATIVE_VIEW);
        mVideoView.setVideoPath(url);
        play();
    }

    private void play() {
        mVideoView.start();
        mController.setPlaying(true);
        post(mProgress);
    }

    public void seekTo(int ms) {
        mVideoView.seekTo(ms);
    }

    public long getPalyPostion() {
        return mVideoView.getCurrentPosition();
    }

    public void pause() {
        mVideoView.pause();
        mController.setPlaying(false);
    }

    public void stop() {
        mVideoView.stopPlayback();
        mController.setPlaying(false);
    }

    public void release() {
        // Only stops polling; playback itself is not stopped or paused.
        removeCallbacks(mProgress);
    }

    public CustomMediaContoller getCustomMediaContoller() {
        return mController;
    }

    /**
     * The control bar of view_video_item.
     */
    public class CustomMediaContoller {
        /** Whether playback milestones are reported; full-screen playback turns it off. */
        public boolean callback = true;
        private View mRoot;
        private ImageView mPlayBtn, mFull;
        private SeekBar mSeekBar;
        private TextView mTime, mAllTime;

        /**
         * Relies on the layout inflated in the outer constructor, so it must be built after
         * inflation.
         */
        CustomMediaContoller() {
            mRoot = findViewById(R.id.media_contoller);
            mPlayBtn = (ImageView) findViewById(R.id.player_btn);
            mFull = (ImageView) findViewById(R.id.full);
            mSeekBar = (SeekBar) findViewById(R.id.seekbar);
            mTime = (TextView) findViewById(R.id.time);
            mAllTime = (TextView) findViewById(R.id.all_time);
            mPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mVideoView.isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                }
            });
            mFull.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pauses before posting FullScreen, so this view is not left playing.
                    pause();
                    EventBus.getDefault().post(new FullScreen());
                }
            });
            findViewById(R.id.tv_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ClickDetails());
                }
            });
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only when the thumb is released, to progress × duration ÷ max. For
                    // example, 25 of 100 on a 200 000 ms video gives 50 000 ms.
                    mVideoView.seekTo((int) ((long) seekBar.getProgress() * mVideoView.getDuration() / seekBar.getMax()));
                }
            });
        }

        private void setPlaying(boolean playing) {
            mPlayBtn.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }

        private void update(int pos, int duration) {
            // The inverse of the seek mapping. Long math keeps pos × max from overflowing int.
            mSeekBar.setProgress((int) ((long) pos * mSeekBar.getMax() / duration));
            mTime.setText(format(pos));
            mAllTime.setText(format(duration));
        }

        private String format(int ms) {
            // Truncates to whole seconds and lets minutes exceed 59, so 3 725 000 ms shows
            // "62:05".
            int s = ms / 1000;
            return String.format("%02d:%02d", s / 60, s % 60);
        }

        public View getFull() {
            return mFull;
        }

        /** Plays again from the start, as after a completion. */
        public void reStart() {
            // Unlike start, this does not post impression or creative view again, and the video
            // path is kept.
            Arrays.fill(mSent, false);
            mVideoView.seekTo(0);
            play();
        }
    }
}
