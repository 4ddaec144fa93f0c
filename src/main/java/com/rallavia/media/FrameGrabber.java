/*
 * Wraps one MediaMetadataRetriever for a single video: the caller sets the target size and the
 * source, calls init once, asks for frames by time, then calls release. Each request goes straight
 * to the retriever, which keeps the source open between calls, and the frame is only rescaled
 * afterwards.
 */
package com.rallavia.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Grabs single frames of a video (a file path or an http URL) with the framework's
 * MediaMetadataRetriever. Times are in microseconds; frames are scaled to the target size when
 * one is set.
 */
public class FrameGrabber {
    /**
     * Owned by this grabber for its whole life; release frees it, and no frame should be asked for
     * after that.
     */
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private String dataSource;
    private int targetWidth;
    private int targetHeight;

    public void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /** Opens the data source; call it once, after setDataSource. */
    public void init() {
        // Network sources use the overload that takes a request-header map, here an empty one; any
        // other string is handed over as a local path.
        if (dataSource.startsWith("http://") || dataSource.startsWith("https://")) {
            retriever.setDataSource(dataSource, new HashMap<String, String>());
        } else {
            retriever.setDataSource(dataSource);
        }
    }

    /** The frame nearest to the time, or null when there is none. */
    public Bitmap getFrameAtTime(long timeUs) {
        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        // Rescales only when both target sides are positive and the frame's size differs. With the
        // default 0 × 0 the frame comes back as decoded. A 1920 × 1080 frame with a 640 × 360
        // target becomes a new filtered 640 × 360 bitmap, and a 640 × 640 target would stretch it,
        // since the aspect ratio is not kept.
        if (frame != null && targetWidth > 0 && targetHeight > 0
                && (frame.getWidth() != targetWidth || frame.getHeight() != targetHeight)) {
            frame = Bitmap.createScaledBitmap(frame, targetWidth, targetHeight, true);
        }
        return frame;
    }

    public void release() {
        try {
            // Exceptions from release are printed and swallowed, so a call during teardown does
            // not throw.
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
