/*
 * Builds a bottom menu from a MenuConfig: the first entries fill a one-row bar, and the remaining
 * entries are placed in rows and pages inside a pager that appears when the bar is expanded, next
 * to a list of the other user profiles and a set of support links. computeLayout splits the
 * entries into barEntries and pagedEntries based on the screen width, and rebuildBar and
 * rebuildPager turn those arrays into views; both run only while the view is attached, so
 * onAttachedToWindow repeats them for a config set earlier. expandBar and collapseBar switch the
 * expanded state and notify the listener, and evaluateTag shows a tag text only while collapsed.
 * Entry and profile clicks leave the view as FragmentInteractionEvent posts on the default
 * EventBus, and the listeners that reach back into the view are created on attach and disposed on
 * detach.
 */
package de.quadato.common.views.bottommenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.ViewPager;

import de.quadato.common.R;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.animation.WeakAnimationListener;
import de.quadato.common.core.adapter.ConnectionModeChangedEvent;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.ProfileOrderFiller;
import de.quadato.common.types.Size;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.MenuConfig;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.linktextview.LinkTextView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.staticviewpager.StaticViewPager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomMenuView extends RelativeLayout implements View.OnClickListener {
  @SuppressWarnings("unused")
  private static final String TAG = BottomMenuView.class.getSimpleName();

  /**
   * Shared by every entry button in the bar and the pager; it holds no reference to this view and
   * reads the MenuEntry from the clicked button's tag.
   */
  private final OnButtonClickListener buttonClickListener;

  private MenuConfig menuConfig;
  private OnExpandedChangedListener expandedChangedListener;
  private ChangeProfileClickListener changeProfileClickListener;
  private MenuPageChangeListener menuPageChangeListener;
  private FadeInAnimationListener fadeInListener;
  private FadeOutAnimationListener fadeOutListener;
  private OpenCollapseListener openCollapseListener;
  private SwitchListener switchListener;

  /**
   * Still true when the constructor body runs, so the constructor always wires the expanded-menu
   * views; setConfig later replaces it with the config's own flag.
   */
  private boolean expandable = true;
  private boolean expanded = false;
  private boolean profileListShown = false;

  /**
   * Upper limit of pager rows per page; setMaxRows clamps it to at least 2.
   */
  private int maxRows = 2;
  /**
   * rows, pageCount and columns are outputs of computeLayout, and recalculate compares them before
   * and after to decide whether a rebuild is needed.
   */
  private int rows = 0;
  private int pageCount = 0;
  private int columns = 4;

  /**
   * One indicator per pager page, indexed like the pages, so MenuPageChangeListener can update
   * them by position.
   */
  private ImageView[] pageIndicators;

  /**
   * Holds columns - 1 entries shown in the collapsed bar, in config order.
   */
  private MenuEntry[] barEntries = null;
  /**
   * Indexed [page][row][column]; slots past the last entry stay null, and createRow skips them.
   */
  private MenuEntry[][][] pagedEntries = null;

  /**
   * Registers with the EventBus as soon as the view is constructed, not only on attach.
   */
  private final EventReceiver eventReceiver = new EventReceiver(this);
  private final Animation fadeInAnimation;
  private final Animation fadeOutAnimation;
  private TagEvaluator tagEvaluator;

  private final View buttonBarLayout;
  private LinearLayout bottomBar;
  private TextView tagTextView;
  private StaticViewPager menuPager;
  private LinearLayout pageIndicatorContainer;
  private ViewGroup currentProfileLayout;
  private SnapScrollView userProfilesScrollView;
  private ViewGroup profilesListContainer;
  private View buttonBarExtendedLower;
  private View bottomBarBackground;
  private View profilesListLayout;
  private LinearButtonLayout overlay;
  private ImageButton wolfBottomButton;
  private ImageButton wolfTopButton;
  private ImageButton bottomCloseButton;

  public BottomMenuView(@NonNull final Context context) {

    this(context, null);
  }

  public BottomMenuView(@NonNull final Context context, @Nullable final AttributeSet attributeSet) {

    this(context, attributeSet, 0);
  }

  public BottomMenuView(@NonNull final Context context, @Nullable final AttributeSet attributeSet, final int defStyle) {

    super(context, attributeSet, defStyle);

    // Each animation gets a listener that holds this view weakly, so the animation does not keep
    // the view alive.
    fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    fadeInAnimation.setAnimationListener(fadeInListener = new FadeInAnimationListener(this));
    fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
    fadeOutAnimation.setAnimationListener(fadeOutListener = new FadeOutAnimationListener(this));

    // Inflated without a parent and then added with MATCH_PARENT, so the view's own layout params
    // decide the size.
    final View view = LayoutInflater.from(context).inflate(R.layout.bottom_menu_view, null, false);
    addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    final ImageView imgProfile = findViewById(R.id.img_current_profile);
    final TextView txtProfile = findViewById(R.id.txt_current_profile);
    buttonClickListener = new OnButtonClickListener();
    bottomBar = findViewById(R.id.bottom_bar);
    buttonBarLayout = findViewById(R.id.button_bar_layout);
    // expandable is always true at this point, so every lookup inside this block runs.
    if (expandable) {
      final Profile currentProfile = ProfilesManager.GetActiveUser();
      overlay = new LinearButtonLayout(context);
      overlay.setOnClickListener(this);
      overlay.setBackgroundColor(Color.BLACK);
      overlay.setAlpha(0.6f);
      overlay.setVisibility(GONE);
      // Added at index 0, so the dimming overlay sits behind the inflated menu; it stays gone
      // until expandBar shows it.
      addView(overlay, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      profilesListLayout = findViewById(R.id.profilesListLayout);
      userProfilesScrollView = findViewById(R.id.userprofilesScrollView);
      profilesListContainer = findViewById(R.id.profilesListContainer);
      buttonBarExtendedLower = findViewById(R.id.button_bar_extended_lower);
      bottomBarBackground = findViewById(R.id.bottom_bar_background);
      menuPager = findViewById(R.id.svpMenu);
      wolfBottomButton = findViewById(R.id.btn_wolf_bottom);
      wolfTopButton = findViewById(R.id.btn_wolf_top);
      bottomCloseButton = findViewById(R.id.btn_bottom_close);
      currentProfileLayout = findViewById(R.id.currentProfileLayout);
      pageIndicatorContainer = view.findViewById(R.id.pageIndicatorContainer);
      if (MiscUtil.IsKathrein()) {
        // The first format fills only the version name, while the second also fills the current
        // year; the year comes from the Date year offset, so adding 1900 gives the calendar year.
        MiscUtil.UpdateText(findViewById(R.id.txtAppVersion), String.format(Strings.Get(R.string.app_version_text), ReleaseConfig.VERSION_NAME));
      } else {
        MiscUtil.UpdateText(findViewById(R.id.txtAppVersion), String.format(Strings.Get(R.string.app_version_text), (new Date()).getYear() + 1900, ReleaseConfig.VERSION_NAME));
      }
      // Without an active user, or without both views in the layout, the current-profile header
      // keeps its layout defaults.
      if (currentProfile != null && txtProfile != null && imgProfile != null) {
        txtProfile.setText(currentProfile.getName());
        // Picks the header icon by device type; every camera type shares one image, and any type
        // not listed falls back to the generic device image.
        switch (currentProfile.getDeviceType()) {
          case LE224:
          case LE221:
          case LE228:
          case LE232:
          case LE281:
            imgProfile.setImageResource(R.drawable.menu_kameraverbindung);
            break;
          case LE202:
            imgProfile.setImageResource(R.drawable.menu_kameraverbindung);
            break;
          case LE204:
          case LE201:
          case LE200:
          case LE203:
            imgProfile.setImageResource(R.drawable.menu_kameraverbindung);
            break;
          case NETHD:
            imgProfile.setImageResource(R.drawable.menu_kameraverbindung);
            break;
          case Recorder:
            imgProfile.setImageResource(R.drawable.menu_rekorderverbindung);
            break;
          case Aggregation:
            imgProfile.setImageResource(R.drawable.aggregate_series_image);
            break;
          default:
            imgProfile.setImageResource(R.drawable.menu_geraeteverbindung);
            break;
        }
      }
      // evaluateTag and expandBar both skip their tag work when this lookup finds nothing.
      tagTextView = findViewById(R.id.txtTag);
      // A single listener serves all the support links and branches on the clicked view's id.
      final OnLinkClickListener onLinkClickListener = new OnLinkClickListener();
      LinkTextView lkn = findViewById(R.id.lnkTel);
      if (lkn != null) {
        lkn.setOnClickListener(onLinkClickListener);
      }
      lkn = findViewById(R.id.lnkMail);
      if (lkn != null) {
        lkn.setOnClickListener(onLinkClickListener);
      }
      lkn = findViewById(R.id.lnkInstagram);
      if (lkn != null) {
        final Drawable icon = ContextCompat.getDrawable(context, R.drawable.instagram);
        // With a relative drawable, start means right in RTL, so putting the icon at the end in
        // RTL keeps it on the left edge in both directions.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(lkn, lkn.getLayoutDirection() == LAYOUT_DIRECTION_RTL ? null : icon, null, lkn.getLayoutDirection() == LAYOUT_DIRECTION_RTL ? icon : null, null);
        lkn.setOnClickListener(onLinkClickListener);
      }
      lkn = findViewById(R.id.lnkFacebook);
      if (lkn != null) {
        final Drawable icon = ContextCompat.getDrawable(context, R.drawable.facebook);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(lkn, lkn.getLayoutDirection() == LAYOUT_DIRECTION_RTL ? null : icon, null, lkn.getLayoutDirection() == LAYOUT_DIRECTION_RTL ? icon : null, null);
        lkn.setOnClickListener(onLinkClickListener);
      }
      lkn = findViewById(R.id.lnkYoutube);
      if (lkn != null) {
        final Drawable icon = ContextCompat.getDrawable(context, R.drawable.youtube);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(lkn, lkn.getLayoutDirection() == LAYOUT_DIRECTION_RTL ? null : icon, null, lkn.getLayoutDirection() == LAYOUT_DIRECTION_RTL ? icon : null, null);
        lkn.setOnClickListener(onLinkClickListener);
      }
      lkn = findViewById(R.id.lnkTwitter);
      if (lkn != null) {
        final Drawable icon = ContextCompat.getDrawable(context, R.drawable.twitter);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(lkn, lkn.getLayoutDirection() == LAYOUT_DIRECTION_RTL ? null : icon, null, lkn.getLayoutDirection() == LAYOUT_DIRECTION_RTL ? icon : null, null);
        lkn.setOnClickListener(onLinkClickListener);
      }
    }
  }

  public void collapse() {

    collapseBar();
  }

  /**
   * The overlay and the view's own click path land here, so a click while collapsed changes
   * nothing.
   */
  private void collapseIfExpanded() {

    if (expanded) {
      collapseBar();
    }
  }

  /**
   * The finally block makes sure expanded is cleared and the listener is notified even if one of
   * the view updates throws.
   */
  private void collapseBar() {

    try {
      // Runs before expanded is cleared, so evaluateTag still sees the expanded state and can
      // leave the tag hidden at this moment.
      evaluateTag();
      if (overlay != null) {
        overlay.setVisibility(GONE);
      }
      if (buttonBarExtendedLower != null) {
        buttonBarExtendedLower.setVisibility(GONE);
      }
      if (bottomCloseButton != null) {
        bottomCloseButton.setVisibility(GONE);
      }
      if (wolfBottomButton != null) {
        wolfBottomButton.setVisibility(VISIBLE);
      }
      if (bottomBarBackground != null) {
        bottomBarBackground.setBackgroundResource(R.drawable.bottom_bar_collapsed);
      }
      // Collapsing also closes the profile list, so the next expand starts with the list hidden.
      hideProfiles();
    } finally {
      expanded = false;
      notifyExpandedChanged();
    }
  }

  /**
   * Returns true whenever an entry with this action exists, including when it had no tag; false
   * means the config has no such entry.
   */
  public boolean clearTagByAction(@NonNull final String action) {

    final MenuEntry oldEntry = getByAction(action);
    if (oldEntry != null) {
      if (oldEntry.getTag() == null) {
        return true;
      }
      oldEntry.setTag(null);
      evaluateTag();
      return true;
    }
    return false;
  }

  /**
   * Collapses first and then slides the whole view down by the bar's height before hiding it.
   */
  public void collapseDown() {

    collapse();
    if (bottomBar != null) {
      // Measured height from the last layout pass; before the bar has been measured this is 0, and
      // the animation then has zero duration.
      final int height = bottomBar.getMeasuredHeight();

      final Animation animation = new Animation() {
        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {

          // On the last frame the view is hidden instead of being moved, so the final Y offset is
          // whichever value the frame before it set.
          if (interpolatedTime == 1) {
            BottomMenuView.this.setVisibility(View.GONE);
          } else {
            BottomMenuView.this.setY(height * interpolatedTime);
            requestLayout();
          }
        }

        @Override
        public boolean willChangeBounds() {

          return true;
        }
      };

      // The duration is the bar height in dp taken as milliseconds; for example, 144 px at density
      // 3 gives 48 dp and so 48 ms.
      animation.setDuration((int) (height / getContext().getResources().getDisplayMetrics().density));
      startAnimation(animation);
    }
  }

  private void computeLayout() {

    // For example, in portrait a 1080 px wide screen with an xdpi of 420 is about 2.57 inches
    // wide, which gives 4 columns; 1600 px at 320 dpi gives 5 inches, or 8 columns, which is then
    // capped at 6. In landscape the width is divided by ydpi instead.
    final DisplayMetrics dm = getResources().getDisplayMetrics();
    final Size screenSize = getContext() instanceof Activity ? ViewUtil.GetScreenSizeInPixels((Activity) getContext()) : null;
    final Context context = getContext();
    // One column per 0.6 inch of screen width, at least 4 and at most 6.
    columns = Math.max(4, context instanceof Activity ? (MiscUtil.GetValueOrDefault(ViewUtil.IsPortrait((Activity) context), true) ? Math.min((int) (screenSize.getWidth() / dm.xdpi / 0.6f), 6) : Math.min((int) (screenSize.getWidth() / dm.ydpi / 0.6f), 6)) : 4);
    // menuConfig must be set before this runs; setConfig and onAttachedToWindow only call it after
    // a non-null config exists.
    final int barEntryCount = menuConfig.size();
    // The bar keeps one column free, so with 4 columns it shows 3 entries and the rest go to the
    // pager.
    final int barColumns = columns - 1;
    final int pagedEntryCount = barEntryCount - barColumns;
    if (pagedEntryCount <= 0) {
      rows = 0;
      pageCount = 0;
    } else {
      // Rounds up the number of rows. Example: 14 entries with 4 columns leave 11 for the pager,
      // giving 3 rows; with maxRows 2 this becomes 2 rows per page and 2 pages.
      int rows = pagedEntryCount / columns;
      if (pagedEntryCount % columns > 0) {
        rows++;
      }

      if (rows <= maxRows) {
        pageCount = 1;
        this.rows = rows;
      } else {
        this.rows = this.maxRows;
        // Ceiling of rows / maxRows; 3 rows at 2 per page give 2 pages, and 4 rows give 2 pages.
        pageCount = rows % this.maxRows == 0 ? rows / this.maxRows : (rows / this.maxRows) + 1;
      }
    }

    // Uses the field rows, which is 0 when every entry fits in the bar; in that case the loop
    // below never reaches the division.
    final int elementsPerPage = rows * columns;
    // Allocated at full bar width even when there are fewer entries, so the remaining slots stay
    // null and become spacers in addBarEntry.
    barEntries = new MenuEntry[barColumns];
    if (expandable) {
      pagedEntries = new MenuEntry[pageCount][rows][columns];
    }

    int barIndex = 0;
    int pageIndex = 0;

    for (final MenuEntry entry : menuConfig) {
      if (barIndex < barColumns) {
        barEntries[barIndex++] = entry;
        continue;
      }

      if (expandable) {
        // Fills each page row by row. Continuing the 11-entry example with 8 slots per page, pager
        // index 9 lands on page 1, row (9 / 4) % 2 = 0, column 1.
        final int page = pageIndex / elementsPerPage;
        final int row = (pageIndex / columns) % rows;
        final int col = pageIndex % columns;
        pagedEntries[page][row][col] = entry;
        pageIndex++;
      }
    }
  }

  /**
   * A null entry still takes one weighted slot as a Space, so the bar buttons keep the same width
   * however many entries the config has.
   */
  private void addBarEntry(@NonNull final Context context, @Nullable final MenuEntry entry) {

    if (entry != null) {
      final LinearButtonLayout button = new LinearButtonLayout(context);
      button.setTag(entry);
      button.setGravity(Gravity.CENTER);
      button.setOrientation(LinearLayout.VERTICAL);
      button.addView(entry.createMenuItemView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // Zero width with weight 1 means each slot takes an equal share of the bar's weight sum,
      // which rebuildBar sets to columns.
      final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
      bottomBar.addView(button, layoutParams);
      button.setOnClickListener(buttonClickListener);
    } else {
      final Space space = new Space(context);
      final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
      bottomBar.addView(space, layoutParams);
    }
  }

  /**
   * The button is built with the view's own context, while the entry's item view uses the context
   * that is passed in.
   */
  private void addButtonToRow(final Context context, final LinearLayout row, final MenuEntry entry) {

    final LinearButtonLayout button = new LinearButtonLayout(getContext());
    button.setTag(entry);
    button.setGravity(Gravity.CENTER_HORIZONTAL);
    button.setOrientation(LinearLayout.VERTICAL);
    button.addView(entry.createMenuItemView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
    row.addView(button, layoutParams);
    button.setOnClickListener(buttonClickListener);
  }

  @NonNull
  public MenuConfig getConfig() {

    return menuConfig;
  }

  public int getMaxRows() {

    return maxRows;
  }

  public int getPageCount() {

    return pageCount;
  }

  /**
   * Returns -1 when the layout has no pager.
   */
  public int getPageIndex() {

    return menuPager != null ? menuPager.getCurrentItem() : -1;
  }

  public int getRows() {

    return rows;
  }

  public void expand() {

    expandBar();
  }

  /**
   * Does nothing while the menu is not expandable, so no listener is notified and expanded stays
   * false.
   */
  private void expandBar() {

    if (expandable) {
      try {
        if (overlay != null) {
          overlay.setVisibility(VISIBLE);
        }
        if (buttonBarExtendedLower != null) {
          buttonBarExtendedLower.setVisibility(VISIBLE);
        }
        if (bottomCloseButton != null) {
          bottomCloseButton.setVisibility(VISIBLE);
        }
        if (wolfBottomButton != null) {
          wolfBottomButton.setVisibility(GONE);
        }
        if (bottomBarBackground != null) {
          bottomBarBackground.setBackgroundResource(R.drawable.bottom_bar_expanded);
        }
        // Hides the tag text while expanded; collapseBar calls evaluateTag again to bring it back.
        MiscUtil.UpdateVisibility(tagTextView, GONE);
      } finally {
        expanded = true;
        notifyExpandedChanged();
      }
    }
  }

  /**
   * Each page is a vertical stack of fixed-height rows: 64 dp per row, with side margins of a
   * quarter of that (16 dp) and a bottom margin of an eighth (8 dp).
   */
  private LinearLayout createPage(final Context context, final MenuEntry[][] menuEntries) {

    final LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);

    final int currentPageHeight = ViewUtil.DpToPx(context, 64f);
    for (final MenuEntry[] menuEntry : menuEntries) {
      final LinearLayout linearLayoutRow = createRow(context, menuEntry);
      final LinearLayout.LayoutParams linearLayoutParamsRows = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentPageHeight);
      linearLayoutParamsRows.setMargins(currentPageHeight / 4, 0, currentPageHeight / 4, (currentPageHeight / 8));
      linearLayout.addView(linearLayoutRow, linearLayoutParamsRows);
    }

    return linearLayout;
  }

  protected void notifyExpandedChanged() {

    if (expandedChangedListener != null) {
      expandedChangedListener.onExpandedChanged(this, expanded);
    }
  }

  /**
   * Layout and views are rebuilt before the super call, so a config given through setConfig before
   * attach shows up on first attach.
   */
  @Override
  public void onAttachedToWindow() {

    if (getContext() != null && menuConfig != null) {
      computeLayout();
      rebuildBar();
      rebuildPager();
    }
    super.onAttachedToWindow();
    // Registers with the EventBus again, because onDetachedFromWindow unregisters it.
    if (eventReceiver != null) {
      eventReceiver.attach(this);
    }
    fadeInListener = new FadeInAnimationListener(this);
    fadeOutListener = new FadeOutAnimationListener(this);
    // Listeners are created fresh on every attach because detach disposes them and sets them to
    // null.
    if (expandable) {
      switchListener = new SwitchListener(this);
      openCollapseListener = new OpenCollapseListener(this);
      changeProfileClickListener = new ChangeProfileClickListener(this);
      menuPageChangeListener = new MenuPageChangeListener(this);
      if (wolfBottomButton != null) {
        wolfBottomButton.setOnClickListener(openCollapseListener);
      }
      if (wolfTopButton != null) {
        wolfTopButton.setOnClickListener(openCollapseListener);
      }
      if (bottomCloseButton != null) {
        bottomCloseButton.setOnClickListener(openCollapseListener);
      }
      if (menuPager != null) {
        menuPager.addOnPageChangeListener(menuPageChangeListener);
      }
      if (overlay != null) {
        // Replaces the listener set in the constructor, so overlay clicks now toggle the expanded
        // state instead of only collapsing it.
        overlay.setOnClickListener(openCollapseListener);
      }
      if (buttonBarExtendedLower != null) {
        buttonBarExtendedLower.setOnClickListener(openCollapseListener);
      }
      final Profile currentProfile = ProfilesManager.GetActiveUser();
      if (currentProfile != null && currentProfileLayout != null) {
        // With a single profile the header gets no press feedback and no click listener, and no
        // list of other profiles is built.
        if (ProfilesManager.GetCount() == 1) {
          currentProfileLayout.setBackgroundResource(R.drawable.view_background_no_padding);
        } else {
          currentProfileLayout.setBackgroundResource(R.drawable.view_background_no_padding_pressable);
          currentProfileLayout.setOnClickListener(switchListener);
          if (profilesListContainer != null) {
            // Cleared first, so re-attaching does not add the profile rows a second time.
            profilesListContainer.removeAllViews();
            final ProfilesManager profilesManager = ProfilesManager.GetInstance();
            final List<UUID> userProfileOrder = ProfileOrderFiller.GetUpdatedProfileOrderFromPersistence(profilesManager);
            // Uses the persisted profile order when it has any ids; otherwise it falls back to the
            // manager's own iteration order. Both paths leave out the active profile by comparing
            // UId strings.
            if (userProfileOrder.size() > 0) {
              for (final UUID profileId : userProfileOrder) {
                if (!StringUtil.Equals(profileId.toString(), currentProfile.getUId().toString())) {
                  final UserProfile otherProfile = ProfilesManager.GetByUId(profileId);
                  // Ids in the stored order that no longer resolve to a profile are skipped.
                  if (otherProfile != null) {
                    final View v = createProfileRow(otherProfile);
                    v.setOnClickListener(changeProfileClickListener);
                    profilesListContainer.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                  }
                }
              }
            } else {
              for (final UserProfile otherProfile : profilesManager) {
                if (otherProfile != null && !StringUtil.Equals(otherProfile.getUId().toString(), currentProfile.getUId().toString())) {
                  final View v = createProfileRow(otherProfile);
                  v.setOnClickListener(changeProfileClickListener);
                  profilesListContainer.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Used only until onAttachedToWindow gives the overlay its own listener.
   */
  @Override
  public void onClick(final View v) {

    collapseIfExpanded();
  }

  /**
   * Disposes every weak listener and unregisters from the EventBus; the pager listener is removed
   * from the pager before it is disposed.
   */
  @Override
  protected void onDetachedFromWindow() {

    if (eventReceiver != null) {
      eventReceiver.dispose();
    }
    if (fadeOutListener != null) {
      fadeOutListener.dispose();
      fadeOutListener = null;
    }
    if (fadeInListener != null) {
      fadeInListener.dispose();
      fadeInListener = null;
    }
    if (switchListener != null) {
      switchListener.dispose();
      switchListener = null;
    }
    if (openCollapseListener != null) {
      openCollapseListener.dispose();
      openCollapseListener = null;
    }
    if (changeProfileClickListener != null) {
      changeProfileClickListener.dispose();
      changeProfileClickListener = null;
    }
    if (menuPageChangeListener != null) {
      if (menuPager != null) {
        menuPager.removeOnPageChangeListener(menuPageChangeListener);
      }
      menuPageChangeListener.dispose();
      menuPageChangeListener = null;
    }
    super.onDetachedFromWindow();
  }

  /**
   * Resets the flag together with the visibility, so toggleProfiles opens the list on the next
   * tap.
   */
  private void hideProfiles() {

    profileListShown = false;
    if (profilesListLayout != null) {
      profilesListLayout.setVisibility(GONE);
    }
  }

  /**
   * Rebuilds the views from the current arrays without running computeLayout again; EventReceiver
   * calls this when the connection mode changes.
   */
  protected void refreshIfAttached() {

    if (isAttachedToWindow()) {
      rebuildBar();
      rebuildPager();
    }
  }

  /**
   * Recomputes the layout every time, but rebuilds the views only when the page count, columns or
   * rows changed; the tag is re-evaluated either way while attached.
   */
  public void recalculate() {

    final int oldPageCount = pageCount;
    final int oldColumns = columns;
    final int oldRows = rows;
    computeLayout();
    if (isAttachedToWindow()) {
      if (oldPageCount != pageCount || oldColumns != columns || oldRows != rows) {
        rebuildBar();
        rebuildPager();
      }
      evaluateTag();
    }
  }

  /**
   * The weight sum is columns, while only columns - 1 slots are added, so one column's width stays
   * empty at the end of the bar.
   */
  private void rebuildBar() {

    if (barEntries != null && bottomBar != null) {
      bottomBar.removeAllViews();
      bottomBar.setWeightSum(columns);
      for (final MenuEntry entry : barEntries) {
        addBarEntry(getContext(), entry);
      }
    }
  }

  private void rebuildPager() {

    if (expandable && menuPager != null && buttonBarExtendedLower != null) {
      // The pager is taken out of its parent and added back at child index 2 with the changed
      // params, so the new height takes effect.
      final LinearLayout.LayoutParams params = (LinearLayoutCompat.LayoutParams) menuPager.getLayoutParams();
      ((ViewGroup) buttonBarExtendedLower).removeView(menuPager);
      menuPager.removeAllViews();
      if (pageCount > 0) {
        // pagedEntries[0].length is the number of rows per page: 76 dp fits one row and 144 dp
        // fits two.
        if (pagedEntries[0].length == 1) {
          params.height = ViewUtil.DpToPx(getContext(), 76);
        } else {
          params.height = ViewUtil.DpToPx(getContext(), 144);
        }
        for (int i = 0; i < pageCount; i++) {
          final MenuEntry[][] entries = pagedEntries[i];
          final LinearLayout layout = createPage(getContext(), entries);
          menuPager.addView(layout, new ViewPager.LayoutParams());
        }
      } else {
        // Without paged entries the pager takes no height in the expanded area.
        params.height = 0;
      }
      ((ViewGroup) buttonBarExtendedLower).addView(menuPager, 2, params);
      // Keeps the indicators in step with the page the pager was on before the rebuild.
      updatePageIndicators(getContext(), menuPager.getCurrentItem());
    }
  }

  /**
   * The weight sum is the full column count even when the trailing slots are null and skipped, so
   * a partly filled last row keeps the same button width as the full rows.
   */
  private LinearLayout createRow(final Context context, final MenuEntry[] menuEntries) {

    final LinearLayout linearLayoutRow = new LinearLayout(getContext());
    linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
    linearLayoutRow.setWeightSum(menuEntries.length);
    linearLayoutRow.setBaselineAligned(false);
    for (final MenuEntry menuEntry : menuEntries) {
      if (menuEntry != null) {
        addButtonToRow(context, linearLayoutRow, menuEntry);
      }
    }
    return linearLayoutRow;
  }

  public void hide() {

    hideBar();
  }

  /**
   * Collapses first so the listener sees the collapse, then fades the bar out; the button is
   * disabled until FadeInAnimationListener enables it again.
   */
  private void hideBar() {

    if (expanded) {
      collapseBar();
    }
    if (buttonBarLayout != null) {
      buttonBarLayout.startAnimation(fadeOutAnimation);
    }
    if (wolfBottomButton != null) {
      wolfBottomButton.setEnabled(false);
    }
  }

  public boolean isExpanded() {

    return expanded;
  }

  /**
   * Returns null while no config is set.
   */
  @Nullable
  public MenuEntry getByAction(@NonNull final String action) {

    return menuConfig != null ? menuConfig.getByAction(action) : null;
  }

  @Nullable
  public String getTagByAction(@NonNull final String action) {

    final MenuEntry entry = getByAction(action);
    return entry != null ? entry.getTag() : null;
  }

  /**
   * A null menu is ignored. setExpandable collapses the bar and notifies the listener before the
   * new layout is computed; the views are rebuilt now only if attached, otherwise
   * onAttachedToWindow does it.
   */
  public void setConfig(final MenuConfig menu) {

    if (menu != null) {
      menuConfig = menu;
      setExpandable(menu.isExpandable());
      computeLayout();
      if (isAttachedToWindow()) {
        rebuildBar();
        rebuildPager();
      }
      evaluateTag();
    }
  }

  public void setExpandable(final boolean expandable) {

    this.expandable = expandable;
    collapse();
  }

  /**
   * For example, setMaxRows(1) or setMaxRows(0) both give 2.
   */
  public void setMaxRows(final int maxRows) {

    this.maxRows = Math.max(2, maxRows);
  }

  public void setOnExpandedChangedListener(final OnExpandedChangedListener expandedChangedListener) {

    this.expandedChangedListener = expandedChangedListener;
  }

  /**
   * Indices outside 0 to pageCount - 1 are ignored, and so is any call made while pageCount is 0.
   */
  public void setPageIndex(final int pageIndex) {

    if (menuPager != null && pageIndex >= 0 && pageIndex < getPageCount()) {
      menuPager.setCurrentItem(pageIndex);
    }
  }

  /**
   * A null tag delegates to clearTagByAction. The result is true whenever the action exists, even
   * if the tag was already equal, and evaluateTag only runs when the tag actually changes.
   */
  @AnyThread
  public boolean setTagByAction(@NonNull final String action, final String tag) {

    if (tag == null) {
      return clearTagByAction(action);
    }
    final MenuEntry menuEntry = getByAction(action);
    if (menuEntry != null) {
      if (StringUtil.Equals(tag, menuEntry.getTag())) {
        return true;
      }
      menuEntry.setTag(tag);
      evaluateTag();
      return true;
    }
    return false;
  }

  public void setTagEvaluator(@Nullable final TagEvaluator tagEvaluator) {

    this.tagEvaluator = tagEvaluator;
    evaluateTag();
  }

  public void show() {

    showBar();
  }

  private void showBar() {

    evaluateTag();
    if (buttonBarLayout != null && fadeInAnimation != null) {
      buttonBarLayout.startAnimation(fadeInAnimation);
    }
  }

  /**
   * The evaluator receives all entries and returns the text to show, or null to hide it; non-null
   * text is shown only while the bar is collapsed.
   */
  public void evaluateTag() {

    if (tagTextView != null) {
      final TagEvaluator evaluator = tagEvaluator;
      String text = null;
      if (evaluator != null && menuConfig != null) {
        text = evaluator.evaluate(menuConfig.asList());
      }
      if (text == null) {
        MiscUtil.UpdateVisibility(tagTextView, false);
      } else {
        MiscUtil.UpdateText(tagTextView, text);
        MiscUtil.UpdateVisibility(tagTextView, !isExpanded());
      }
    }
  }

  /**
   * Mirrors collapseDown: it makes the view visible first and then animates Y from the bar height
   * back to 0, using the same duration of one millisecond per dp of height.
   */
  public void expandUp() {

    if (bottomBar != null) {
      final int height = bottomBar.getMeasuredHeight();

      setVisibility(VISIBLE);

      final Animation animation = new Animation() {
        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {

          BottomMenuView.this.setY(height * (1.0f - interpolatedTime));
          requestLayout();
        }

        @Override
        public boolean willChangeBounds() {

          return true;
        }
      };

      animation.setDuration((int) (height / getContext().getResources().getDisplayMetrics().density));
      startAnimation(animation);
    }
  }

  private void updatePageIndicators(final Context context, final int currentPage) {

    // The array is reallocated on every call, even when the container is missing, so
    // MenuPageChangeListener always sees one slot per page.
    pageIndicators = new ImageView[pageCount];

    if (pageIndicatorContainer != null && context != null) {
      pageIndicatorContainer.removeAllViews();

      // A single page gets no indicator dots; the array then holds only null entries, which
      // MenuPageChangeListener skips.
      if (pageCount > 1) {
        pageIndicatorContainer.setVisibility(VISIBLE);
        for (int index = 0; index < pageCount; index++) {
          final int circlePadding = ViewUtil.DpToPx(context, 2);
          final int circleSize = ViewUtil.DpToPx(context, 10);

          pageIndicators[index] = new ImageView(context);
          pageIndicators[index].setPadding(circlePadding, circlePadding, circlePadding, circlePadding);
          pageIndicators[index].setImageResource(R.drawable.white_circle);
          // The current page is drawn at 0.75 alpha and the others at 0.25, the same values
          // onPageSelected applies.
          pageIndicators[index].setAlpha(index == currentPage ? 0.75f : 0.25f);
          pageIndicators[index].setContentDescription("");

          final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(circleSize, circleSize);
          lp.setMargins(circleSize, 0, circleSize, 0);
          pageIndicatorContainer.addView(pageIndicators[index], lp);
        }
      } else {
        pageIndicatorContainer.setVisibility(GONE);
      }
    }
  }

  /**
   * The profile is stored as the row's tag, and ChangeProfileClickListener reads it back from
   * there.
   */
  private View createProfileRow(final Profile currentProfile) {

    final View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_menu_view_userprofile_row, null, false);

    if (view != null) {
      final ImageView imgProfile = view.findViewById(R.id.img_profile);
      if (imgProfile != null) {
        switch (currentProfile.getDeviceType()) {
          case LE224:
          case LE221:
          case LE228:
          case LE232:
          case LE281:
            imgProfile.setImageResource(R.drawable.menu_kameraverbindung);
            break;
          case LE202:
            imgProfile.setImageResource(R.drawable.menu_kameraverbindung);
            break;
          case LE204:
          case LE201:
          case LE200:
          case LE203:
            imgProfile.setImageResource(R.drawable.menu_kameraverbindung);
            break;
          case NETHD:
            imgProfile.setImageResource(R.drawable.menu_kameraverbindung);
            break;
          case Recorder:
            imgProfile.setImageResource(R.drawable.menu_rekorderverbindung);
            break;
          case Aggregation:
            imgProfile.setImageResource(R.drawable.aggregate_series_image);
            break;
          default:
            imgProfile.setImageResource(R.drawable.menu_geraeteverbindung);
            break;
        }
      }
      final TextView txtProfile = view.findViewById(R.id.txt_profile);
      if (txtProfile != null) {
        // A profile without a name is shown with the no-label string.
        txtProfile.setText(MiscUtil.GetValueOrDefault(currentProfile.getName(), Strings.Get(R.string.no_label)));
      }
      view.setTag(currentProfile);
    }

    return view;
  }

  /**
   * The list is made visible with the scroll view reset to the top, and the smooth scroll is
   * posted so it runs after the next layout, when the list has a height to scroll by.
   */
  private void scrollToProfiles() {

    profileListShown = true;
    if (userProfilesScrollView != null) {
      userProfilesScrollView.scrollTo(0, 0);
      if (profilesListLayout != null) {
        profilesListLayout.setVisibility(VISIBLE);
      }
      final BottomMenuView v = this;
      post(new SelfDisposingWeakRunnable<ScrollView>(userProfilesScrollView) {
        @Override
        public void run(@NonNull final ScrollView scrollView) {

          // Scrolls by the scroll view's own height, so the profile list moves into view.
          scrollView.smoothScrollTo(0, v.userProfilesScrollView.getHeight());
        }
      });
    }
  }

  private void toggleProfiles() {

    if (profileListShown) {
      hideProfiles();
    } else {
      scrollToProfiles();
    }
  }

  public interface OnExpandedChangedListener {
    void onExpandedChanged(BottomMenuView bottomMenuView, boolean expanded);
  }

  public interface TagEvaluator {

    @Nullable
    String evaluate(@NonNull final List<MenuEntry> menuEntries);
  }

  /**
   * The clicked row's tag must hold a Profile; its UId is checked again against the manager before
   * the Login interaction is posted, so a profile removed in the meantime posts nothing.
   */
  public static class ChangeProfileClickListener extends WeakOnClickListener<BottomMenuView> {

    protected ChangeProfileClickListener(final BottomMenuView owner) {

      super(owner);
    }

    @Override
    public void onClick(@NonNull final View view, @Nullable final BottomMenuView owner) {

      if (owner != null) {
        final Profile profile = (Profile) view.getTag();
        if (profile != null) {
          final UserProfile menuProfile = ProfilesManager.GetByUId(profile.getUId());
          if (menuProfile != null) {
            EventBus.getDefault().post(new FragmentInteractionEvent("Login", menuProfile.getUId().toString()));
          }
        }
      }
    }
  }

  /**
   * Holds the menu only through a weak reference, so the bus registration does not keep a detached
   * view alive; dispose and attach can be called repeatedly because each one checks the
   * registration first.
   */
  public static class EventReceiver implements Disposable {
    private WeakReference<BottomMenuView> viewRef;

    private EventReceiver(final BottomMenuView menu) {

      viewRef = new WeakReference<>(menu);
      if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this);
      }
    }

    public void attach(final BottomMenuView menu) {

      if (viewRef != null) {
        // Drops the old reference before pointing at the menu that is attaching.
        viewRef.clear();
      }
      viewRef = new WeakReference<>(menu);
      if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this);
      }
    }

    @Override
    public void dispose() {

      if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this);
      }
      if (viewRef != null) {
        viewRef.clear();
        viewRef = null;
      }
    }

    /**
     * Delivered on the main thread, so the view rebuild runs where view changes are allowed.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectionModeChangedEvent(@NonNull final ConnectionModeChangedEvent ignore) {

      final BottomMenuView view = getView();
      if (view != null) {
        view.refreshIfAttached();
      }
    }

    @Nullable
    private BottomMenuView getView() {
      return viewRef != null ? viewRef.get() : null;
    }
  }

  public static class FadeInAnimationListener extends WeakAnimationListener<BottomMenuView> {
    protected FadeInAnimationListener(final BottomMenuView owner) {

      super(owner);
    }

    /**
     * Makes the bar visible when the fade starts rather than when it ends, so the fade-in is
     * visible, and enables the button that hideBar disabled.
     */
    @Override
    public void onAnimationStart(@NonNull final Animation animation, @Nullable final BottomMenuView owner) {

      if (owner != null && owner.buttonBarLayout != null) {
        owner.bottomBar.setVisibility(VISIBLE);
        owner.buttonBarLayout.setVisibility(VISIBLE);
        if (owner.wolfBottomButton != null) {
          owner.wolfBottomButton.setEnabled(true);
        }
      }
    }
  }

  public static class FadeOutAnimationListener extends WeakAnimationListener<BottomMenuView> {
    protected FadeOutAnimationListener(final BottomMenuView owner) {

      super(owner);
    }

    /**
     * Hides the bar only after the fade has finished; expanded is cleared here directly, so no
     * expanded-changed notification is sent.
     */
    @Override
    public void onAnimationEnd(@NonNull final Animation animation, @Nullable final BottomMenuView owner) {

      if (owner != null && owner.buttonBarLayout != null) {
        owner.buttonBarLayout.setVisibility(GONE);
        owner.buttonBarExtendedLower.setVisibility(GONE);
        owner.bottomBar.setVisibility(GONE);
        owner.expanded = false;
      }
    }
  }

  /**
   * Only onPageSelected does any work; it redraws the indicator alphas through a weak reference to
   * the view.
   */
  private static class MenuPageChangeListener extends DisposableClass implements ViewPager.OnPageChangeListener {
    private WeakReference<BottomMenuView> viewRef;

    private MenuPageChangeListener(final BottomMenuView view) {

      viewRef = new WeakReference<>(view);
    }

    @Override
    public void dispose() {

      if (viewRef != null) {
        viewRef.clear();
        viewRef = null;
      }
      super.dispose();
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {

      final BottomMenuView view = getView();
      if (view != null && view.pageIndicators != null) {
        for (int i = 0; i < view.pageIndicators.length; i++) {
          if (view.pageIndicators[i] != null) {
            view.pageIndicators[i].setAlpha(i == position ? 0.75f : 0.25f);
          }
        }
      }
    }

    private BottomMenuView getView() {
      return viewRef == null ? null : viewRef.get();
    }
  }

  /**
   * An entry whose checkPolicy returns false posts nothing, and the click is simply dropped.
   */
  private static class OnButtonClickListener implements View.OnClickListener {

    @Override
    public void onClick(@NonNull final View view) {

      if (view.getTag() != null && view.getTag() instanceof MenuEntry && ((MenuEntry) view.getTag()).checkPolicy()) {
        final String action = ((MenuEntry) view.getTag()).getAction();
        final String parameter = ((MenuEntry) view.getTag()).getParameter();
        EventBus.getDefault().post(new FragmentInteractionEvent(action, parameter));
      }
    }
  }

  /**
   * The social links first try their app helper and open the web page in a browser only when that
   * helper returns false; the video link always opens in the browser.
   */
  private static class OnLinkClickListener implements View.OnClickListener {

    @Override
    public void onClick(@NonNull final View view) {

      final int id = view.getId();
      if (id == R.id.lnkMail) {
        MiscUtil.OpenSupportMail(view.getContext());
      } else if (id == R.id.lnkTel) {
        MiscUtil.CallSupport(view.getContext());
      } else if (id == R.id.lnkInstagram) {
        if (!MiscUtil.OpenInstagram(view.getContext())) {
          MiscUtil.StartWebBrowser("http://instagram.com/_u/example_vendor");
        }
      } else if (id == R.id.lnkFacebook) {
        if (!MiscUtil.OpenFacebook(view.getContext())) {
          MiscUtil.StartWebBrowser("https://facebook.com/examplevendor/");
        }
      } else if (id == R.id.lnkYoutube) {
        MiscUtil.StartWebBrowser("https://www.youtube.com/user/ExampleVendorTV");
      } else if (id == R.id.lnkTwitter) {
        if (!MiscUtil.OpenTwitter(view.getContext())) {
          MiscUtil.StartWebBrowser("https://twitter.com/example_vendor");
        }
      }
    }
  }

  public static class OpenCollapseListener extends WeakOnClickListener<BottomMenuView> {

    protected OpenCollapseListener(final BottomMenuView owner) {

      super(owner);
    }

    /**
     * A tap on the extended lower area only closes an open profile list and never collapses the
     * menu; every other wired view toggles between expanded and collapsed.
     */
    @Override
    public void onClick(@NonNull final View view, @Nullable final BottomMenuView owner) {

      if (owner != null) {
        if (view.getId() == R.id.button_bar_extended_lower) {
          if (owner.profileListShown) {
            owner.hideProfiles();
          }
        } else {
          if (owner.expanded) {
            owner.collapseBar();
          } else {
            owner.expandBar();
          }
        }
      }
    }
  }

  /**
   * Wired to the current-profile header only when more than one profile exists; each tap opens or
   * closes the profile list.
   */
  public static class SwitchListener extends WeakOnClickListener<BottomMenuView> {

    protected SwitchListener(final BottomMenuView bottomMenuView) {

      super(bottomMenuView);
    }

    @Override
    public void onClick(@NonNull final View v, @Nullable final BottomMenuView menuView) {

      if (menuView != null) {
        menuView.toggleProfiles();
      }
    }
  }
}
