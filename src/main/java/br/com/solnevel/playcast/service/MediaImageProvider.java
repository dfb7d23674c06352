/*
 * Loads the notification and remote-view images for a playlist item with Glide and hands them back
 * as bitmaps. updateImages starts two bitmap loads at once, one per URL. Each inner target stores
 * its result in a field of the outer instance and then calls the listener, so the owner can
 * rebuild its controls. The large notification image falls back to a drawable decoded in the
 * constructor until a loaded bitmap arrives. The remote-view artwork has no fallback and is null
 * until its load finishes.
 */
package br.com.solnevel.playcast.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.solnevel.playcast.MediaItem;
import br.com.solnevel.playcast.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.devbrackets.android.playlistcore.components.image.ImageProvider;

public class MediaImageProvider implements ImageProvider<MediaItem> {

    private RequestManager glide;
    private Bitmap artworkImage;
    private Bitmap defaultNotificationImage;
    private Bitmap notificationImage;

    private OnImageUpdatedListener listener;

    /**
     * The same two target objects are reused for every updateImages call, so each new load goes
     * into the same target as the one before it.
     */
    private NotificationImageTarget notificationImageTarget = new NotificationImageTarget();
    private RemoteViewImageTarget remoteViewImageTarget = new RemoteViewImageTarget();

    public MediaImageProvider(Context context, OnImageUpdatedListener listener) {
        // The application context ties Glide requests to the application's lifetime rather than to
        // the caller's context.
        glide = Glide.with(context.getApplicationContext());
        this.listener = listener;

        defaultNotificationImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.cast_ic_expanded_controller_play);
    }

    @Override
    public int getNotificationIconRes() {
        return R.drawable.cast_ic_expanded_controller_play;
    }

    @Override
    public int getRemoteViewIconRes() {
        return R.drawable.cast_ic_expanded_controller_play;
    }

    @Override
    public Bitmap getLargeNotificationImage() {
        // Until the first thumbnail load finishes, the notification shows the bitmap decoded at
        // construction.
        return notificationImage == null ? defaultNotificationImage : notificationImage;
    }

    @Override
    public Bitmap getRemoteViewArtwork() {
        return artworkImage;
    }

    @Override
    public void updateImages(MediaItem item) {
        // Both loads are asynchronous and finish in any order, and each one calls the listener on
        // its own.
        glide.asBitmap().load(item.getThumbnailUrl()).into(notificationImageTarget);
        glide.asBitmap().load(item.getArtworkUrl()).into(remoteViewImageTarget);
    }
    
    private class NotificationImageTarget extends SimpleTarget<Bitmap> {

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            notificationImage = resource;
            listener.onImageUpdated();
        }


    }

    private class RemoteViewImageTarget extends SimpleTarget<Bitmap> {

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            artworkImage = resource;
            listener.onImageUpdated();
        }

    }

    interface OnImageUpdatedListener {
        void onImageUpdated();
    }
}
