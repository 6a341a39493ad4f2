/*
 * Plays tracks from the device's music library inside a SystemWidget. The constructor loads music
 * rows sorted by title into parallel lists. It then wires play, next and a touch handler that
 * turns a desktop tap into a click on the control under it. playPause builds a MediaPlayer for the
 * current track on first use and toggles it. Next releases that player so playPause builds one for
 * the following track, and a finished track clicks next.
 */
package com.calroro.computerlauncher2.widgets;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;

import java.util.ArrayList;

/**
 * Widget 10007: plays the device's music (play/pause, next). The desktop overlay takes every
 * touch, so DesktopGestureListener hands each tap (desktop coordinates) to getViewContainer(),
 * which presses the control under it.
 */
public class MusicWidget extends SystemWidget {

    /**
     * Parallel lists: index i in both comes from the same MediaStore row, and current indexes
     * both.
     */
    private final ArrayList<Uri> tracks = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private final ImageView ivPlay;
    private final ImageView ivNext;
    private MediaPlayer mediaPlayer;
    private int current;

    public MusicWidget(Context context, String title) {
        super(context, title, 0);
        progressBar.setVisibility(View.GONE);
        viewContainer.findViewById(R.id.ll_music_controls).setVisibility(View.VISIBLE);
        ivPlay = viewContainer.findViewById(R.id.iv_music_play);
        ivNext = viewContainer.findViewById(R.id.iv_music_next);
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = context.getContentResolver().query(media, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            while (c != null && c.moveToNext()) {
                tracks.add(ContentUris.withAppendedId(media, c.getLong(0)));
                titles.add(c.getString(1));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        ivPlay.setOnClickListener(v -> playPause());
        ivNext.setOnClickListener(v -> {
            if (tracks.isEmpty()) return;
            // Wraps around: with 3 tracks, current 2 becomes (2 + 1) % 3 = 0.
            current = (current + 1) % tracks.size();
            releaseMediaPlayer();
            playPause();
        });
        viewContainer.setOnTouchListener((v, e) -> {
            View box = (View) v.getParent();
            // Only a finger lift counts, and only when the widget's box sits directly in
            // desktopView. Subtracting the box position makes the point widget-relative, and next
            // is tried only when play was missed.
            if (e.getAction() == MotionEvent.ACTION_UP && box != null && box.getParent() == ((MainActivity) context).desktopView
                    && !press(ivPlay, e.getX() - box.getX(), e.getY() - box.getY())) {
                press(ivNext, e.getX() - box.getX(), e.getY() - box.getY());
            }
            return true;
        });
    }

    /** Clicks control when the point (relative to the widget) is on it. */
    private boolean press(View control, float x, float y) {
        int[] widget = new int[2];
        int[] at = new int[2];
        viewContainer.getLocationInWindow(widget);
        control.getLocationInWindow(at);
        // Shifts the point by the control's offset inside the widget: with the control at window x
        // 150, the widget at 100 and a tap at 70, x becomes 20, which is inside if the control is
        // wider than 20.
        x -= at[0] - widget[0];
        y -= at[1] - widget[1];
        boolean inside = x >= 0 && y >= 0 && x < control.getWidth() && y < control.getHeight();
        if (inside) control.performClick();
        return inside;
    }

    private void playPause() {
        if (mediaPlayer == null && !tracks.isEmpty()) {
            mediaPlayer = MediaPlayer.create(context, tracks.get(current));
            if (mediaPlayer != null) mediaPlayer.setOnCompletionListener(mp -> ivNext.performClick());
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
        else if (mediaPlayer != null) mediaPlayer.start();
        update();
    }

    @Override
    public void update() {
        tvValue.setText(tracks.isEmpty() ? context.getString(R.string.no_music) : titles.get(current));
        ivPlay.setImageResource(mediaPlayer != null && mediaPlayer.isPlaying() ? R.drawable.music_pause : R.drawable.music_play);
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        update();
    }
}
