/*
 * Shows a two-page dialog for choosing a playlist and then a song, play-all or shuffle from it,
 * and reports the choice by posting a SensorPssSonosSelectSongEvent on the EventBus before
 * dismissing. Page 0 lists playlists and page 1 lists the titles of the selected playlist. The
 * selectedPlaylist field tells callbacks and clicks which page they act on, and it is null while
 * playlists are shown. onStart registers a SonosOnGetListener on the ISonosAdapter and asks it for
 * playlists, and that listener's onDataChange refreshes whichever list is current. Row clicks in
 * both adapters go to one OnSonosItemClickListener, while cover art is fetched by per-row daemon
 * threads that use the optional SonosCache and post each image back only if the row still shows
 * the same item.
 */
package de.quadato.lupusec.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANResponse;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.core.adapter.sensor.MusicTitle;
import de.quadato.common.core.json.WeakOnGetListener;
import de.quadato.common.dialogs.LupusDialogFragment;
import de.quadato.common.dialogs.weak.WeakOnDialogDismissListener;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.Awaiter;
import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.threading.weak.ParametrizedWeakRunnable;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.core.adapter.sonos.Playlist;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosSelectSongEvent;
import de.quadato.lupusec.types.sonos.SonosCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the title bar callbacks for back, save, help and delete, and listens to page changes of
 * the StaticViewPager so the title and the selection follow the visible page.
 */
public class SelectSongDialogFragment extends LupusDialogFragment implements TitleBarView.OnTitlebarClick, ViewPager.OnPageChangeListener {

    public static final String TAG = SelectSongDialogFragment.class.getSimpleName();

    /**
     * Ids of playlists whose titles have already been requested through fillPlaylist. An id is
     * added before the request, so a later selection of the same playlist reuses the Playlist's
     * titles and switches pages at once instead of fetching again.
     */
    public final List<String> loadedPlaylistIds;

    public ISonosAdapter sonosAdapter;
    /**
     * Playlist whose titles are shown on page 1. It is null while the playlist page is active, and
     * onDataChange and the click listener test it to decide whether an event concerns playlists or
     * titles.
     */
    public Playlist selectedPlaylist;
    public StaticViewPager pager;
    public BusyLayout busyLayout;
    public RecyclerView playlistsView, titlesView;
    public PlaylistAdapter playlistAdapter;
    public MusicTitlesAdapter titlesAdapter;
    public SonosCache cache;
    /**
     * Created in onStart and disposed in onDestroyView.
     */
    public SonosOnGetListener getListener;
    public TitleBarView titleBar;
    /**
     * Created in onViewCreated and shared by the playlist adapter and the titles adapter, so both
     * route row taps through the same selection logic.
     */
    public OnSonosItemClickListener itemClickListener;
    public String title;

    /**
     * Shows the dialog without an action to run after it closes.
     */
    public static SelectSongDialogFragment ShowDialog(@NonNull ISonosAdapter sonosAdapter, @Nullable SonosCache cache) {
        return ShowDialog(sonosAdapter, cache, null);
    }

    /**
     * Creates the fragment, hands it the adapter and the optional cache, and returns what Show
     * returns. When afterOk is given, the registered dismiss listener posts it to the UI thread.
     * The listener does not depend on which path called dismiss: a song choice, a back press or a
     * failed connection all reach it.
     */
    public static SelectSongDialogFragment ShowDialog(@NonNull ISonosAdapter sonosAdapter, @Nullable SonosCache cache, @Nullable final Runnable afterOk) {
        final SelectSongDialogFragment dialog = new SelectSongDialogFragment();
        dialog.setSonosAdapter(sonosAdapter);
        dialog.cache = cache;
        if (afterOk != null) {
            dialog.setOnDismissListener(new WeakOnDialogDismissListener<SelectSongDialogFragment>(dialog) {
                @Override
                public void onDismiss(@Nullable SelectSongDialogFragment refer, @NonNull DialogInterface dialog) {
                    ApplicationContextProvider.RunOnUiThread(afterOk);
                }
            });
        }
        return Show(dialog);
    }

    /**
     * Touches outside the dialog do not close it, so leaving goes through the back arrow or the
     * back key handlers, which first step back from titles to playlists.
     */
    public SelectSongDialogFragment() {
        this.setCancelOnTouchOutside(false);
        this.loadedPlaylistIds = new ArrayList<>();
    }

    /**
     * The layout is inflated without a parent, so its root is not given layout parameters from a
     * container; the lint warning for that is suppressed.
     */
    @SuppressLint("InflateParams")
    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_sonos_playlists, null, false);
    }

    /**
     * Looks up the views, wires this fragment as page listener and title bar callback, and
     * configures both lists. Each lookup is null-checked before use.
     */
    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.pager = findViewById(R.id.svpSonons);
        if (this.pager != null) {
            this.pager.setOnPageChangeListener(this);
        }
        this.titleBar = findViewById(R.id.titleBar);
        if (this.titleBar != null) {
            this.titleBar.setTitlebarCallback(this);
        }
        this.playlistsView = findViewById(R.id.rcvPlaylists);
        // The click listener is created before any adapter exists, so updatePlaylists and
        // updateTitles can hand the same instance to both adapters.
        this.itemClickListener = new OnSonosItemClickListener(this);
        if (this.playlistsView != null) {
            // A fixed size and disabled auto-measure keep the list from re-measuring itself when
            // items change. Nested scrolling is switched off so the list does not pass scroll
            // gestures on to an enclosing scrolling parent.
            this.playlistsView.setHasFixedSize(true);
            this.playlistsView.setNestedScrollingEnabled(false);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
            layoutManager.setAutoMeasureEnabled(false);
            this.playlistsView.setLayoutManager(layoutManager);
        }
        this.titlesView = findViewById(R.id.rcvTitles);
        if (this.titlesView != null) {
            this.titlesView.setHasFixedSize(true);
            this.titlesView.setNestedScrollingEnabled(false);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
            layoutManager.setAutoMeasureEnabled(false);
            this.titlesView.setLayoutManager(layoutManager);
        }
        this.busyLayout = findViewById(R.id.bulPlaylists);
        // The delete button, which clears the cover cache, is shown only in debuggable builds;
        // onDeleteClick checks the same flag again.
        if (ApplicationContextProvider.IsDebugable() && this.titleBar != null) {
            this.titleBar.setDeleteButtonVisible(true);
        }
        // Applies a title that may have been set before the title bar existed.
        this.setTitle(this.title);
    }

    /**
     * Stores null as an empty string and pushes the text to the title bar only once the view
     * exists; before that, onViewCreated applies the stored value. Returns this so calls can be
     * chained.
     */
    @SuppressWarnings("UnusedReturnValue")
    public SelectSongDialogFragment setTitle(String value) {
        this.title = MiscUtil.GetValueOrDefault(value, "");
        if (this.titleBar != null) {
            this.titleBar.setText(this.title);
        }
        return this;
    }

    public @NonNull String getTitle() {
        return this.title;
    }

    /**
     * If the adapter already holds playlists, they are shown right away and the busy overlay is
     * lifted, so a reopened dialog is usable before the refresh arrives. Then a new
     * SonosOnGetListener is registered and a fresh playlist fetch is started. If retrievePlaylists
     * returns false, the dialog closes immediately. Nothing happens when no adapter was set.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (this.sonosAdapter != null) {
            if (this.sonosAdapter.getPlayLists().size() > 0) {
                if (this.busyLayout != null) {
                    this.busyLayout.setBusy(false);
                    this.busyLayout.setForceBlockTouchEvents(false);
                }
                if (this.playlistsView != null) {
                    updatePlaylists(this.sonosAdapter.getPlayLists());
                    this.playlistsView.setEnabled(true);
                }
            }
            this.getListener = new SonosOnGetListener(this);
            this.sonosAdapter.setOnGetListener(this.getListener);
            if (!this.sonosAdapter.retrievePlaylists()) {
                this.dismiss();
            }
        }
    }

    /**
     * Disposes and drops both listeners before the base class tears down the view. onStart creates
     * a new SonosOnGetListener whenever the dialog starts again, but the click listener is only
     * recreated in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        if (this.getListener != null) {
            this.getListener.dispose();
            this.getListener = null;
        }
        if (this.itemClickListener != null) {
            this.itemClickListener.dispose();
            this.itemClickListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // noop
    }

    /**
     * Returning to page 0 clears selectedPlaylist, which puts the click listener and onDataChange
     * back into playlist mode. Any other page shows the selected playlist's name, so this branch
     * relies on a playlist having been selected before the pager leaves page 0.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            this.setTitle("Select playlist");
            this.selectedPlaylist = null;
        } else {
            this.setTitle(this.selectedPlaylist.getName());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // noop
    }

    /**
     * Back from the title page returns to the playlist page, and back from the playlist page
     * closes the dialog. Nothing happens without a pager.
     */
    @Override
    public void onBackClick(@NonNull View view) {
        if (this.pager != null) {
            if (this.pager.getCurrentItem() == 0) {
                this.dismiss();
            } else {
                this.pager.setCurrentItem(0);
            }
        }
    }

    /**
     * Steps back the same way as onBackClick. It returns true in every case, so the key press
     * counts as handled even when no pager exists.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (this.pager != null) {
            if (this.pager.getCurrentItem() == 0) {
                this.dismiss();
            } else {
                this.pager.setCurrentItem(0);
            }
        }
        return true;
    }

    @Override
    public void onSaveClick(@NonNull View view) {
        // noop
    }

    @Override
    public void onHelpClick(@NonNull View view) {
        // noop
    }

    /**
     * Clears the cover cache only in debuggable builds, matching the button visibility set in
     * onViewCreated.
     */
    @Override
    public void onDeleteClick(@NonNull View view) {
        if (ApplicationContextProvider.IsDebugable() && this.cache != null) {
            this.cache.clear(true);
        }
    }

    //region Helpers
    public final void setSonosAdapter(ISonosAdapter sonosAdapter) {
        this.sonosAdapter = sonosAdapter;
    }

    /**
     * The first selection of a playlist id stores the id, shows any titles the Playlist already
     * holds and calls fillPlaylist; it does not change pages here, because onDataChange moves to
     * page 1 while a playlist is selected. A later selection of the same id rebuilds the titles
     * from the Playlist and flips the pager to page 1 at once. A null selection, or a missing
     * adapter, only lifts the busy overlay.
     */
    public final void selectPlaylist(@Nullable Playlist selected) {
        this.selectedPlaylist = selected;
        if (this.sonosAdapter != null && selected != null) {
            if (!this.loadedPlaylistIds.contains(selected.getId())) {
                this.loadedPlaylistIds.add(selected.getId());
                if (selected.size() > 0) {
                    this.updateTitles(this.selectedPlaylist);
                }
                this.sonosAdapter.fillPlaylist(selected);
            } else {
                this.updateTitles(this.selectedPlaylist);
                this.titlesView.setEnabled(true);
                this.pager.setCurrentItem(1);
            }
        } else if (this.busyLayout != null) {
            this.busyLayout.setBusy(false);
        }
        // Shows the resource text for choosing a playlist when nothing is selected, and the
        // playlist's name otherwise.
        if (this.titleBar != null) {
            this.titleBar.setText(this.selectedPlaylist == null ? Strings.Get(R.string.sonos_select_playlist) : this.selectedPlaylist.getName());
        }
    }

    /**
     * On the first non-null call, creates the playlist adapter with its rows taken from
     * sonosAdapter.getPlayLists(). Later calls diff the given list into the existing adapter. A
     * null list is ignored.
     */
    public final void updatePlaylists(List<Playlist> playlists) {
        if (playlists != null) {
            if (this.playlistAdapter == null) {
                this.playlistAdapter = new PlaylistAdapter(this.sonosAdapter.getPlayLists(), this.cache, this.itemClickListener);
                this.playlistsView.setAdapter(this.playlistAdapter);
            } else {
                this.playlistAdapter.replacePlaylists(playlists);
            }
        }
    }

    /**
     * Builds the titles adapter for the first playlist shown. After that, the existing adapter's
     * titles are diffed against the new playlist, and a new adapter is installed whenever
     * updatePlaylist reports false. A null playlist is ignored.
     */
    public final void updateTitles(Playlist playlist) {
        if (playlist != null) {
            if (this.titlesAdapter == null) {
                this.titlesAdapter = new MusicTitlesAdapter(playlist, this.cache, this.itemClickListener);
                this.titlesView.setAdapter(this.titlesAdapter);
            } else if (!this.titlesAdapter.updatePlaylist(playlist)) {
                this.titlesAdapter = new MusicTitlesAdapter(playlist, this.cache, this.itemClickListener);
                this.titlesView.setAdapter(this.titlesAdapter);
            }
        }
    }
    //endregion

    //region static wrappe-rs for inner classes
    public static ISonosAdapter getSonosAdapter(SelectSongDialogFragment instance) {
        // The static accessors and call wrappers in this region give the static inner listener
        // classes access to the fragment instance they receive in their callbacks.
        return instance.sonosAdapter;
    }

    public static BusyLayout getBusyLayout(SelectSongDialogFragment instance) {
        return instance.busyLayout;
    }

    public static Playlist getPlaylistOf(SelectSongDialogFragment instance) {
        return instance.selectedPlaylist;
    }

    public static RecyclerView getPlaylistsView(SelectSongDialogFragment instance) {
        return instance.playlistsView;
    }

    public static RecyclerView getTitlesView(SelectSongDialogFragment instance) {
        return instance.titlesView;
    }

    public static StaticViewPager getPager(SelectSongDialogFragment instance) {
        return instance.pager;
    }

    public static Playlist readSelectedPlaylist(SelectSongDialogFragment instance) {
        return instance.getSelectedPlaylist();
    }

    public final Playlist getSelectedPlaylist() {
        return this.selectedPlaylist;
    }

    public static void callSelectPlaylist(SelectSongDialogFragment instance, Playlist selected) {
        instance.selectPlaylist(selected);
    }

    public static void callUpdatePlaylists(SelectSongDialogFragment instance, List<Playlist> playlists) {
        instance.updatePlaylists(playlists);
    }

    public static void callUpdateTitles(SelectSongDialogFragment instance, Playlist playlist) {
        instance.updateTitles(playlist);
    }

    public static String getLogTag() {
        return SelectSongDialogFragment.TAG;
    }
    //endregion

    //region Inner Classes
    public static class SonosOnGetListener extends WeakOnGetListener<SelectSongDialogFragment> {
        /**
         * Follows the ISonosAdapter's fetch cycle for the fragment it was created with:
         * onBeforeGet locks the lists, onConnectionFailed reports the error and closes the dialog,
         * and onDataChange refreshes the current page and unlocks it.
         */
        public SonosOnGetListener(SelectSongDialogFragment instance) {
            super(instance);
        }

        @Override
        public void onBeforeGet(@NonNull SelectSongDialogFragment instance) {
            // Disables both lists and makes the overlay block touches, so no new selection can
            // start while a fetch is running.
            if (SelectSongDialogFragment.getBusyLayout(instance) != null) {
                SelectSongDialogFragment.getPlaylistsView(instance).setEnabled(false);
                SelectSongDialogFragment.getTitlesView(instance).setEnabled(false);
                SelectSongDialogFragment.getBusyLayout(instance).setForceBlockTouchEvents(true);
            }
        }

        @Override
        public void onConnectionFailed(@NonNull SelectSongDialogFragment instance, int errorCode, @NonNull String errorStatus, @Nullable String errorMessage, @Nullable String typeUri) {
            // Posts the error message as an error toast event and closes the dialog rather than
            // leaving it waiting for data.
            EventBus.getDefault().post(ToastEvent.CreateError(errorMessage));
            instance.dismiss();
        }

        @Override
        public void onDataChange(@NonNull SelectSongDialogFragment instance) {
            // With no playlist selected, the incoming data is the playlist list, so page 0 is
            // refreshed. Otherwise it is the selected playlist's titles, so page 1 is refreshed
            // and shown. Example: after a first tap on a playlist, selectedPlaylist is set but the
            // pager stays on page 0, so this branch moves it to page 1 once onDataChange runs.
            if (SelectSongDialogFragment.getPlaylistOf(instance) == null) {
                SelectSongDialogFragment.callUpdatePlaylists(instance, SelectSongDialogFragment.getSonosAdapter(instance).getPlayLists());
                SelectSongDialogFragment.getPlaylistsView(instance).setEnabled(true);
            } else {
                SelectSongDialogFragment.callUpdateTitles(instance, SelectSongDialogFragment.getPlaylistOf(instance));
                SelectSongDialogFragment.getTitlesView(instance).setEnabled(true);
                SelectSongDialogFragment.getPager(instance).setCurrentItem(1);
            }
            // Lifts the busy overlay and its touch blocking in both cases.
            if (SelectSongDialogFragment.getBusyLayout(instance) != null) {
                SelectSongDialogFragment.getBusyLayout(instance).setBusy(false);
                SelectSongDialogFragment.getBusyLayout(instance).setForceBlockTouchEvents(false);
            }
        }
    }

    /**
     * Receives the tag of a tapped row from either adapter and acts on its type, depending on
     * whether a playlist is selected. Playlist tags count only while none is selected, and
     * MusicTitle and Integer tags count only once one is. Any other tag, including null from a row
     * whose title is null, and a null fragment, are ignored.
     */
    public static class OnSonosItemClickListener extends ParametrizedWeakRunnable<SelectSongDialogFragment, Object> {
        public OnSonosItemClickListener(SelectSongDialogFragment instance) {
            super(instance);
        }

        @Override
        public void run(@Nullable SelectSongDialogFragment context, @Nullable Object data) {
            if (context != null) {
                if (SelectSongDialogFragment.readSelectedPlaylist(context) == null && data instanceof Playlist) {
                    SelectSongDialogFragment.callSelectPlaylist(context, (Playlist)data);
                } else if (SelectSongDialogFragment.readSelectedPlaylist(context) != null) {
                    // A tapped song posts an event carrying the sensor id, the playlist and the
                    // title, then closes the dialog.
                    if (data instanceof MusicTitle) {
                        EventBus.getDefault().post(new SensorPssSonosSelectSongEvent(SelectSongDialogFragment.getSonosAdapter(context).getSensorId(), SelectSongDialogFragment.getPlaylistOf(context), (MusicTitle)data));
                        context.dismiss();
                    } else if (data instanceof Integer) {
                        // Integer tags come from the two header rows of MusicTitlesAdapter and
                        // equal its TYPE_PLAY_ALL (1) and TYPE_SHUFFLE (2). A value of 1 posts the
                        // event with just the playlist, and 2 posts it with the boolean flag set
                        // to true. Other integers do nothing.
                        int modus = (int)data;
                        if (modus == 1) {
                            EventBus.getDefault().post(new SensorPssSonosSelectSongEvent(SelectSongDialogFragment.getSonosAdapter(context).getSensorId(), SelectSongDialogFragment.getPlaylistOf(context)));
                            context.dismiss();
                        } else if (modus == 2) {
                            EventBus.getDefault().post(new SensorPssSonosSelectSongEvent(SelectSongDialogFragment.getSonosAdapter(context).getSensorId(), SelectSongDialogFragment.getPlaylistOf(context), true));
                            context.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the views of one song row. Of these, coverImage and musicTitleLayout are null-checked
     * when a row is bound.
     */
    public static class MusicTitleViewHolder extends RecyclerView.ViewHolder {

        public CustomImageView coverImage;
        public TextView titleText;
        public TextView albumText;
        public TextView creatorText;
        public RelativeLayout musicTitleLayout;

        public MusicTitleViewHolder(View view) {
            super(view);
            this.coverImage = view.findViewById(R.id.imgCover);
            this.titleText = view.findViewById(R.id.txtTitle);
            this.albumText = view.findViewById(R.id.txtAlbum);
            this.creatorText = view.findViewById(R.id.txtCreator);
            this.musicTitleLayout = view.findViewById(R.id.musictitle_layout);
        }
    }

    /**
     * Holds a playlist row. MusicTitlesAdapter also uses it for its play-all and shuffle header
     * rows, which share the playlist row layout.
     */
    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {

        public CustomImageView coverImage;
        public TextView albumText;
        public RelativeLayout playlistLayout;

        public PlaylistViewHolder(View view) {
            super(view);

            this.coverImage = view.findViewById(R.id.imgCover);
            this.albumText = view.findViewById(R.id.txtAlbum);
            this.albumText = view.findViewById(R.id.txtAlbum);
            this.playlistLayout = view.findViewById(R.id.playlist_layout);
        }
    }

    /**
     * Lists playlists with their name and cover. Each cover comes from the cache when present;
     * otherwise an ImageloaderThread is started for that row. Tapping a row passes the row's
     * Playlist tag to clickHandler.
     */
    public static class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {

        public final List<Playlist> playlists;
        public final SonosCache cache;
        public final ParametrizedRunnable<Object> clickHandler;
        public Drawable loadingDrawable, errorDrawable;

        public PlaylistAdapter(Collection<Playlist> playlists, @Nullable SonosCache cache, @Nullable ParametrizedRunnable<Object> clickHandler) {
            this.playlists = CollectionsUtil.GetList(playlists);
            this.cache = cache;
            this.clickHandler = clickHandler;
        }

        @NonNull
        @Override
        public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both drawables are created once per adapter from the first parent's context and
            // shared by all rows. mutate gives them their own state, so the tint applied here does
            // not change other uses of the same drawable resource.
            if (this.errorDrawable == null) {
                this.errorDrawable = AppCompatResources.getDrawable(parent.getContext(), R.drawable.sonos_thumbnail_error).mutate();
            }
            if (this.loadingDrawable == null) {
                this.loadingDrawable = AppCompatResources.getDrawable(parent.getContext(), R.drawable.sonos_thumbnail_loading).mutate();
                DrawableCompat.setTint(this.loadingDrawable, Color.parseColor("#FF999999"));
            }
            final View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_row_sonos_playlist, parent, false);
            return new PlaylistViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PlaylistViewHolder holder, final int position) {
            final Playlist playlist = this.playlists.get(position);
            if (holder.albumText != null) {
                holder.albumText.setText(playlist.getName());
            }
            if (holder.coverImage != null) {
                Drawable cachedDrawable = null;
                if (this.cache != null) {
                    cachedDrawable = this.cache.get(playlist);
                }
                // The cover is tagged with the Playlist before any image is set. The loader's
                // SetImageRunnable compares against this tag, so an image that arrives after the
                // row has been rebound to another playlist is not applied.
                holder.coverImage.setTag(R.id.imgCover, playlist);
                if (cachedDrawable != null) {
                    holder.coverImage.setImageDrawable(cachedDrawable);
                } else {
                    // The thread posts the loading drawable and starts itself in its constructor,
                    // so no reference to it needs to be kept here.
                    new ImageloaderThread(playlist, holder.coverImage, this.loadingDrawable, this.errorDrawable, this.cache);
                }
            }
            if (holder.playlistLayout != null) {
                // The layout's plain tag holds the Playlist for dispatchClick, separate from the
                // keyed tag on the cover view.
                holder.playlistLayout.setTag(playlist);
                holder.playlistLayout.setOnClickListener(v -> PlaylistAdapter.this.dispatchClick(v));
            }
        }

        @Override
        public int getItemCount() {
            return this.playlists.size();
        }

        //region helpers
        private void dispatchClick(View view) {
            // Passes the tapped view's tag, a Playlist here, to the shared handler; without a
            // handler, clicks do nothing.
            if (this.clickHandler != null) {
                this.clickHandler.run(view.getTag());
            }
        }

        /**
         * The diff must be computed before the list changes, because the callback reads
         * this.playlists itself; clearing first would compare an empty old list with the new one.
         * The adapter keeps its own list instance and only replaces its contents.
         */
        public void replacePlaylists(List<Playlist> newItems) {
            final PlaylistDiffCallback callback = new PlaylistDiffCallback(this.playlists, newItems);
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
            this.playlists.clear();
            this.playlists.addAll(newItems);
            diffResult.dispatchUpdatesTo(this);
        }
        //endregion

        //region Inner classes
        public static class PlaylistDiffCallback extends DiffUtil.Callback {

            /**
             * Matches playlists by equals. Contents always count as unchanged, so matching items
             * are kept or moved but not rebound.
             */
            public final List<Playlist> oldList, newList;

            public PlaylistDiffCallback(List<Playlist> oldList, List<Playlist> newList) {
                this.oldList = oldList;
                this.newList = newList;
            }

            @Override
            public int getOldListSize() {
                return this.oldList.size();
            }

            @Override
            public int getNewListSize() {
                return this.newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return Objects.equals(this.oldList.get(oldItemPosition), this.newList.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // currently we don't evaluate such content changes, as the items seem to be the same (equivalent)
                return true;
            }
        }

        /**
         * Downloads one playlist cover on a daemon thread, which does not keep the process alive.
         * Construction posts the placeholder and then starts the thread. run posts the downloaded
         * or cached image, or the error drawable if there is none, and then drops its drawable and
         * view references.
         */
        public static class ImageloaderThread extends Thread {
            public Drawable placeholder, errorDrawable, result;
            public WeakReference<CustomImageView> imageRef;
            public final Playlist playlist;
            public final SonosCache cache;

            public ImageloaderThread(Playlist playlist, CustomImageView view, @Nullable Drawable placeholder, @Nullable Drawable errorDrawable, @Nullable SonosCache cache) {
                super.setDaemon(true);
                this.imageRef = new WeakReference<>(view);
                this.playlist = playlist;
                this.placeholder = placeholder;
                this.errorDrawable = errorDrawable;
                this.cache = cache;
                this.postDrawable(placeholder);
                this.start();
            }

            @Override
            public void run() {
                // The finally block runs after both the early return and a false result, so each
                // thread posts at most one final image: result when loadArtwork produced one,
                // otherwise errorDrawable.
                try {
                    if (this.loadArtwork()) {
                        return;
                    }
                } finally {
                    if (this.result == null) {
                        this.postDrawable(this.errorDrawable);
                    } else {
                        this.postDrawable(this.result);
                    }
                    this.placeholder = null;
                    this.errorDrawable = null;
                    this.result = null;
                    if (this.imageRef != null) {
                        this.imageRef.clear();
                        this.imageRef = null;
                    }
                }
                super.run();
            }
            //region Helpers
            public final boolean loadArtwork() {
                // Fetches the playlist's first art URL synchronously, which blocks and so must
                // stay off the UI thread. A missing or blank URL or a failed response returns
                // false and leaves result null. RGB_565 stores two bytes per pixel instead of
                // four. With a cache, the bitmap is stored, the local copy is recycled and the
                // cache's drawable is read back; if the cache already has an entry at index 0 or
                // put fails, the downloaded bitmap is wrapped directly.
                if (this.playlist != null) {
                    String artwork = null;
                    if (this.playlist.getArtUrls().length > 0) {
                        artwork = this.playlist.getArtUrls()[0];
                    }
                    if (!StringUtil.IsNullOrWhitespace(artwork)) {
                        ANResponse<Bitmap> response = AndroidNetworking.get(artwork)
                                .setBitmapConfig(Bitmap.Config.RGB_565)
                                .build()
                                .executeForBitmap();
                        if (response.isSuccess()) {
                            Bitmap bmp = response.getResult();
                            if (this.cache != null) {
                                if (this.cache.contains(this.playlist, 0) || !this.cache.put(this.playlist, ImageUtil.Bitmap2Bytes(bmp), 0)) {
                                    this.result = new BitmapDrawable(ApplicationContextProvider.GetContext().getResources(), bmp);
                                } else {
                                    bmp.recycle();
                                    this.result = this.cache.get(this.playlist);
                                }
                            } else {
                                this.result = new BitmapDrawable(ApplicationContextProvider.GetContext().getResources(), bmp);
                            }
                            return true;
                        }
                    }
                }
                return false;
            }

            /**
             * Posts onto the view's message queue, so the image is set on the UI thread. Nothing
             * is posted once the view has been collected or when the drawable is null.
             */
            public final void postDrawable(Drawable drawable) {
                final CustomImageView view = this.getImageView();
                if (view != null && drawable != null) {
                    view.post(new SetImageRunnable(view, drawable, this.playlist));
                }
            }

            @Nullable
            public final CustomImageView getImageView() {
                return this.imageRef != null ? this.imageRef.get() : null;
            }

            /**
             * Sets the drawable only if the view's imgCover-keyed tag is still the identical
             * object, compared by reference, that the load was started for. Example: a row bound
             * to playlist A is recycled for playlist B before A's cover arrives; the tag is now B,
             * so A's cover is dropped.
             */
            public static class SetImageRunnable extends SelfDisposingWeakRunnable<CustomImageView> {

                public Drawable drawable;
                public Object expectedTag;

                public SetImageRunnable(CustomImageView refer, Drawable drawable, Object expectedTag) {
                    super(refer);
                    this.drawable = drawable;
                    this.expectedTag = expectedTag;
                }

                @Override
                public void run(@NonNull CustomImageView context) {
                    if (this.drawable != null && context.getTag(R.id.imgCover) == this.expectedTag) {
                        context.setImageDrawable(this.drawable);
                    }
                }

                /**
                 * Drops the drawable before the base disposal, so the runnable no longer holds the
                 * image.
                 */
                @Override
                public void dispose() {
                    this.drawable = null;
                    super.dispose();
                }
            }
            //endregion
        }
        //endregion
    }

    /**
     * Shows a playlist's songs after two fixed header rows, play all at position 0 and shuffle at
     * position 1, so each song sits at its list index plus 2. Example: with 5 titles, getItemCount
     * is 7 and position 4 binds titles.get(2).
     */
    public static class MusicTitlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @ColorInt
        public static final int TINT_COLOR = Color.parseColor("#FF999999");
        /**
         * These view type values double as the tags of the header rows, which the click listener
         * reads as 1 for play all and 2 for shuffle. Changing them changes what a header tap does.
         */
        public final int TYPE_TITLE = 0;
        public final int TYPE_PLAY_ALL = 1;
        public final int TYPE_SHUFFLE = 2;

        public final List<MusicTitle> titles;
        public final SonosCache cache;
        public final ParametrizedRunnable<Object> clickHandler;
        public Drawable loadingDrawable, errorDrawable, playAllDrawable, shuffleDrawable;

        /**
         * Id of the playlist the adapter was built from; updatePlaylist leaves it unchanged.
         */
        public final String playlistId;

        public MusicTitlesAdapter(Playlist playlist, @Nullable SonosCache cache, @Nullable ParametrizedRunnable<Object> clickHandler) {
            this.titles = CollectionsUtil.GetList(playlist);
            this.playlistId = playlist.getId();
            this.cache = cache;
            this.clickHandler = clickHandler;
        }

        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Header types reuse the playlist row layout and holder, and each header icon is
            // created and tinted once per adapter. Song rows, and any unknown type, use the song
            // layout, with their loading and error drawables also created once.
            switch (viewType) {
                case TYPE_PLAY_ALL:
                    if (this.playAllDrawable == null) {
                        this.playAllDrawable = AppCompatResources.getDrawable(parent.getContext(), R.drawable.sonos_play_all).mutate();
                        DrawableCompat.setTint(this.playAllDrawable, TINT_COLOR);
                    }
                    final View playAllView = inflater.inflate(R.layout.list_row_sonos_playlist, parent, false);
                    return new PlaylistViewHolder(playAllView);
                case TYPE_SHUFFLE:
                    if (this.shuffleDrawable == null) {
                        this.shuffleDrawable = AppCompatResources.getDrawable(parent.getContext(), R.drawable.sonos_shuffle).mutate();
                        DrawableCompat.setTint(this.shuffleDrawable, TINT_COLOR);
                    }
                    final View shuffleView = inflater.inflate(R.layout.list_row_sonos_playlist, parent, false);
                    return new PlaylistViewHolder(shuffleView);
                case TYPE_TITLE:
                default:
                    if (this.errorDrawable == null) {
                        this.errorDrawable = AppCompatResources.getDrawable(parent.getContext(), R.drawable.sonos_thumbnail_error).mutate();
                    }
                    if (this.loadingDrawable == null) {
                        this.loadingDrawable = AppCompatResources.getDrawable(parent.getContext(), R.drawable.sonos_thumbnail_loading).mutate();
                    }
                    final View itemView = inflater.inflate(R.layout.list_row_sonos_musictitle, parent, false);
                    return new MusicTitleViewHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            // Rows are told apart by holder class, not by view type. Every holder that is not a
            // MusicTitleViewHolder is treated as a header, and its position selects play all (0)
            // or shuffle (any other position).
            if (viewHolder instanceof MusicTitleViewHolder) {
                final MusicTitleViewHolder holder = (MusicTitleViewHolder) viewHolder;
                // the first two rows are "play all" and "shuffle"
                final int musicItemPos = position - 2;
                final MusicTitle title = this.titles.get(musicItemPos);
                if (title != null) {
                    MiscUtil.UpdateText(holder.titleText, title.getTitle());
                    MiscUtil.UpdateText(holder.albumText, title.getAlbum());
                    MiscUtil.UpdateText(holder.creatorText, title.getCreator());
                    if (holder.coverImage != null) {
                        Drawable cachedDrawable = null;
                        if (this.cache != null) {
                            cachedDrawable = this.cache.get(title);
                        }
                        // Tagging the cover with the title before loading lets SetImageRunnable
                        // skip images meant for rows that have since been rebound.
                        holder.coverImage.setTag(R.id.imgCover, title);
                        if (cachedDrawable != null) {
                            holder.coverImage.setImageDrawable(cachedDrawable);
                            SelectSongDialogFragment.getLogTag();
                            new StringBuilder()
                                    .append("Binding Viewholder for item #").append(position)
                                    .append(": ").append(title.toString())
                                    .append(" - found in cache.");
                        } else {
                            SelectSongDialogFragment.getLogTag();
                            new StringBuilder()
                                    .append("Binding Viewholder for item #").append(position)
                                    .append(": ").append(title.toString())
                                    .append(" - creating thread.");
                            // The thread posts the loading drawable and, for a non-null title,
                            // starts itself. Its constructor decides whether it downloads or waits
                            // for another thread's download.
                            new ImageloaderThread(title, holder.coverImage, this.cache, this.loadingDrawable, this.errorDrawable);
                        }
                    }
                }
                if (holder.musicTitleLayout != null) {
                    // The row tag is the title, which may be null; OnSonosItemClickListener
                    // ignores a null tag.
                    holder.musicTitleLayout.setTag(title);
                    holder.musicTitleLayout.setOnClickListener(v -> MusicTitlesAdapter.this.dispatchTitleClick(v));
                }
            } else {
                final PlaylistViewHolder holder = (PlaylistViewHolder) viewHolder;
                if (holder.albumText != null) {
                    holder.albumText.setText(Strings.Get(position == 0 ? R.string.sonos_play_all : R.string.sonos_play_shuffle));
                }
                if (holder.coverImage != null) {
                    holder.coverImage.setImageDrawable(position == 0 ? this.playAllDrawable : this.shuffleDrawable);
                }
                if (holder.playlistLayout != null) {
                    // OnSonosItemClickListener reads these Integer tags as play all or shuffle.
                    holder.playlistLayout.setTag(position == 0 ? TYPE_PLAY_ALL : TYPE_SHUFFLE);
                    holder.playlistLayout.setOnClickListener(v -> MusicTitlesAdapter.this.dispatchPlaylistClick(v));
                }
            }
        }

        /**
         * The two header rows are counted even for an empty playlist.
         */
        @Override
        public int getItemCount() {
            return this.titles.size() + 2;
        }

        /**
         * Only positions 0 and 1 are headers; every other position is a song row.
         */
        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case 0:
                    return TYPE_PLAY_ALL;
                case 1:
                    return TYPE_SHUFFLE;
                default:
                    return TYPE_TITLE;
            }
        }

        //region private helpers
        private void dispatchTitleClick(View view) {
            // Passes a MusicTitle tag, or null, to the shared handler.
            if (this.clickHandler != null) {
                this.clickHandler.run(view.getTag());
            }
        }

        private void dispatchPlaylistClick(View view) {
            // Passes the header's Integer tag to the shared handler.
            if (this.clickHandler != null) {
                this.clickHandler.run(view.getTag());
            }
        }

        //region --> public helpers
        public boolean updatePlaylist(Playlist playlist) {
            // Diffs the current titles against those of the given playlist with move detection,
            // then replaces the list contents and dispatches the changes. The diff runs first
            // because the callback reads this.titles directly. It only ever returns true.
            final List<MusicTitle> newTitles = CollectionsUtil.GetList(playlist);
            final MusicTitleDiffCallback callback = new MusicTitleDiffCallback(this.titles, newTitles);
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback, true);
            this.titles.clear();
            this.titles.addAll(newTitles);
            diffResult.dispatchUpdatesTo(this);
            return true;
        }
        //endregion
        //endregion

        //region Inner classes
        public static class MusicTitleDiffCallback extends DiffUtil.Callback {

            /**
             * Works in adapter positions, so both sizes include the two header rows. A header
             * position matches only the same position in the other list; for example, old 0
             * matches new 0 but not new 3. Song positions are shifted back by 2 and compared by
             * equals, and two null titles count as the same item.
             */
            public final List<MusicTitle> oldList, newList;

            public MusicTitleDiffCallback(List<MusicTitle> oldList, List<MusicTitle> newList) {
                this.oldList = oldList;
                this.newList = newList;
            }

            @Override
            public int getOldListSize() {
                return this.oldList.size() + 2;
            }

            @Override
            public int getNewListSize() {
                return this.newList.size() + 2;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                if (oldItemPosition < 2 || newItemPosition < 2) {
                    return oldItemPosition == newItemPosition;
                }
                final MusicTitle oldTitle = MusicTitleDiffCallback.this.oldList.get(oldItemPosition - 2);
                final MusicTitle newTitle = this.newList.get(newItemPosition - 2);
                return oldTitle == null ? newTitle == null : oldTitle.equals(newTitle);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // currently we don't evaluate such content changes, as the items seem to be the same (equivalent)
                return true;
            }
        }

        /**
         * Loads one song cover on a daemon thread and coordinates with other threads for the same
         * title through the cache's lock and awaiter. The thread that gets the lock downloads and
         * stores the image; the others wait and then read it from the cache, downloading it
         * themselves if waiting fails. Like the playlist loader, run ends by posting the result or
         * the error drawable and clearing its references.
         */
        public static class ImageloaderThread extends Thread {
            public static final String TAG = ImageloaderThread.class.getSimpleName();
            /**
             * runningCount counts threads currently inside run. threadCounter only grows and
             * numbers the thread names; for example, the third loader created is named with #2.
             */
            public static final AtomicInteger runningCount = new AtomicInteger(0);
            public static final AtomicInteger threadCounter = new AtomicInteger(0);
            public Drawable loadingDrawable, errorDrawable, result;
            public WeakReference<CustomImageView> imageRef;
            public final MusicTitle title;
            public final SonosCache cache;
            public final boolean shouldRetrieve, isPrimary;

            public ImageloaderThread(MusicTitle title, CustomImageView view, SonosCache cache, @Nullable Drawable loadingDrawable, @Nullable Drawable errorDrawable) {
                // The name is built in the super call, before any field is set.
                super(TAG + " #" + threadCounter.getAndIncrement());
                super.setDaemon(true);
                this.isPrimary = true;
                this.imageRef = new WeakReference<>(view);
                this.title = title;
                this.cache = cache;
                this.loadingDrawable = loadingDrawable;
                this.errorDrawable = errorDrawable;
                // The loading drawable is posted before the thread starts, so the row shows it
                // right away.
                this.postDrawable(this.loadingDrawable);
                // With a null title the thread is not started and run never executes, so the
                // loading drawable stays in place.
                if (this.title != null) {
                    // Without a cache, every thread downloads on its own. With a cache, only a
                    // thread whose acquireLock call succeeds downloads, and the lock is taken here
                    // on the binding thread before start.
                    this.shouldRetrieve = this.cache == null ? true : this.acquireCacheLock();
                    this.start();
                } else {
                    this.shouldRetrieve = false;
                }
            }

            @Override
            public void run() {
                // The counter is raised at the start of run and lowered in the finally block, so
                // failing runs are counted too.
                runningCount.incrementAndGet();
                try {
                    if (this.shouldRetrieve) {
                        new StringBuilder().append("Starting / Retrieving... (").append(this.toString()).append(")");
                        try {
                            //noinspection StatementWithEmptyBody
                            if (this.retrieveBitmap()) {
                                // NOOP
                            } else {
                                new StringBuilder().append(this.getName()).append(": Retrieving failed! (").append(this.toString()).append(")");
                            }
                        } finally {
                            // Released in finally, so the lock is given back even when
                            // retrieveBitmap throws.
                            this.releaseCacheLock();
                        }
                    } else {
                        new StringBuilder().append("Starting / Waiting... (").append(this.toString()).append(")");
                        //noinspection StatementWithEmptyBody
                        if (this.waitForCache()) {
                            // NOOP
                        } else {
                            // When waiting yields no cached image, the thread downloads the image
                            // itself, without holding the lock.
                            new StringBuilder().append("Waiting failed, retrieving... (").append(this.toString()).append(")");
                            //noinspection StatementWithEmptyBody
                            if (this.retrieveBitmap()) {
                                // NOOP
                            } else {
                                new StringBuilder().append(this.getName()).append(": Retrieving failed! (").append(this.toString()).append(")");
                            }
                        }
                    }
                } finally {
                    // As in the playlist loader, posts result or, when it is null, the error
                    // drawable, then clears the drawable and view references.
                    if (this.result == null) {
                        this.postDrawable(this.errorDrawable);
                    } else {
                        this.postDrawable(this.result);
                    }
                    this.loadingDrawable = null;
                    this.errorDrawable = null;
                    this.result = null;
                    if (this.imageRef != null) {
                        this.imageRef.clear();
                        this.imageRef = null;
                    }
                    runningCount.decrementAndGet();
                    new StringBuilder().append("Ended... (").append(this.toString()).append(")");
                }
            }

            //region Helpers
            public final boolean acquireCacheLock() {
                // Returns false when the cache or the title is missing, and otherwise whatever the
                // cache's acquireLock returns.
                return this.cache != null && this.title != null ? this.cache.acquireLock(this.title) : false;
            }

            /**
             * Waits on the cache's awaiter for this title and then reads the cached image. A null
             * awaiter makes it return false at once. A false result from waitOne leads to a yield
             * and another wait, and an interrupt is swallowed before waiting again, so the loop
             * ends only when waitOne returns true. It then returns true if the cache yields a
             * drawable and false otherwise.
             */
            public final boolean waitForCache() {
                if (this.cache != null && this.title != null) {
                    final Awaiter awaiter = this.cache.getAwaiter(this.title);
                    Thread.yield();
                    while (awaiter != null) {
                        try {
                            if (awaiter.waitOne()) {
                                //noinspection StatementWithEmptyBody
                                if (this.loadFromCache()) {
                                    // NOOP
                                } else {
                                    new StringBuilder().append(this.getName()).append(": Waiting failed! (").append(this.toString()).append(")");
                                    return false;
                                }
                                return true;
                            } else {
                                Thread.yield();
                            }
                            // retry...
                        } catch (@SuppressWarnings("unused") InterruptedException ex) {
                            // retry
                        }
                    }
                }
                return false;
            }

            public final boolean loadFromCache() {
                // Assigns result as a side effect, so a successful read is what run later posts.
                return this.cache != null && (this.result = this.cache.get(this.title)) != null;
            }

            public final void releaseCacheLock() {
                if (this.cache != null && this.title != null) {
                    this.cache.releaseLock(this.title);
                }
            }

            /**
             * Downloads the title's album art synchronously on this thread. A failed response or a
             * null bitmap returns false and leaves result null. With a cache, the bitmap is stored
             * and the local copy recycled in favour of the cache's drawable; if the cache already
             * contains the title or put fails, the downloaded bitmap is used directly. Returns
             * true whenever a bitmap arrived, even if the cache read-back leaves result null, in
             * which case run shows the error drawable.
             */
            public final boolean retrieveBitmap() {
                if (this.title != null) {
                    final ANResponse<Bitmap> response = AndroidNetworking.get(this.title.getAlbumArtUrl())
                            .setBitmapConfig(Bitmap.Config.RGB_565)
                            .build()
                            .executeForBitmap();
                    if (response.isSuccess()) {
                        final Bitmap bmp = response.getResult();
                        if (bmp != null) {
                            if (this.cache != null) {
                                if (this.cache.contains(this.title) || !this.cache.put(this.title, ImageUtil.Bitmap2Bytes(bmp))) {
                                    this.result = new BitmapDrawable(ApplicationContextProvider.GetContext().getResources(), bmp);
                                } else {
                                    bmp.recycle();
                                    this.result = this.cache.get(this.title);
                                }
                            } else {
                                this.result = new BitmapDrawable(ApplicationContextProvider.GetContext().getResources(), bmp);
                            }
                            return true;
                        }
                    }
                }
                return false;
            }

            /**
             * Posts onto the view's message queue so the image is set on the UI thread; nothing is
             * posted for a collected view or a null drawable.
             */
            public final void postDrawable(Drawable drawable) {
                final CustomImageView view = this.getImageView();
                if (view != null && drawable != null) {
                    view.post(new SetImageRunnable(view, drawable, this.title));
                }
            }

            @Nullable
            public final CustomImageView getImageView() {
                return this.imageRef != null ? this.imageRef.get() : null;
            }

            @NonNull
            @Override
            public String toString() {
                // Reports the thread name and the number of loader threads running at the moment
                // of the call.
                return this.getName() + ", currently " + runningCount + " running";
            }
            //endregion

            public static class SetImageRunnable extends SelfDisposingWeakRunnable<CustomImageView> {

                /**
                 * Uses the same check as the playlist loader's runnable: the drawable is set only
                 * while the cover's imgCover-keyed tag is still the identical MusicTitle object
                 * that the load was started for.
                 */
                public Drawable drawable;
                public Object expectedTag;

                public SetImageRunnable(CustomImageView refer, Drawable drawable, Object expectedTag) {
                    super(refer);
                    this.drawable = drawable;
                    this.expectedTag = expectedTag;
                }

                @Override
                public void run(@NonNull CustomImageView context) {
                    if (this.drawable != null && context.getTag(R.id.imgCover) == this.expectedTag) {
                        context.setImageDrawable(this.drawable);
                    }
                }

                /**
                 * Drops the drawable before the base disposal, so the runnable no longer holds the
                 * image.
                 */
                @Override
                public void dispose() {
                    this.drawable = null;
                    super.dispose();
                }
            }
        }
        //endregion
    }
    //endregion
}
