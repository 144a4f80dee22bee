/*
 * Inflates the Sonos playlists dialog layout and keeps typed references to its root RelativeLayout
 * and seven child views: a busy layout, two recycler views, two page layouts, a static view pager
 * and a title bar. Both inflate overloads end in bind. bind looks up every child by id and builds
 * the binding only when all of them are found. Otherwise it throws, naming the missing id. getRoot
 * hands back the RelativeLayout given to the constructor.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

public final class DialogSonosPlaylistsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout bulPlaylists;

  @NonNull
  public final RecyclerView rcvPlaylists;

  @NonNull
  public final RecyclerView rcvTitles;

  @NonNull
  public final RelativeLayout sonosPlaylistsPage;

  @NonNull
  public final RelativeLayout sonosTitlesPage;

  @NonNull
  public final StaticViewPager svpSonons;

  @NonNull
  public final TitleBarView titleBar;

  public DialogSonosPlaylistsBinding(@NonNull RelativeLayout rootView,
      @NonNull BusyLayout bulPlaylists, @NonNull RecyclerView rcvPlaylists,
      @NonNull RecyclerView rcvTitles, @NonNull RelativeLayout sonosPlaylistsPage,
      @NonNull RelativeLayout sonosTitlesPage, @NonNull StaticViewPager svpSonons,
      @NonNull TitleBarView titleBar) {
    this.rootView = rootView;
    this.bulPlaylists = bulPlaylists;
    this.rcvPlaylists = rcvPlaylists;
    this.rcvTitles = rcvTitles;
    this.sonosPlaylistsPage = sonosPlaylistsPage;
    this.sonosTitlesPage = sonosTitlesPage;
    this.svpSonons = svpSonons;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static DialogSonosPlaylistsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSonosPlaylistsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params, and attaching is
    // done by hand below. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_sonos_playlists, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSonosPlaylistsBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it names the first view that was
    // not found.
    int id;
    // Each lookup leaves this block on the first null, in the order listed. Reaching the return
    // means all seven views exist under the root.
    missingId: {
      id = R.id.bulPlaylists;
      BusyLayout bulPlaylists = ViewBindings.findChildViewById(rootView, id);
      if (bulPlaylists == null) {
        break missingId;
      }

      id = R.id.rcvPlaylists;
      RecyclerView rcvPlaylists = ViewBindings.findChildViewById(rootView, id);
      if (rcvPlaylists == null) {
        break missingId;
      }

      id = R.id.rcvTitles;
      RecyclerView rcvTitles = ViewBindings.findChildViewById(rootView, id);
      if (rcvTitles == null) {
        break missingId;
      }

      id = R.id.sonosPlaylistsPage;
      RelativeLayout sonosPlaylistsPage = ViewBindings.findChildViewById(rootView, id);
      if (sonosPlaylistsPage == null) {
        break missingId;
      }

      id = R.id.sonosTitlesPage;
      RelativeLayout sonosTitlesPage = ViewBindings.findChildViewById(rootView, id);
      if (sonosTitlesPage == null) {
        break missingId;
      }

      id = R.id.svpSonons;
      StaticViewPager svpSonons = ViewBindings.findChildViewById(rootView, id);
      if (svpSonons == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The inflated root must itself be a RelativeLayout, or this cast fails.
      return new DialogSonosPlaylistsBinding((RelativeLayout) rootView, bulPlaylists, rcvPlaylists,
          rcvTitles, sonosPlaylistsPage, sonosTitlesPage, svpSonons, titleBar);
    }
    // Turns the numeric id of the missing view into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
