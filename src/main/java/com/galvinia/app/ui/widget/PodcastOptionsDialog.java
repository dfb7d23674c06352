/*
 * Shows a title-less, cancelable dialog of actions for a single Podcast: queue it up next,
 * download or delete it, toggle favorite and played state, share it, open its details, and
 * optionally mark the episodes above or below it as played. onCreate binds the layout views, wires
 * a click listener on each row and then calls refresh so the download, favorite and played rows
 * match the podcast's current state. Every action dismisses the dialog, so those labels are only
 * set when it opens. The above/below rows ask for confirmation in a separate AlertDialog and then
 * hand the bulk marking to the caller's OnEventCallback.
 */
package com.galvinia.app.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galvinia.app.R;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.PodcastUtils;

public class PodcastOptionsDialog extends Dialog {

    /**
     * Only set by the five-argument constructor; with the two-argument one it stays null and both
     * bulk-mark rows are hidden, because their flags default to false.
     */
    private OnEventCallback callback;
    private final Podcast mPodcast;
    /**
     * Kept apart from getContext() because download, delete, share and the confirmation
     * AlertDialog are started from the Activity.
     */
    private final Activity mActivity;
    private boolean showMarkAbovePodcastsAsPlayed;
    private boolean showMarkBelowPodcastsAsPlayed;

    /**
     * Builds a dialog with no event callback and with the bulk-mark rows hidden.
     */
    public PodcastOptionsDialog(Activity context, Podcast podcast) {
        super(context, R.style.PodcastOptionsDialogTheme);
        mActivity = context;
        mPodcast = podcast;
    }

    public PodcastOptionsDialog(Activity context, Podcast podcast, OnEventCallback callback, boolean showMarkAbovePodcastsAsPlayed, boolean showMarkBelowPodcastsAsPlayed) {
        this(context, podcast);
        this.callback = callback;
        this.showMarkAbovePodcastsAsPlayed = showMarkAbovePodcastsAsPlayed;
        this.showMarkBelowPodcastsAsPlayed = showMarkBelowPodcastsAsPlayed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this order matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_podcast_options);

        mPodcastTitle = findViewById(R.id.podcast_title);
        mPodcastSubtitle = findViewById(R.id.podcast_subtitle);
        mMenuList = findViewById(R.id.menu_list);
        mMenuAddUpNext = findViewById(R.id.menu_add_up_next);
        mMenuDownload = findViewById(R.id.menu_download);
        mMenuFavorite = findViewById(R.id.menu_favorite);
        mMenuShare = findViewById(R.id.menu_share);
        mMenuSetAbovePlayed = findViewById(R.id.menu_set_above_played);
        mMenuSetPlayed = findViewById(R.id.menu_set_played);
        mMenuSetBelowPlayed = findViewById(R.id.menu_set_below_played);
        mMenuInfo = findViewById(R.id.menu_info);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mPodcastTitle.setText(mPodcast.getTitle());
        mPodcastSubtitle.setText(PodcastUtils.getPodcastSubtitle(getContext(), mPodcast));

        // Queues the episode, closes the menu, then shows a toast with a playlist icon confirming
        // the add.
        mMenuAddUpNext.setOnClickListener(v -> {
            PodcastUtils.addToUpNext(mPodcast);
            dismiss();

            ImageToast.makeImageText(getContext(), R.drawable.ic_playlist_added_large, getContext().getString(R.string.label_item_added_to_playlist), Toast.LENGTH_SHORT).show();
        });
        // The same row deletes or downloads depending on getDownloaded(), matching the label that
        // refresh chose; deletion goes through a confirmation dialog with no callback.
        mMenuDownload.setOnClickListener((v) -> {
            if (mPodcast.getDownloaded()) {
                PodcastUtils.showDeletePodcastDialog(mActivity, mPodcast, null);
            } else {
                PodcastUtils.downloadPodcast(mActivity, mPodcast);
            }
            dismiss();
        });
        mMenuFavorite.setOnClickListener((v) -> {
            PodcastUtils.setPodcastStarred(mPodcast, !mPodcast.isStarred());
            dismiss();
        });
        mMenuInfo.setOnClickListener((v) -> {
            getContext().startActivity(AppIntents.newPodcastDetailsIntent(getContext(), mPodcast));
            dismiss();
        });
        // Toggles the played state and keeps the played position consistent with it: unplaying
        // resets it to 0, while playing sets it to the full duration, so a duration of 3600 is
        // stored as a played duration of 3600. The changed podcast is then written through
        // DataManager with a bare subscribe.
        mMenuSetPlayed.setOnClickListener((v) -> {
            if (mPodcast.isPlayed()) {
                mPodcast.setPlayedDuration(0L);
                mPodcast.setPlayed(false);
            } else {
                mPodcast.setPlayedDuration(mPodcast.getDuration());
                mPodcast.setPlayed(true);
            }
            DataManager.getData().update(mPodcast).subscribe();
            dismiss();
        });
        mMenuShare.setOnClickListener((v) -> {
            PodcastUtils.sharePodcast(mActivity, mPodcast);
            dismiss();
        });

        // The confirmation is a separate AlertDialog on mActivity, so dismissing this dialog right
        // after showing it leaves the prompt open. Only its positive button reaches callback,
        // which the caller supplies through the five-argument constructor along with this flag.
        if (showMarkAbovePodcastsAsPlayed) {
            mMenuSetAbovePlayed.setVisibility(View.VISIBLE);
            mMenuSetAbovePlayed.setOnClickListener((v) -> {
                showSetPlayedDialog(mMenuSetAbovePlayed.getText().toString(), "Você está prestes a marcar todos os episódios acima como reproduzido. Deseja prosseguir?", () -> {
                    callback.setAbovePodcastsAsPlayed();
                });
                dismiss();
            });
        } else {
            mMenuSetAbovePlayed.setVisibility(View.GONE);
        }

        // Mirrors the row above for the episodes below, calling setBelowPodcastsAsPlayed once the
        // user confirms.
        if(showMarkBelowPodcastsAsPlayed){
            mMenuSetBelowPlayed.setVisibility(View.VISIBLE);
            mMenuSetBelowPlayed.setOnClickListener((v) -> {
                showSetPlayedDialog(mMenuSetBelowPlayed.getText().toString(), "Você está prestes a marcar todos os episódios abaixo como reproduzido. Deseja prosseguir?", () -> {
                    callback.setBelowPodcastsAsPlayed();
                });
                dismiss();
            });
        } else {
            mMenuSetBelowPlayed.setVisibility(View.GONE);
        }

        refresh();
    }

    /**
     * Shows a two-button prompt: the positive button runs the given action if it is not null, and
     * the negative button only closes the prompt.
     */
    private void showSetPlayedDialog(String title, String message, OnSetPlayedDialogCallback onSetPlayedDialogCallback) {
        new AlertDialog.Builder(mActivity, R.style.AlertDialogNerdCast).setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.action_mark, (dialog, which) -> {
                    if (onSetPlayedDialogCallback != null) {
                        onSetPlayedDialogCallback.onSetPlayedConfirmed();
                    }
                })
                .setNegativeButton(R.string.action_cancel, (dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

    /**
     * Sets the text and start-side icon of the three toggle rows from the podcast's current state.
     * It is called once from onCreate, because each action dismisses the dialog instead of
     * refreshing it.
     */
    private void refresh() {
        boolean isDownloaded = mPodcast.getDownloaded();
        mMenuDownload.setText(isDownloaded ? R.string.action_remove_episode : R.string.action_download_episode);
        mMenuDownload.setCompoundDrawablesWithIntrinsicBounds(isDownloaded ? R.drawable.ic_delete : R.drawable.ic_cloud_download, 0, 0, 0);
        mMenuFavorite.setText(mPodcast.isStarred() ? R.string.action_unfavorite : R.string.action_favorite);
        mMenuFavorite.setCompoundDrawablesWithIntrinsicBounds(mPodcast.isStarred() ? R.drawable.ic_favorited : R.drawable.ic_favorite, 0, 0, 0);
        mMenuSetPlayed.setText(mPodcast.isPlayed() ? R.string.action_set_unplayed : R.string.action_set_played);
        mMenuSetPlayed.setCompoundDrawablesWithIntrinsicBounds(mPodcast.isPlayed() ? R.drawable.ic_play_circle_filled : R.drawable.ic_play_circle_outline, 0, 0, 0);
    }

    /**
     * View references bound in onCreate; they are null until then.
     */
    TextView mPodcastTitle;
    TextView mPodcastSubtitle;
    LinearLayout mMenuList;
    TextView mMenuAddUpNext;
    TextView mMenuDownload;
    TextView mMenuFavorite;
    TextView mMenuShare;
    TextView mMenuSetPlayed;
    TextView mMenuSetAbovePlayed;
    TextView mMenuSetBelowPlayed;
    TextView mMenuInfo;

    public interface OnStarredListener {
        void onStarred(boolean starred);
    }

    public interface OnEventCallback {
        void setAbovePodcastsAsPlayed();
        void setBelowPodcastsAsPlayed();
    }

    /**
     * Lets showSetPlayedDialog run either bulk-mark action after the user confirms.
     */
    private interface OnSetPlayedDialogCallback{
        void onSetPlayedConfirmed();
    }
}
