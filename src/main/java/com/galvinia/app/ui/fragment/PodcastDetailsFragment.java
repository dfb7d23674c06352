/*
 * Shows the detail screen for one podcast episode passed in as a parcelable argument, and keeps
 * its play and download controls in step with the app-wide playlist and download managers. Once
 * the view exists, it loads the artwork with Glide, wires the buttons, and asks RestClient for the
 * episode's extra details on an RxJava io thread. Those details fill the editor, guest, ad and
 * three list sections on the main thread; a failure shows a retry view instead. While resumed, the
 * fragment is registered as a playlist, progress and download listener, and it also reads the
 * current item, state and progress directly so the controls are right before the next callback
 * arrives. A single request subscription is disposed before each new load and when the view is
 * destroyed.
 */
package com.galvinia.app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ShareCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import br.com.solnevel.playcast.DownloadStatus;
import br.com.solnevel.playcast.MediaItem;
import br.com.solnevel.playcast.interfaces.DownloadUpdateListener;
import br.com.solnevel.playcast.manager.DownloadManager;
import br.com.solnevel.playcast.manager.PlaylistManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.devbrackets.android.playlistcore.data.MediaProgress;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.devbrackets.android.playlistcore.data.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.R;
import com.galvinia.app.http.RestClient;
import com.galvinia.app.http.dtos.CaceteDeAgulhaDTO;
import com.galvinia.app.http.dtos.EditorDTO;
import com.galvinia.app.http.dtos.EscalpoSolidarioDTO;
import com.galvinia.app.http.dtos.FanArtDTO;
import com.galvinia.app.http.dtos.GuestDTO;
import com.galvinia.app.http.dtos.PodcastAdsDTO;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.ui.widget.ImageToast;
import com.galvinia.app.ui.widget.glide.BlurTransformation;
import com.galvinia.app.ui.widget.glide.CropCircleTransformation;
import com.galvinia.app.ui.widget.glide.HideViewRequestListener;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.MediaIntents;
import com.galvinia.app.utils.PlaylistExtensionKt;
import com.galvinia.app.utils.PodcastUtils;
import com.galvinia.app.utils.Utils;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.List;

public class PodcastDetailsFragment extends Fragment implements NestedScrollView.OnScrollChangeListener, PlaylistListener<MediaItem>, ProgressListener, DownloadUpdateListener<MediaItem> {

    /**
     * Screen name reported to AnalyticsHelper from onViewCreated.
     */
    private static final String SCREEN_NAME = "NerdCast - Interna";

    private static final String TAG = PodcastDetailsFragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the episode and onCreate reads it back.
     */
    private static final String KEY_PODCAST = "PODCAST";

    /**
     * The view fields below are bound by findViewById in onCreateView, so they are only usable
     * between onCreateView and onDestroyView.
     */
    CircularProgressBar mPodcastPlayerProgress;
    ProgressBar mPodcastPlayerLoading;
    FrameLayout mPodcastPlayerPlayPause;
    CircleImageView mPodcastPlayerPlayPauseImage;
    NestedScrollView mScrollView;
    ImageView mBackdropImageBlurred;
    FrameLayout mBackdrop;
    /**
     * Read from a dimension resource in onViewCreated.
     */
    private int mBackdropHeight;
    TextView mPodcastDescription;
    LinearLayout mAdsList;
    LinearLayout mGuestList;
    Button mEditorButton;
    TextView mFooterText;
    Button mSendMailButton;
    ProgressBar mBackdropProgress;
    ImageView mPodcastDownloadImage;
    CircularProgressBar mPodcastDownloadProgress;
    CheckedTextView mPodcastDownloadText, mPodcastFavoriteToggle, mPodcastPlaylistToggle;
    TextView mPodcastTitle, mPodcastSubtitle;

    /**
     * The episode shown here, taken from the arguments in onCreate; most handlers read and change
     * its starred, download and progress state.
     */
    private Podcast mPodcast;

    /**
     * Handle of the in-flight details request, kept so a reload or onDestroyView can cancel it.
     */
    private Disposable mRequestSubscription;
    LinearLayout mDescriptionLayout;
    LinearLayout mEditorLayout;
    LinearLayout mGuestLayout;
    Button mCommentsButton;
    ImageView mBackdropImage;
    LinearLayout mPodcastDownloadButton;
    View mRetryView;
    Button mRetryButton;

    Button mCaceteDeAgulhaButton;
    Button mEscalpoSolidarioButton;
    Button mFanArtsButton;
    LinearLayout mNerdPowerLayout;

    /**
     * Used to record errors from the details request.
     */
    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Use this factory instead of the constructor: onCreate throws unless the KEY_PODCAST argument
     * is present.
     */
    public static PodcastDetailsFragment newInstance(Podcast podcast) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PODCAST, podcast);

        PodcastDetailsFragment fragment = new PodcastDetailsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the share item from menu_podcast_details appear in the toolbar.
        setHasOptionsMenu(true);

        // Stored before any view callback runs, since onResume, onPause and the play button all
        // use it.
        playlistManager = GalviNiaApplication.getPlaylistManager();

        mPodcast = getArguments().getParcelable(KEY_PODCAST);

        // Fails fast so that no later callback has to guard against a null episode.
        if (mPodcast == null) {
            throw new IllegalStateException(TAG + " cannot be created without a valid " + KEY_PODCAST + " argument");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the style to the context's theme with force set to true, so its attributes
        // override ones already there.
        getContext().getTheme().applyStyle(R.style.AppTheme_NerdCast, true);

        // Uses the fragment's own getLayoutInflater, which onGetLayoutInflater has bound to the
        // themed context, rather than the inflater passed in.
        View view = getLayoutInflater().inflate(R.layout.fragment_podcast_details, container, false);
        mBackdropImage = view.findViewById(R.id.backdrop_image);
        mPodcastPlayerPlayPauseImage = view.findViewById(R.id.podcast_player_play_pause_image);
        mPodcastPlayerProgress = view.findViewById(R.id.podcast_player_progress);
        mPodcastPlayerLoading = view.findViewById(R.id.podcast_player_loading);
        mPodcastPlayerPlayPause = view.findViewById(R.id.podcast_player_play_pause);
        mPodcastTitle = view.findViewById(R.id.podcast_title);
        mPodcastSubtitle = view.findViewById(R.id.podcast_subtitle);
        // Bound here, although the field itself is declared at the end of the class.
        mPlayerCaption = view.findViewById(R.id.podcast_player_caption);
        mPodcastFavoriteToggle = view.findViewById(R.id.podcast_favorite_toggle);
        mPodcastPlaylistToggle = view.findViewById(R.id.podcast_playlist_toggle);
        mScrollView = view.findViewById(R.id.scroll_view);
        mBackdropImageBlurred = view.findViewById(R.id.backdrop_image_blurred);
        mBackdrop = view.findViewById(R.id.backdrop);
        mPodcastDescription = view.findViewById(R.id.podcast_description);
        mDescriptionLayout = view.findViewById(R.id.description_layout);
        mAdsList = view.findViewById(R.id.ads_list);
        mGuestList = view.findViewById(R.id.guest_list);
        mGuestLayout = view.findViewById(R.id.guest_layout);
        mEditorButton = view.findViewById(R.id.editor_button);
        mEditorLayout = view.findViewById(R.id.editor_layout);
        mFooterText = view.findViewById(R.id.footer_text);
        mSendMailButton = view.findViewById(R.id.send_mail_button);
        mCommentsButton = view.findViewById(R.id.comments_button);
        mBackdropProgress = view.findViewById(R.id.backdrop_progress);
        mPodcastDownloadImage = view.findViewById(R.id.podcast_download_image);
        mPodcastDownloadProgress = view.findViewById(R.id.podcast_download_progress);
        mPodcastDownloadText = view.findViewById(R.id.podcast_download_text);
        mPodcastDownloadButton = view.findViewById(R.id.podcast_download_button);
        mRetryView = view.findViewById(R.id.retry_view);
        mRetryButton = view.findViewById(R.id.retry_button);
        mCaceteDeAgulhaButton = view.findViewById(R.id.cacete_de_agulha_button);
        mEscalpoSolidarioButton = view.findViewById(R.id.escalpo_solidario_button);
        mFanArtsButton = view.findViewById(R.id.fan_arts_button);
        mNerdPowerLayout = view.findViewById(R.id.nerd_power_layout);
        // mProgressBar and mAdView are also bound here and declared further down.
        mProgressBar = view.findViewById(R.id.progress_bar);
        mAdView = view.findViewById(R.id.adView);

        return view;
    }

    /**
     * Wraps the activity in the screen's theme so that every view inflated through
     * getLayoutInflater, including guest and ad rows, uses it.
     */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.AppTheme_NerdCast);
        return getActivity().getLayoutInflater().cloneInContext(context);
    }

    /**
     * Runs after onCreateView, so every bound view is available; ends by starting the first
     * details request.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mScrollView.setNestedScrollingEnabled(true);

        mBackdropHeight = (int) getResources().getDimension(R.dimen.list_header_backdrop_height);

        // Drives the backdrop parallax in onScrollChange.
        mScrollView.setOnScrollChangeListener(this);

        // The sharp backdrop is fitted whole; HideViewRequestListener is given the backdrop
        // spinner, and on error a placeholder drawable is shown.
        Glide.with(getContext())
                .load(mPodcast.getImageLarge())
                .fitCenter()
                .listener(new HideViewRequestListener(mBackdropProgress))
                .error(R.drawable.placeholder)
                .into(mBackdropImage);

        // The same large image is center-cropped and blurred for the layer behind the sharp one.
        Glide.with(this)
                .load(mPodcast.getImageLarge())
                .transforms(new CenterCrop(), new BlurTransformation(getContext()))
                .into(mBackdropImageBlurred);

        // Flips the check mark first, then stores the inverted starred flag; the label is chosen
        // from the flag read back after that call.
        mPodcastFavoriteToggle.setOnClickListener(v -> {
            mPodcastFavoriteToggle.toggle();

            PodcastUtils.setPodcastStarred(mPodcast, !mPodcast.isStarred());

            mPodcastFavoriteToggle.setText(!mPodcast.isStarred() ? R.string.action_favorite : R.string.label_favorited);
        });

        // Adding to up next only ever checks the toggle here; it is never unchecked by this click.
        mPodcastPlaylistToggle.setOnClickListener(v -> {
            mPodcastPlaylistToggle.setChecked(true);
            PodcastUtils.addToUpNext(mPodcast);

            ImageToast.makeImageText(getContext(),
                    R.drawable.ic_playlist_added_large,
                    getContext().getString(R.string.label_item_added_to_playlist),
                    Toast.LENGTH_SHORT).show();
        });

        // Initial ring from the saved position: for example, 600 played of 2400 gives 600/2400*100
        // = 25 percent, done in float so no integer truncation occurs.
        mPodcastPlayerProgress.setProgress((float) mPodcast.getPlayedDuration() / (float) mPodcast.getDuration() * 100f);

        // A downloaded episode offers deletion behind a dialog that resets the button when done;
        // an episode already downloading ignores the click; anything else starts a download.
        mPodcastDownloadButton.setOnClickListener(v -> {
            if (mPodcast.getDownloaded()) {
                PodcastUtils.showDeletePodcastDialog(getContext(), mPodcast, () -> {
                    resetDownloadButton();
                });
            } else if (!DownloadManager.isDownloadingMedia(mPodcast)) {
                PodcastUtils.downloadPodcast(getActivity(), mPodcast);
            }
        });

        // Delegates play or pause of this episode to the shared playlist manager; the icon then
        // follows the playlist callbacks rather than this click.
        mPodcastPlayerPlayPause.setOnClickListener(v -> PlaylistExtensionKt.playPauseMedia(playlistManager, mPodcast, false));

        // The footer's layout text is re-parsed as HTML so its markup is rendered.
        mFooterText.setText(Utils.fromHtml(mFooterText.getText().toString()));

        // The message/rfc822 type limits the chooser to mail apps; the recipient comes from a
        // string resource.
        mSendMailButton.setOnClickListener(v ->
                ShareCompat.IntentBuilder.from(getActivity())
                        .setType("message/rfc822")
                        .addEmailTo(getContext().getString(R.string.email_recipient_galvinia_nerdcast))
                        .setChooserTitle("Opções")
                        .startChooser());

        mCommentsButton.setOnClickListener(v ->
                startActivity(MediaIntents.newOpenWebBrowserIntent(mPodcast.getUrl())));

        // Retry simply repeats the request; loadData disposes any previous subscription first.
        mRetryButton.setOnClickListener(v -> loadData());

        loadData();

        AnalyticsHelper.sendScreenView(getActivity(), SCREEN_NAME);
    }

    /**
     * Fetches the episode's details by id on the io scheduler and applies them on the main thread.
     * On success it fills every section and hides both the retry view and the spinner. On error it
     * records the throwable with Crashlytics, shows the retry view and hides the spinner.
     */
    private void loadData() {
        safeRemoveSubscriptions();

        mRequestSubscription = RestClient.getApiService().getPodcastDetails(mPodcast.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The sections are filled from the response in this order; each setup call
                    // replaces what an earlier response put there.
                    setupEditor(response.getEditor());
                    setupGuests(response.getGuests());
                    setupAds(response.getAds());
                    setupNerdPower(response.getCaceteDeAgulhaList(), response.getEscalpoSolidarioList(), response.getFanArts());

                    // The description section is hidden when the text is null or empty, but the
                    // text is still set so the view holds the latest value.
                    mDescriptionLayout.setVisibility(TextUtils.isEmpty(response.getDescription()) ? View.GONE : View.VISIBLE);

                    mPodcastDescription.setText(Utils.fromHtml(response.getDescription()));
                    // Needed so links in the HTML description respond to taps.
                    mPodcastDescription.setMovementMethod(LinkMovementMethod.getInstance());

                    mRetryView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                }, throwable -> {
                    crashlytics.recordException(throwable);
                    mRetryView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                });
    }

    /**
     * Always reveals the section once details arrive. Each button opens its list in
     * fragment_content on the back stack, so Back returns here; a button is disabled when its list
     * is empty.
     */
    private void setupNerdPower(List<CaceteDeAgulhaDTO> possibleCacete, List<EscalpoSolidarioDTO> possibleEscalpo, List<FanArtDTO> possibleFanArts) {
        mNerdPowerLayout.setVisibility(View.VISIBLE);

        mCaceteDeAgulhaButton.setOnClickListener(v -> {
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_content, CaceteDeAgulhaFragment.newInstance(possibleCacete)).
                    addToBackStack(null).
                    commit();
        });
        mCaceteDeAgulhaButton.setEnabled(!possibleCacete.isEmpty());

        mEscalpoSolidarioButton.setOnClickListener(v -> {
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_content, EscalpoSolidarioFragment.newInstance(possibleEscalpo)).
                    addToBackStack(null).
                    commit();
        });
        mEscalpoSolidarioButton.setEnabled(!possibleEscalpo.isEmpty());

        mFanArtsButton.setOnClickListener(v -> {
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_content, FanArtsFragment.newInstance(possibleFanArts)).
                    addToBackStack(null).
                    commit();
        });
        mFanArtsButton.setEnabled(!possibleFanArts.isEmpty());
    }

    /**
     * Disposing also stops the success and error callbacks from touching views after the view is
     * gone.
     */
    private void safeRemoveSubscriptions() {
        if (mRequestSubscription != null && !mRequestSubscription.isDisposed()) {
            mRequestSubscription.dispose();
        }
    }

    /**
     * The editor row is hidden when the name is null or empty; the button opens the editor's link
     * in a browser.
     */
    private void setupEditor(EditorDTO editor) {
        mEditorLayout.setVisibility(TextUtils.isEmpty(editor.getName()) ? View.GONE : View.VISIBLE);

        mEditorButton.setText(editor.getName());
        mEditorButton.setOnClickListener(v -> startActivity(MediaIntents.newOpenWebBrowserIntent(editor.getLink())));
    }

    /**
     * Clears old rows first so a retry or reload does not duplicate guests; the whole section is
     * hidden when the list is empty.
     */
    private void setupGuests(List<GuestDTO> guestDtos) {
        mGuestLayout.setVisibility(guestDtos.isEmpty() ? View.GONE : View.VISIBLE);

        mGuestList.removeAllViews();

        for (final GuestDTO guest : guestDtos) {
            // Inflated with the list as parent but not attached, so the row gets the list's layout
            // params and is added explicitly below.
            View guestView = getLayoutInflater().inflate(R.layout.item_podcast_guest, mGuestList, false);

            TextView name = guestView.findViewById(R.id.guest_name);
            TextView twitter = guestView.findViewById(R.id.guest_twitter);
            ImageView image = guestView.findViewById(R.id.guest_image);

            name.setText(guest.getName());
            twitter.setText(guest.getTwitter());

            // Guest photos are cropped to a circle, with a placeholder shown while loading.
            Glide.with(getContext())
                    .load(guest.getImage())
                    .placeholder(R.drawable.guest_placeholder)
                    .transform(new CropCircleTransformation())
                    .into(image);

            // Only guests with a handle get a click action, which opens their profile page built
            // from the handle.
            if (!TextUtils.isEmpty(guest.getTwitter())) {
                guestView.setOnClickListener(v ->
                        startActivity(MediaIntents.newOpenWebBrowserIntent("https://twitter.com/" + guest.getTwitter())));
            }

            mGuestList.addView(guestView);
        }
    }

    /**
     * Rebuilds the sponsor rows from the response and then loads one banner ad into mAdView; the
     * list is hidden when there are no sponsor entries.
     */
    private void setupAds(List<PodcastAdsDTO> ads) {
        mAdsList.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);
        mAdsList.removeAllViews();

        for (final PodcastAdsDTO ad : ads) {
            View adView = getLayoutInflater().inflate(R.layout.item_podcast_ad, mAdsList, false);

            TextView titleText = adView.findViewById(R.id.ad_title);
            TextView descriptionText = adView.findViewById(R.id.ad_description);
            ImageView adImage = adView.findViewById(R.id.ad_image);
            Button adButton = adView.findViewById(R.id.ad_button);

            // The call-to-action button is kept only when it has text and the link passes
            // URLUtil.isValidUrl; otherwise it is removed from the layout.
            if (!TextUtils.isEmpty(ad.getButtonText()) && URLUtil.isValidUrl(ad.getLink())) {
                adButton.setText(ad.getButtonText());
            } else {
                adButton.setVisibility(View.GONE);
            }

            titleText.setText(ad.getTitle());
            descriptionText.setText(Utils.fromHtml(ad.getDescription()));

            // The image view is hidden unless the image URL is valid, but Glide is still asked to
            // load into it.
            adImage.setVisibility(URLUtil.isValidUrl(ad.getImage()) ? View.VISIBLE : View.GONE);

            Glide.with(getContext())
                    .load(ad.getImage())
                    .error(R.drawable.placeholder)
                    .centerCrop()
                    .into(adImage);

            mAdsList.addView(adView);

            // Opens the sponsor link and logs an analytics event labelled as the ad title followed
            // by the episode's product display in parentheses.
            adButton.setOnClickListener(v -> {
                startActivity(MediaIntents.newOpenWebBrowserIntent(ad.getLink()));
                AnalyticsHelper.sendEvent("NerdCast", "InternalAdsVisit", ad.getTitle() + " (" + PodcastUtils.getPodcastProductDisplay(mPodcast) + ")");
            });
        }

        // Set on every successful load, replacing any earlier listener; a failed banner is hidden,
        // and a loaded one reports its ad unit id.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // Null check because the callback may fire after the field was last set; mAdView
                // is never cleared in this class.
                if (mAdView != null) mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                if (mAdView != null) {
                    AnalyticsHelper.sendEvent("Banners", "NerdCastDetailDescription", mAdView.getAdUnitId());
                }
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Cancels the details request so its callbacks stop updating this view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        safeRemoveSubscriptions();
    }

    /**
     * Registers all three listeners and then refreshes the header, favorite, download and player
     * controls from current state.
     */
    @Override
    public void onResume() {
        super.onResume();

        Utils.setActivityTitle(getActivity(), Utils.fromHtml(getString(R.string.label_nerd_cast)));

        // Paired with the removals in onPause, so updates are received only while the screen is
        // resumed.
        GalviNiaApplication.getDownloadManager().addUpdaterListener(this);

        playlistManager.registerPlaylistListener(this);
        playlistManager.registerProgressListener(this);

        // Runs after registration so nothing shown is older than what the listeners will send
        // next.
        updateCurrentPlaybackInformation();
    }

    @Override
    public void onPause() {
        super.onPause();

        GalviNiaApplication.getDownloadManager().removeUpdaterListener(this);

        playlistManager.unRegisterPlaylistListener(this);
        playlistManager.unRegisterProgressListener(this);
    }

    /**
     * Parallax: the backdrop moves down by half the scroll, using integer division; for example,
     * scrollY 301 gives a translation of 150.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (mBackdrop != null) mBackdrop.setTranslationY(scrollY / 2);
    }

    /**
     * Shared playlist manager obtained in onCreate; used for play or pause and for the current
     * item, state and progress.
     */
    private PlaylistManager playlistManager;

    AdView mAdView;
    ProgressBar mProgressBar;


    /**
     * Pulls the current state from the episode and the playlist manager and feeds it through the
     * same handlers the listeners use, so both paths render alike.
     */
    private void updateCurrentPlaybackInformation() {
        mPodcastTitle.setText(Utils.fromHtml(mPodcast.getTitle()));
        // Selection lets the title view, for example one set to marquee, scroll a long title.
        mPodcastTitle.setSelected(true);
        mPodcastSubtitle.setText(PodcastUtils.getPodcastSubtitle(getContext(), mPodcast));

        mPodcastFavoriteToggle.setText(!mPodcast.isStarred() ? R.string.action_favorite : R.string.label_favorited);
        mPodcastFavoriteToggle.setChecked(mPodcast.isStarred());

        resetDownloadButton();

        // Replayed only when the manager has a current item change; progress below is likewise
        // skipped when it is null.
        PlaylistItemChange<MediaItem> currentItemChange = playlistManager.getCurrentItemChange();
        if (currentItemChange != null) {
            onPlaylistItemChanged(currentItemChange.getCurrentItem(), currentItemChange.getHasNext(), currentItemChange.getHasPrevious());
        }

        onPlaybackStateChanged(playlistManager.getCurrentPlaybackState());

        MediaProgress progress = playlistManager.getCurrentProgress();
        if (progress != null) {
            onProgressUpdated(progress);
        }
    }

    /**
     * Returns the download control to its idle look: no ring, icon shown, and checked when the
     * episode is downloaded.
     */
    private void resetDownloadButton() {
        mPodcastDownloadProgress.setVisibility(View.GONE);
        mPodcastDownloadImage.setVisibility(View.VISIBLE);

        mPodcastDownloadText.setChecked(mPodcast.getDownloaded());

        DownloadStatus downloadStatus = mPodcast.getDownloadStatus();
        // An errored or paused download offers resume, whatever the downloaded flag says.
        if (downloadStatus == DownloadStatus.ERROR || downloadStatus == DownloadStatus.PAUSED) {
            mPodcastDownloadText.setText(R.string.action_resume);
        } else {
            mPodcastDownloadText.setText(mPodcast.getDownloaded() ? R.string.action_remove : R.string.action_download);
        }

        // The icon depends only on the downloaded flag, so a paused download still shows the
        // download icon.
        mPodcastDownloadImage.setImageResource(mPodcast.getDownloaded() ? R.drawable.ic_delete_nerdcast : R.drawable.ic_download);
    }

    //Playlist Listener
    @Override
    public boolean onPlaylistItemChanged(MediaItem currentItem, boolean hasNext, boolean hasPrevious) {
        // This screen reacts to item changes through the playback state callback instead.
        return false;
    }

    /**
     * The spinner and play or pause icon reflect the real state only when the current item is this
     * episode; for any other item the control shows play, not loading.
     */
    @Override
    public boolean onPlaybackStateChanged(PlaybackState playbackState) {
        if (isPlayingThisPodcast()) {
            switch (playbackState) {
                // PREPARING shows the spinner and disables the button; PLAYING shows pause; every
                // other state shows play.
                case PREPARING:
                    refreshPlayer(false, true);
                    break;
                case PLAYING:
                    refreshPlayer(true, false);
                    break;
                case PAUSED:
                    refreshPlayer(false, false);
                    break;
                default:
                    refreshPlayer(false, false);
                    break;
            }
        } else {
            refreshPlayer(false, false);
        }

        return false;
    }

    /**
     * Moves the ring only for this episode, as position over duration in percent, truncated.
     */
    @Override
    public boolean onProgressUpdated(MediaProgress progress) {
        if (isPlayingThisPodcast()) {
            // For example, position 30000 of duration 120000 gives 0.25 * 100 = 25.
            int currentPercent = (int) (((float) progress.getPosition() / (float) progress.getDuration()) * 100f);

            mPodcastPlayerProgress.setProgress(currentPercent);
        }

        return false;
    }

    /**
     * Receives updates for every download, so it first filters to this episode by download id.
     */
    @Override
    public void onDownloadUpdate(MediaItem mediaItem, DownloadStatus downloadStatus, float progress, int speed) {
        // Download ids are compared with != rather than equals.
        if (mPodcast.getDownloadId() != mediaItem.getDownloadId()) {
            return;
        }

        // While downloading, the text shows the percent and the ring replaces the icon; any other
        // status falls back to the idle look from resetDownloadButton.
        if (DownloadManager.isDownloadingMedia(mediaItem)) {
            // progress is a fraction: 0.427 becomes 42 after truncation and is shown as "42%".
            int currentPercent = (int) (progress * 100f);

            mPodcastDownloadText.setChecked(mediaItem.getDownloaded());
            mPodcastDownloadText.setText(MessageFormat.format("{0}%", currentPercent));

            mPodcastDownloadProgress.setProgress(currentPercent);

            mPodcastDownloadProgress.setVisibility(View.VISIBLE);
            mPodcastDownloadImage.setVisibility(View.GONE);
        } else {
            resetDownloadButton();
        }
    }

    /**
     * Matches the playlist's current item to this episode by id; false when nothing is loaded.
     */
    private boolean isPlayingThisPodcast() {
        MediaItem playing = playlistManager.getCurrentItem();

        return playing != null && playing.getId() == mPodcast.getId();
    }

    /**
     * Shows pause while playing and play otherwise.
     */
    private void updatePlayPauseImage(boolean playing) {
        int imageRes = playing ? R.drawable.ic_pause : R.drawable.ic_play;
        mPodcastPlayerPlayPauseImage.setImageResource(imageRes);
    }

    /**
     * loading disables the button and swaps the icon for the spinner; the icon resource is updated
     * either way.
     */
    private void refreshPlayer(boolean playing, boolean loading) {
        mPodcastPlayerPlayPause.setEnabled(!loading);

        mPodcastPlayerPlayPauseImage.setVisibility(loading ? View.GONE : View.VISIBLE);
        mPodcastPlayerLoading.setVisibility(loading ? View.VISIBLE : View.GONE);

        updatePlayPauseImage(playing);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated before calling super so the share item is added to the menu.
        inflater.inflate(R.menu.menu_podcast_details, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is handled here, but the result still comes from super, so the item is not
        // reported as consumed.
        if (item.getItemId() == R.id.action_share) {
            PodcastUtils.sharePodcast(getActivity(), mPodcast);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Caption area above the player, bound in onCreateView.
     */
    RelativeLayout mPlayerCaption;
}
