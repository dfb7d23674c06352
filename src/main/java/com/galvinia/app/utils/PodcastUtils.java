/*
 * Groups the podcast actions the screens share. It looks episodes up through DataManager, builds
 * display text, and stars, downloads, deletes and shares episodes, saving changes and sending
 * analytics events. Downloading, deleting and resuming downloads all go through
 * checkPodcastStoragePermission, so their work runs only from the Dexter permission callback. The
 * playlist methods rebuild the application-wide playlist manager's item list and then hand it back
 * with setParameters; the starting point for that is always getMediaItems.
 */
package com.galvinia.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import br.com.solnevel.playcast.MediaItem;
import br.com.solnevel.playcast.manager.DownloadManager;

import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.R;
import com.galvinia.app.http.dtos.PodcastDTO;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.AbstractPodcast;
import com.galvinia.app.persistence.models.PlaylistEntity;
import com.galvinia.app.persistence.models.Podcast;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.EmptyMultiplePermissionsListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PodcastUtils {

	private static final String TAG = PodcastUtils.class.getSimpleName();

	public static Podcast getPodcastForMedia(MediaItem mediaItem) {
		// blockingGet holds the calling thread until the lookup by the media item's id finishes,
		// so that id must be a Podcast key.
		return DataManager.getData().findByKey(Podcast.class, mediaItem.getId()).blockingGet();
	}

	public static List<PodcastDTO> getRawPodcasts(int resource) {
		// The Date adapter lets the raw JSON's dates parse, and the TypeToken keeps the List
		// element type that erasure would otherwise lose.
		GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(Date.class,
				new GsonUTCDateAdapter());
		Gson gson = gsonBuilder.create();

		String podcastRaw = RawResourceReader.getRaw(resource);
		return gson.fromJson(podcastRaw, new TypeToken<List<PodcastDTO>>() {}.getType());
	}

	public static String getPodcastSubtitle(Context context, AbstractPodcast podcast) {
		String productName = PodcastUtils.getPodcastProductDisplay(podcast);
		String duration = Utils.formatMs(podcast.duration);
		String date = Utils.formatDate("dd/MM/yyyy", podcast.publishedAt);
		return context.getString(R.string.label_media_subtitle_triple, productName, duration, date);
	}

	public static String getPodcastProductDisplay(AbstractPodcast podcast) {
		// Example: productName "NerdCast" and episode "712" give "NerdCast 712". An empty
		// productName gives " 712", with a leading space, and both empty give "".
		StringBuilder productName = new StringBuilder();
		if (!TextUtils.isEmpty(podcast.productName)) {
			productName.append(podcast.productName);
		}

		if (!TextUtils.isEmpty(podcast.episode)) {
			productName.append(" ").append(podcast.episode);
		}

		return productName.toString();
	}

	public static String getPlaylistDescription(Context context, PlaylistEntity playlist) {
		long totalDuration = 0;
		for (Podcast podcast : playlist.getPodcasts()) {
			totalDuration += podcast.getDuration();
		}
		// Example: three episodes of 10, 20 and 30 minutes give "3 Episódios" and the formatted
		// sum of 60 minutes.
		return context.getString(R.string.label_media_subtitle_double, playlist.getPodcasts().size() +
				" Episódios", Utils.formatMs(totalDuration));
	}

	public static void setPodcastStarred(Podcast podcast, boolean starred) {
		podcast.setStarred(starred);
		// subscribe() with no handlers starts the update without waiting for it; the analytics
		// event goes out at once.
		DataManager.getData().update(podcast).subscribe();

		AnalyticsHelper.sendEvent("NerdCast", starred ? "Starred" : "Unstarred",
				getPodcastProductDisplay(podcast) + " - " + podcast.getTitle());
	}

	public static void showNetworkUnavailableDialog(Activity activity, TryAgainCallback callback) {
		// The dialog is skipped for a missing, finishing or destroyed activity. isDestroyed exists
		// only above JELLY_BEAN, so older devices check isFinishing alone.
		if (activity != null && !activity.isFinishing() &&
				(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN || !activity.isDestroyed())) {
			new AlertDialog.Builder(activity, R.style.AlertDialogNerdCast)
					.setIcon(R.drawable.ic_signal_disconnected)
					.setTitle(R.string.label_no_connection)
					.setPositiveButton(R.string.action_retry, (dialog, which) -> {
						if (callback != null) {
							callback.onTryAgain();
						}
					})
					.setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss())
					.show();
		}
	}

	public static void showUpNextDialog(Context context, UpNextCallback callback) {
		// Positive keeps the current up-next queue, negative clears it, and neutral only dismisses
		// without calling back.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogNerdCast);
		builder.setMessage(R.string.label_up_next_message)
				.setPositiveButton(R.string.action_maintain, (dialog, which) -> {
					if (callback != null) {
						callback.onMaintain();
					}
				})
				.setNeutralButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss())
				.setNegativeButton(R.string.action_clear, (dialog, which) -> {
					if (callback != null) {
						callback.onClear();
					}
				}).show();
	}

	public static void downloadPodcast(Activity activity, Podcast podcast) {
		if (!Utils.isNetworkAvailable(activity)) {
			// Retry calls this method again, so the network is checked again before the permission
			// step.
			showNetworkUnavailableDialog(activity, () -> downloadPodcast(activity, podcast));
		} else {
			checkPodcastStoragePermission(activity, new EmptyMultiplePermissionsListener() {
				@Override
				public void onPermissionsChecked(MultiplePermissionsReport report) {
					if (report.areAllPermissionsGranted()) {
						// Only the first successful request marks the episode queued, saves it and
						// logs the event, but downloadMedia runs on every granted request.
						if (!podcast.isDownloadQueued()) {
							podcast.setDownloadQueued(true);
							DataManager.getData().update(podcast).subscribe();

							AnalyticsHelper.sendEvent("NerdCast", "Download",
									getPodcastProductDisplay(podcast) + " - " + podcast.getTitle());
						}
						GalviNiaApplication.getDownloadManager().downloadMedia(podcast);
					}
				}
			}, "O acesso ao armazenamento é necessário para salvar os podcasts");
		}
	}

	public static void checkPodcastStoragePermission(Context context,
	                                                 EmptyMultiplePermissionsListener listener,
	                                                 String message) {
		// If a Dexter request is already running, nothing happens and the caller's listener never
		// fires.
		if (!Dexter.isRequestOngoing()) {
			DialogOnAnyDeniedMultiplePermissionsListener dialogPermissionListener =
					DialogOnAnyDeniedMultiplePermissionsListener.Builder
							.withContext(new ContextThemeWrapper(context, R.style.AlertDialogNerdCast))
							.withTitle(R.string.generic_warning)
							.withMessage(message)
							.withButtonText(R.string.action_ok)
							.withIcon(R.mipmap.ic_launcher)
							.build();
			// The composite shows the warning dialog if any permission is denied and passes the
			// report to the caller's listener. The third listener continues the request when a
			// rationale is due, so the system prompt appears again without a custom explanation.
			Dexter.checkPermissions(new CompositeMultiplePermissionsListener(dialogPermissionListener,
					listener,
					new EmptyMultiplePermissionsListener() {
						@Override
						public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
							token.continuePermissionRequest();
						}
					}), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		}
	}

	public static void showDeletePodcastDialog(Context context, Podcast podcast,
											   OnPodcastDeletedListener listener) {
		new AlertDialog.Builder(context, R.style.AlertDialogNerdCast)
				.setTitle(R.string.action_remove_episode)
				.setMessage(R.string.label_remove_episode_message)
				.setPositiveButton(R.string.action_remove, (dialog, which) -> {
					// Only downloaded episodes are acted on; for others the remove button just
					// closes the dialog.
					if (podcast.getDownloaded()) {
						checkPodcastStoragePermission(context, new EmptyMultiplePermissionsListener() {
									@Override
									public void onPermissionsChecked(MultiplePermissionsReport report) {
										if (report.areAllPermissionsGranted()) {
											// Files are deleted before the stored record is marked
											// not downloaded; the listener is called only after
											// both steps.
											DownloadManager.deleteDownloadedMedia(podcast);
											// the stored episode: the screen's may be a parcelled copy
											Podcast stored = getPodcastForMedia(podcast);
											stored.setDownloadCompleted(false);
											DataManager.getData().update(stored).subscribe();

											if (listener != null) {
												listener.onPodcastDeleted();
											}
										}
									}

								}, "O acesso ao armazenamento é necessário para salvar os podcasts"
						);
					}
				})
				.setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss())
				.show();
	}

	public static String resolveAudio(AbstractPodcast podcast) {
		// Chooses the best available quality: high, then medium, then low, and null when all three
		// are empty.
		if (!TextUtils.isEmpty(podcast.audioHigh)) {
			return podcast.audioHigh;
		} else if (!TextUtils.isEmpty(podcast.audioMedium)) {
			return podcast.audioMedium;
		} else if (!TextUtils.isEmpty(podcast.audioLow)) {
			return podcast.audioLow;
		}
		return null;
	}

	public static void startPlaylist(final Activity context,
	                                 final int playlistManagerId,
	                                 final List<Podcast> podcasts) {
		if (podcasts == null || podcasts.isEmpty()) {
			return;
		}

		int position = GalviNiaApplication.getPlaylistManager().getCurrentPosition();
		// Asks only when items follow the current one. Example: 5 items at position 2 give 5 - 1 -
		// 2 = 2, so the dialog shows; at position 4 the result is 0 and the queue is cleared
		// without asking.
		boolean shouldPromptToClear = context != null
				&& GalviNiaApplication.getPlaylistManager().getItemCount() > 0
				&& GalviNiaApplication.getPlaylistManager().getItemCount() - 1 - position > 0;
		if (shouldPromptToClear) {
			showUpNextDialog(context, new UpNextCallback() {
				@Override
				public void onClear() {
					startPlaylist(context, playlistManagerId, podcasts, true);
				}

				@Override
				public void onMaintain() {
					startPlaylist(context, playlistManagerId, podcasts, false);
				}
			});
		} else {
			startPlaylist(context, playlistManagerId, podcasts, true);
		}
	}

	private static void startPlaylist(final Activity context,
	                                  final int playlistManagerId,
	                                  final List<Podcast> podcasts,
	                                  boolean clear) {
		// Copying lets remove(0) below take the first episode without changing the caller's list.
		List<Podcast> newMedia = new ArrayList<>(podcasts);
		List<MediaItem> upNext = GalviNiaApplication.getPlaylistManager().getMediaItems();
		if (clear) {
			// Removes every item after the current one, from the end down. Example: 5 items at
			// position 2 removes indexes 4 and 3 and keeps 0 to 2.
			for (int i = upNext.size() - 1; i > GalviNiaApplication.getPlaylistManager().getCurrentPosition(); i--) {
				upNext.remove(i);
			}

			// The first episode is played where playPauseMedia puts it, right after the current
			// item (first of all in an empty queue); the others follow it.
			GalviNiaApplication.getPlaylistManager().setParameters(upNext);
			PlaylistExtensionKt.playPauseMedia(GalviNiaApplication.getPlaylistManager(), getPodcastForMedia(newMedia.remove(0)), false);
			// playPauseMedia changed the queue, so it is read again before the rest is appended.
			// Without clear, all episodes go after the existing queue and nothing starts playing.
			upNext = GalviNiaApplication.getPlaylistManager().getMediaItems();
		}
		upNext.addAll(newMedia);

		GalviNiaApplication.getPlaylistManager().setParameters(upNext);

		GalviNiaApplication.getPlaylistManager().setId(playlistManagerId);
	}

	public static void addToUpNext(Podcast podcast) {
		List<MediaItem> upNext = GalviNiaApplication.getPlaylistManager().getMediaItems();
		// Appends at the end and leaves the current position and playback as they are.
		upNext.add(podcast);

		GalviNiaApplication.getPlaylistManager().setParameters(upNext);
	}

	public static void sharePodcast(Activity context, Podcast podcast) {
		String url = podcast.getUrl();
		String productDisplay = getPodcastProductDisplay(podcast);

		// Gives "product • title url". The replaceAll folds runs of whitespace, line breaks
		// included, into single spaces, so a title split over lines shares as one line.
		String shareText = MessageFormat.format("{0} • {1} {2}", productDisplay, podcast.getTitle(), url);
		AnalyticsHelper.sendEvent("NerdCast", "Shared", podcast.getTitle());
		context.startActivity(Intent.createChooser(
				AppIntents.createShareIntent(context, shareText.replaceAll("\\s+", " ")),
				"Compartilhar"
		));
	}

	private static void safePlayPausePodcast(Podcast podcast, PlaybackState playbackState) {
		// Toggles playback only when this episode is the current item and the player is neither
		// stopped nor in error; otherwise the episode is inserted and started.
		if (GalviNiaApplication.getPlaylistManager().isPlayingItem(podcast)
				&& playbackState != PlaybackState.STOPPED
				&& playbackState != PlaybackState.ERROR) {
			GalviNiaApplication.getPlaylistManager().invokePausePlay();
		} else {
			List<MediaItem> upNext = GalviNiaApplication.getPlaylistManager().getMediaItems();
			int position = GalviNiaApplication.getPlaylistManager().getCurrentPosition() + 1;
			// An empty queue accepts only index 0, so the slot after the current position is moved
			// to the front.
			if (upNext.isEmpty() && position > 0) {
				position = 0;
			}
			upNext.add(position, podcast);

			GalviNiaApplication.getPlaylistManager().setParameters(upNext, position);

			if (GalviNiaApplication.getPlaylistManager().getCurrentProgress() != null) {
				GalviNiaApplication.getPlaylistManager().getCurrentProgress().update(0, 0, 0);
			}

			// Compares whole seconds. Example: 3599500 ms played of 3599900 gives 3599 >= 3599, so
			// playback starts at 0 rather than in the last half second.
			if (podcast.getPlayedDuration() / 1000 >= podcast.getDuration() / 1000) {
				GalviNiaApplication.getPlaylistManager().play(0, false);
			} else {
				GalviNiaApplication.getPlaylistManager().play((int) podcast.getPlayedDuration(), false);
			}
		}
	}

	public static void resumeDownloads(Context context) {
		DataManager.getData().select(Podcast.class)
				.where(Podcast.DOWNLOAD_QUEUED.eq(true))
				.get().observable().toList()
				.subscribe((podcasts -> {
					// With no queued episodes, no permission prompt is shown.
					if (!podcasts.isEmpty()) {
						checkPodcastStoragePermission(context, new EmptyMultiplePermissionsListener() {
							@Override
							public void onPermissionsChecked(MultiplePermissionsReport report) {
								if (report.areAllPermissionsGranted()) {
									for (Podcast podcast : podcasts) {
										GalviNiaApplication.getDownloadManager().downloadMedia(podcast);
									}
								}
							}
						}, "O acesso ao armazenamento é necessário para continuar o download dos podcasts");
					}
				}));
	}

	public interface UpNextCallback {
		void onClear();

		void onMaintain();
	}

	public interface OnPodcastDeletedListener {
		void onPodcastDeleted();
	}

	public interface TryAgainCallback {
		void onTryAgain();
	}

}
