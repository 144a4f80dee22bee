package de.quadato.dahua.fragments.recorder.recordings;
import android.Manifest;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.OrientationLockEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.RecorderAppConfig;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.recordingstimelineview.RecordingsTimelineView;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;
import de.quadato.dahua.SnapshotDownloadInterface;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;

import org.greenrobot.eventbus.EventBus;

/**
 * Recording playback screen for a recorder: lists recordings of the selected day per channel and
 * plays them in a CamView.
 */
public class RecorderRecordingsFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener, CamView.ConfigChangedListener, CamView.Playback.EndedCallback, CamView.CamEventListener, SnapshotDownloadInterface {

    /**
     * Null counts as not ready: onResume starts a LoginTask whenever this is null, even if the
     * recorder login is already logged in.
     */
    public ChannelPredicate[] channelFilters = null;
    public RecorderAppConfig appConfig;
    public boolean inPlayback = false;

    // Last known landscape state, used to detect orientation changes
    public boolean keepAspectRatio = false;

    public RetrieveRecordingsTask retrieveRecordingsTask;
    public LoginTask loginTask;
    public CamView camView;
    public UpdateTimerTask updateTimerTask;

    /* START Views */
    public ColorProgressBar progressBar;
    public DefaultVideoContainer videoContainer;
    public CheckableImageButton playPauseButton;
    public CheckableImageButton muteButton;
    public RecordingsTimelineView timelineView;
    public SpinningImageButton refreshButton;
    public ImageButton slowerButton;
    public ImageButton fasterButton;
    /* END Views */

    /* START Listeners */
    public TitleBarClickListener titleBarClickListener;

    public ChannelClickListener channelClickListener;

    public ChannelUpDownClickListener channelUpDownClickListener;

    public PreChannelSelectedListener preChannelSelectedListener;

    public TimelineClickListener timelineClickListener;

    public NextPrevClickListener nextPrevClickListener;

    public SearchExpandCollapseListener searchExpandCollapseListener;

    public MuteClickListener muteClickListener;

    public PlayPauseChangeListener playPauseChangeListener;

    public SharingClickListener sharingClickListener;

    public SlowerClickListener slowerClickListener;

    public FasterClickListener fasterClickListener;

    public SaveSnapshotClickListener saveSnapshotClickListener;

    public RecordTypeCheckedChangedListener recordTypeCheckedChangedListener;

    public RecordClickListener recordClickListener;

    public AspectClickListener aspectClickListener;

    public CamTouchListener camTouchListener;

    public DateChangedListener dateChangedListener;

    public MonthChangedListener monthChangedListener;

    public DecoratorDataChangeListener decoratorDataChangeListener;

    public MediaFilterOnItemSelectedListener mediaFilterListener;

    public SnapshotsActivatedOnCheckedChangeListener snapshotsActivatedListener;
    /* END Listeners */


    @Override
    public void onConfigChanged( @NonNull CamView view ) {
        // A view reporting hasAudio() must also implement CamView.Audio, or the cast below throws.
        if( view.hasAudio() ) {
            final CamView.Audio audio = ( CamView.Audio ) view;
            if( muteButton != null ) {
                muteButton.setEnabled( true );
                muteButton.setChecked( audio.isMuted() );
            }
        } else if( muteButton != null ) {
            muteButton.setChecked( true );
            muteButton.setEnabled( false );
        }

        // A view that can keep its aspect ratio must implement CamView.AspectRatio for the cast
        // below; refreshButton shows that setting as 1 (keep) or 0.
        if( view.canKeepAspectRatio() ) {
            final CamView.AspectRatio aspectRatio = ( CamView.AspectRatio ) view;
            final int value = aspectRatio.getKeepAspect() ? 1 : 0;
            if( refreshButton != null ) {
                refreshButton.setValueSilently( value );
                refreshButton.setVisibility( View.VISIBLE );
            }
        } else if( refreshButton != null ) {
            refreshButton.setEnabled( false );
            refreshButton.setVisibility( View.GONE );
        }

        // The field camView is held weakly, not the view passed in, and after a 250 ms delay its
        // zoom is reset only if it is a CamView.Scalable.Controllable.
        postSafeDelayed( new WeakRunnable< CamView >( camView ) {

            @Override
            public void run( @NonNull final CamView view ) {
                if( view instanceof CamView.Scalable.Controllable ) {
                    ( ( CamView.Scalable.Controllable ) view ).resetZoom();
                }
            }
        }, 250 );
    }

    @Override
    public void onConfigurationChanged( @NonNull final Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );

        final boolean isLandscape = isLandscape();
        // Only a real switch between portrait and landscape is acted on, and orientation is
        // reapplied only during playback with a timeline present.
        if( isLandscape != keepAspectRatio ) {
            keepAspectRatio = isLandscape;

            if( inPlayback && timelineView != null ) {
                applyOrientation( timelineView.isInRecordMode() );
            }
        }
    }

    @Override
    public void onCreate( @Nullable final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The active app config must be a RecorderAppConfig, or this cast throws.
        appConfig = ( RecorderAppConfig ) SettingsManager.GetActiveAppConfig();
    }

    @Override
    public void onDestroyView( ) {

        // Each listener is disposed and its field nulled before super, so a repeated call skips
        // what is already released.
        if( preChannelSelectedListener != null ) {
            preChannelSelectedListener.dispose();
            preChannelSelectedListener = null;
        }

        if( channelClickListener != null ) {
            channelClickListener.dispose();
            channelClickListener = null;
        }

        if( channelUpDownClickListener != null ) {
            channelUpDownClickListener.dispose();
            channelUpDownClickListener = null;
        }

        if( nextPrevClickListener != null ) {
            nextPrevClickListener.dispose();
            nextPrevClickListener = null;
        }

        if( sharingClickListener != null ) {
            sharingClickListener.dispose();
            sharingClickListener = null;
        }

        if( recordClickListener != null ) {
            recordClickListener.dispose();
            recordClickListener = null;
        }

        if( aspectClickListener != null ) {
            aspectClickListener.dispose();
            aspectClickListener = null;
        }

        if( muteClickListener != null ) {
            muteClickListener.dispose();
            muteClickListener = null;
        }

        if( saveSnapshotClickListener != null ) {
            saveSnapshotClickListener.dispose();
            saveSnapshotClickListener = null;
        }

        if( recordTypeCheckedChangedListener != null ) {
            recordTypeCheckedChangedListener.dispose();
            recordTypeCheckedChangedListener = null;
        }

        if( slowerClickListener != null ) {
            slowerClickListener.dispose();
            slowerClickListener = null;
        }

        if( fasterClickListener != null ) {
            fasterClickListener.dispose();
            fasterClickListener = null;
        }

        if( timelineClickListener != null ) {
            timelineClickListener.dispose();
            timelineClickListener = null;
        }

        if( playPauseChangeListener != null ) {
            playPauseChangeListener.dispose();
            playPauseChangeListener = null;
        }

        // The update timer task is released with the views, not in onPause.
        if( updateTimerTask != null ) {
            updateTimerTask.dispose();
            updateTimerTask = null;
        }

        if( searchExpandCollapseListener != null ) {
            searchExpandCollapseListener.dispose();
            searchExpandCollapseListener = null;
        }

        if( dateChangedListener != null ) {
            dateChangedListener.dispose();
            dateChangedListener = null;
        }

        if( monthChangedListener != null ) {
            monthChangedListener.dispose();
            monthChangedListener = null;
        }

        if( decoratorDataChangeListener != null ) {
            decoratorDataChangeListener.dispose();
            decoratorDataChangeListener = null;
        }

        if( titleBarClickListener != null ) {
            titleBarClickListener.dispose();
            titleBarClickListener = null;
        }

        if( camTouchListener != null ) {
            camTouchListener.dispose();
            camTouchListener = null;
        }

        if( mediaFilterListener != null ) {
            mediaFilterListener.dispose();
            mediaFilterListener = null;
        }

        if( snapshotsActivatedListener != null ) {
            snapshotsActivatedListener.dispose();
            snapshotsActivatedListener = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause( ) {

        // Playback stops before the orientation lock is posted and the video container is cleared.
        stopPlayback();
        EventBus.getDefault().post( new OrientationLockEvent( true ) );

        if( videoContainer != null ) {
            videoContainer.clear();

        }

        if( progressBar != null ) {
            progressBar.setVisibility( View.INVISIBLE );
        }

        // Settings are saved on every pause, not only on exit.
        if( appConfig != null ) {
            appConfig.save();
        }

        // Pending work is dropped on pause; onResume starts a new LoginTask if still needed.
        if( retrieveRecordingsTask != null ) {
            retrieveRecordingsTask.forceCancel();
            retrieveRecordingsTask = null;
        }

        if( loginTask != null ) {
            loginTask.cancel( false );
            loginTask = null;
        }

        // camView is re-read from the container only when already set, so a null field stays null.
        if( camView != null && videoContainer != null ) {
            camView = videoContainer.getCamView();
        }

        super.onPause();
    }

    @Override
    public void onPlaybackEnded( final boolean isActualStop ) {
        // Other playback ends leave all controls as they are; only an actual stop disables them.
        if( isActualStop ) {
            stopPlayback();

            if( muteButton != null ) {
                muteButton.setCheckedSilently( false );
                muteButton.setEnabled( false );
            }

            if( playPauseButton != null ) {
                playPauseButton.setCheckedSilently( false );
                playPauseButton.setEnabled( false );
            }

            if( slowerButton != null ) {
                slowerButton.setEnabled( false );
            }

            if( fasterButton != null ) {
                fasterButton.setEnabled( false );
            }
        }
    }

    @Override
    public void onRequestPermissionsResult( final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        // Only results for request code 1151 are handled; other codes and a denied permission show
        // nothing.
        if( requestCode == 1151 ) {
            if( AppPermissions.HasPermission( getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {

                // The toast is posted through a weak reference to this fragment.
                postSafe( new WeakRunnable< RecorderRecordingsFragment >( this ) {

                    @Override
                    public void run( @NonNull final RecorderRecordingsFragment fragment ) {
                        EventBus.getDefault().post( ToastEvent.Create( Strings.Get( R.string.access_granted ) ) );
                    }
                } );
            }
        }
    }

    @Override
    public void onResume( ) {
        super.onResume();

        // The list is hidden first, so it stays hidden until either branch below shows it.
        hideList();

        final DahuaRecorderLogin recorderLogin = ( DahuaRecorderLogin ) DahuaSdk.GetLogin( false );
        // With no recorder login, nothing is started and the list stays hidden.
        if( recorderLogin != null ) {
            // Loading the day and showing the list need both a logged-in recorder and
            // channelFilters; otherwise a new LoginTask runs on the async executor.
            if( recorderLogin.isLoggedIn() && channelFilters != null ) {
                loadSelectedDay();
                showList();
            } else {
                loginTask = new LoginTask( this );
                loginTask.executeOnExecutor( Executors.ASYNC_EXECUTOR );
            }
        }
    }

    @Override
    public void onStart( ) {
        super.onStart();

        // A new touch listener is created on each start; onDestroyView disposes only the current
        // one.
        camTouchListener = new CamTouchListener( this );
    }

    @Override
    public void onStop( ) {
        // Playback is stopped here as well as in onPause.
        stopPlayback();

        if( camView != null ) {
            camView = videoContainer.getCamView();
        }

        super.onStop();
    }

}
