/*
 * Shows the PIR event images of one sensor or one camera as a paged grid inside a view pager,
 * where each page is a vertical stack of horizontal rows of square image tiles. updateView reads
 * the event entries from SensorDataProvider. It rebuilds every page through addRow and
 * addEntryView only when more entries exist than were last rendered, or when a tile was still
 * waiting for images. doLayout sets the grid size and is driven by the pager's size callback,
 * which is hooked up on attach; while attached, EventBus image events trigger refreshes. Tapping a
 * tile opens a PirImageDialog, and the arrow buttons step through the pages with wrap-around.
 */
package de.quadato.lupusec.fragments.xt.pir;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.core.adapter.pirevent.EventEntry;
import de.quadato.common.core.adapter.pirevent.EventImage;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.OrientationProvider;
import de.quadato.common.types.imageloader.ImageLoader;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapterevents.NewImageEvent;
import de.quadato.lupusec.core.adapterevents.PirCameraRequestImageEvent;
import de.quadato.lupusec.dialogs.PirImageDialog;
import de.quadato.lupusec.views.viewpager.PirImageStaticViewPager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both constructors take extra data beside the Context, so this view is built in code rather than
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class PirImagesPartView extends LinearLayout implements View.OnClickListener {

    public static final String TAG = PirImagesPartView.class.getSimpleName();
    /**
     * Number of event entries in the last complete rebuild; updateView redraws only when the
     * current count exceeds it, so resetting it to zero forces a redraw whenever entries exist.
     */
    public int renderedCount = 0;
    /**
     * Stays true until the first updateView that finds a pager, and keeps the busy overlay on
     * until then.
     */
    public boolean loading = true;
    /**
     * Set by addEntryView when an entry has no images yet; it keeps the busy overlay on and makes
     * the next updateView rebuild regardless of the count.
     */
    public boolean hasNoImages = false;
    /**
     * Default grid shape and tile size in pixels; doLayout replaces all three from the measured
     * width.
     */
    public int columnCount = 3;
    public int rowsPerPage = 2;
    public int itemSize = 85;
    /**
     * Used only in camera-index mode, where both values are handed to the image dialog.
     */
    public String camName;
    public String camState;

    public OnPirImagesListener pirImagesListener;

    /**
     * Zero-based; the event key built from it is one-based, so index 0 becomes "CAM1".
     */
    public int cameraIndex;

    /**
     * Only read when useCameraIndex is false.
     */
    public ISensorData sensor;

    public ImageLoader imageLoader;

    public ImageButton pageLeftButton;
    public ImageButton pageRightButton;

    public WeakOnSizeChangedListener sizeChangedListener;

    public PirImageStaticViewPager viewPager;
    public BusyLayout busyLayout;
    /**
     * Replaced on every updateView; addEntryView indexes into it, so it must be filled first.
     */
    public List<EventEntry> events;

    /**
     * Kept so dismissDialog can close it; isDialogShown reports whether it is set, not whether it
     * is visible.
     */
    public PirImageDialog imageDialog;

    /**
     * Fixed by the constructor used and decides whether lookups and event keys use the camera
     * index or the sensor id.
     */
    public final boolean useCameraIndex;

    public PirImagesPartView(Context context, @NonNull ISensorData sensor) {
        super(context);
        this.sensor = sensor;
        this.useCameraIndex = false;

        initViews();
    }

    public PirImagesPartView(Context context, int cameraIndex) {
        super(context);
        this.cameraIndex = cameraIndex;
        this.useCameraIndex = true;

        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.pir_images_part_view, this);

        busyLayout = findViewById(R.id.bulPirEvents);

        if (busyLayout != null) {
            // The overlay starts busy because loading starts true.
            busyLayout.setBusy(loading || hasNoImages);
        }

        viewPager = findViewById(R.id.viewpager);

        imageLoader = ProfilesManager.GetImageLoader();

        pageLeftButton = findViewById(R.id.pageLeft);

        if (pageLeftButton != null) {
            pageLeftButton.setOnClickListener(this);
            pageLeftButton.setImageTintList(MiscUtil.InflateColorStateList(getContext(), R.color.white_pressable));
        }

        pageRightButton = findViewById(R.id.pageRight);

        if (pageRightButton != null) {
            pageRightButton.setOnClickListener(this);
            pageRightButton.setImageTintList(MiscUtil.InflateColorStateList(getContext(), R.color.white_pressable));
        }
    }

    private List<EventEntry> getImages() {
        if (useCameraIndex) {
            return SensorDataProvider.GetImagesByCameraIndex(cameraIndex);
        }

        return SensorDataProvider.GetImagesById(sensor.getSensorId());
    }

    public final void addEntryView(LinearLayout parent, int index) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layoutView = inflater.inflate(R.layout.list_row_item_pirimage, null, false);

        CustomImageView img1View = layoutView.findViewById(R.id.img1);
        TextView txtImg1TimeView = layoutView.findViewById(R.id.txtImg1Time);
        TextView txtImg1ModeView = layoutView.findViewById(R.id.txtImg1Mode);
        TextView btnImg1View = layoutView.findViewById(R.id.btnImg1);
        ViewGroup multiPicLayout = layoutView.findViewById(R.id.multiPicLayout);

        EventEntry entry = events.get(index);

        EventImage[] images = entry.getImages();

        // Counts as transferring only when the image view exists and the entry has zero images; in
        // that case it shows a placeholder and returns without the time, click or mode setup.
        boolean transfering = img1View != null && images.length == 0;
        if (transfering) {
            hasNoImages = true;
        }

        if (transfering) {
            if (txtImg1ModeView != null) {
                txtImg1ModeView.setText(Strings.Get(R.string.transfering));
                img1View.setImageResource(R.drawable.img_placeholder);
            }
        } else {
            if (imageLoader != null) {
                // A single image shows images[0]. For two or more it shows images[1] and makes the
                // multi-picture indicator visible; for example, an entry with three images shows
                // the second one.
                if (images.length == 1) {
                    String imagePath = imageLoader.getProfile().buildUri4IP(images[0].getFilePath());
                    imageLoader.displayImage(imagePath, img1View, true);

                    multiPicLayout.setVisibility(GONE);
                } else {
                    String imagePath = imageLoader.getProfile().buildUri4IP(images[1].getFilePath());
                    imageLoader.displayImage(imagePath, img1View, true);

                    multiPicLayout.setVisibility(VISIBLE);
                }
            }

            if (txtImg1TimeView != null) {
                String time = DateUtil.GetUnixTime(entry.getTime());

                if (!StringUtil.IsNullOrEmpty(time)) {
                    // The formatted time is cut at its last colon through StringUtil.BeforeLast,
                    // unless it is null or empty.
                    time = StringUtil.BeforeLast(time, ":");
                }

                txtImg1TimeView.setText(time);
            }

            if (btnImg1View != null) {
                // The tag lets onClick tell a tile tap apart from the page buttons.
                btnImg1View.setTag(entry);
                btnImg1View.setOnClickListener(this);
            }

            if (txtImg1ModeView != null) {
                txtImg1ModeView.setText(LanguageAdapter.Parse(entry.getType()));
            }
        }

        // Each tile gets weight 1 inside a row whose weight sum is columnCount, so the tiles share
        // the row width equally.
        LinearLayout.LayoutParams entryParams = new LinearLayout.LayoutParams(itemSize, itemSize, 1);

        // The 5 dp gap goes only before the second and later tiles in a row.
        if (parent.getChildCount() > 0) {
            entryParams.setMargins(ViewUtil.DpToPx(getContext(), 5), 0, 0, 0);
        }

        parent.addView(layoutView, entryParams);
    }

    /**
     * Builds row rowIndex of page pageIndex. Example: 3 columns, 2 rows, page 1, row 1 gives
     * begin = 6 + 3 = 9, so entries 9 to 11. Returns false without adding anything when no entry
     * is left. A partial row is added but still returns false, which ends the page.
     */
    public final boolean addRow(LinearLayout layout, int pageIndex, int rowIndex) {
        int begin = (pageIndex * rowsPerPage * columnCount) + (rowIndex * columnCount);

        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setWeightSum(columnCount);
        rootLayout.setOrientation(HORIZONTAL);

        int i;
        for (i = 0; i < columnCount; i++) {
            int entry = begin + i;

            if (entry < events.size()) {
                addEntryView(rootLayout, entry);
                continue;
            }

            // If the row would be empty, it returns before the row layout is added, so no empty
            // row is left on the page.
            if (rootLayout.getChildCount() <= 0) {
                return false;
            }

            break;
        }

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (rowIndex > 0) {
            // The 5 dp top gap applies to every row after the first.
            rowParams.setMargins(0, ViewUtil.DpToPx(getContext(), 5), 0, 0);
        }

        layout.addView(rootLayout, rowParams);

        // True only when the loop filled every column; a full row lets updateView go on to the
        // next row.
        return i == columnCount;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePirImageEvents(@NonNull PirCameraRequestImageEvent event) {
        // The overlay is switched on first; the following updateView switches it off again once
        // nothing is loading or transferring.
        busyLayout.setBusy(true);
        updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePirImageEvents(@NonNull NewImageEvent event) {
        if (useCameraIndex) {
            // Only a change for this view's own key triggers a refresh; events for other cameras
            // or sensors are ignored.
            if (event.hasChanged("CAM" + (cameraIndex + 1))) {
                updateView();
                return;
            }
        } else {
            if (event.hasChanged(sensor.getSensorId())) {
                updateView();
                return;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The check avoids a second registration after re-attachment, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A new callback is made on each attach, because the one from the previous attach is
        // disposed on detach; it forwards pager width changes to doLayout.
        sizeChangedListener = new WeakOnSizeChangedListener(this);

        if (viewPager != null) {
            viewPager.setSizeChangedListener(sizeChangedListener);
        }

        // Fetches the loader again in case it was not available when initViews ran.
        if (imageLoader == null) {
            imageLoader = ProfilesManager.GetImageLoader();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        // Only tiles carry an EventEntry tag, so any other view that is clicked is treated as a
        // page button.
        if (view.getTag() != null && view.getTag() instanceof EventEntry) {
            EventEntry entry = (EventEntry) view.getTag();

            if (entry != null) {
                if (imageLoader != null) {
                    if (useCameraIndex) {
                        // Camera mode passes the name, the state and the one-based camera key
                        // instead of the loader and the sensor.
                        imageDialog = new PirImageDialog(getContext(), entry, camName, camState, "CAM" + (cameraIndex + 1));
                    } else {
                        imageDialog = new PirImageDialog(getContext(), imageLoader, entry, sensor);
                    }

                    // The same listener receives the dismiss, show and screenshot callbacks of the
                    // dialog.
                    imageDialog.setOnDismissListener(pirImagesListener);
                    imageDialog.setOnShowListener(pirImagesListener);
                    imageDialog.setScreenshotClickListener(pirImagesListener);
                    imageDialog.show();
                }
            }
        } else {
            // The pager's children are the pages, so stepping past the last page wraps around;
            // with 3 pages, page 2 goes to 3, which is not below 3, so page 0 is shown.
            if (pageRightButton.getId() == view.getId()) {
                int currentItem = viewPager.getCurrentItem();
                int childCount = viewPager.getChildCount();
                currentItem++;

                if (childCount > currentItem) {
                    viewPager.setCurrentItem(currentItem);
                } else {
                    viewPager.setCurrentItem(0);
                }
            } else if (pageLeftButton.getId() == view.getId()) {
                // Stepping left from page 0 gives -1, which wraps to the last page.
                int currentItem = viewPager.getCurrentItem() - 1;

                if (currentItem < 0) {
                    viewPager.setCurrentItem(viewPager.getChildCount() - 1);
                } else {
                    viewPager.setCurrentItem(currentItem);
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The callback is disposed so that it no longer forwards width changes to this view.
        if (sizeChangedListener != null) {
            sizeChangedListener.dispose();
            sizeChangedListener = null;
        }

        super.onDetachedFromWindow();
    }

    public void updateCamView(int index, String name) {
        this.cameraIndex = index;
        // Resetting the count makes the next updateView redraw the grid whenever the new camera
        // has any entries.
        this.renderedCount = 0;

        if (name != null) {
            this.camName = name;
        }

        updateView();
    }

    public void updateView() {
        events = getImages();

        int count = events.size();
        // Uses float division before rounding up; for example, 13 entries with 3 columns and 2
        // rows gives 13 / 3 / 2 ≈ 2.17, so 3 pages.
        int pageCount = (int) Math.ceil((float) events.size() / columnCount / rowsPerPage);

        if (viewPager != null) {
            loading = false;

            // With zero entries and no pending transfer, nothing is rebuilt, and only the busy
            // overlay is updated.
            if (count > renderedCount || hasNoImages) {
                ViewGroup parent = (ViewGroup) viewPager.getParent();
                // The pager is taken out of its parent while all its pages are removed and
                // rebuilt, then added back at the end.
                parent.removeView(viewPager);

                viewPager.removeAllViewsInLayout();
                // Cleared before the rebuild so that only entries still without images in this
                // pass can set it again.
                hasNoImages = false;

                // Both arrows are enabled only when there is more than one page.
                pageLeftButton.setEnabled(pageCount > 1);
                pageRightButton.setEnabled(pageCount > 1);

                for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(VERTICAL);

                    LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    for (int rowIndex = 0; rowIndex < rowsPerPage; rowIndex++) {
                        // A short or empty row ends the page, so later rows of the same page are
                        // not attempted.
                        if (!addRow(layout, pageIndex, rowIndex)) {
                            break;
                        }
                    }

                    viewPager.addView(layout, pageParams);
                }

                // While any tile is still transferring, the count is not recorded, so the next
                // update redraws the grid even if no new entries arrived.
                if (!hasNoImages) {
                    renderedCount = count;
                }

                parent.addView(viewPager);
            }

            if (busyLayout != null) {
                busyLayout.setBusy(loading || hasNoImages);
            }
        }
    }

    public void doLayout(int width) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        if (displayMetrics != null) {
            // Uses the vertical dpi in landscape and the horizontal dpi otherwise.
            float density = isLandscape() ? displayMetrics.ydpi : displayMetrics.xdpi;

            // one column per 0.63 inch of width, at least three
            columnCount = Math.max((int) (((float) width / density) / 0.63f), 3);
            // For example, a width of 1080 px at 420 dpi is about 2.57 inches, or 4.08 steps of
            // 0.63, giving 4 columns and 270 px tiles.
            itemSize = width / columnCount;
            // Rows are as many tiles as fit along the screen's width in landscape or its height
            // otherwise, capped at 4; for example, 2200 px / 270 px gives 8 rows, which is capped
            // to 4.
            rowsPerPage = Math.min(4, (int) ((float) (isLandscape() ? displayMetrics.widthPixels : displayMetrics.heightPixels) / itemSize));
            // A changed grid shape requires a full redraw, so the count is reset before updating.
            renderedCount = 0;
            updateView();
        }
    }

    public void dismissDialog() {
        if (imageDialog != null) {
            imageDialog.dismiss();
            imageDialog = null;
        }
    }

    public void setPirImageDialogListener(OnPirImagesListener listener) {
        pirImagesListener = listener;
    }

    public void setCamName(String value) {
        camName = value;
    }

    public void setCamState(String value) {
        camState = value;
    }

    public OnPirImagesListener getPirImageDialogListener() {
        return pirImagesListener;
    }

    public boolean isDialogShown() {
        return imageDialog != null;
    }

    /**
     * Returns false unless the context implements OrientationProvider and reports landscape.
     */
    public final boolean isLandscape() {
        Context context = getContext();

        return context instanceof OrientationProvider && ((OrientationProvider) context).isLandscape();
    }

    /**
     * Passes the pager's new width on to doLayout while getReference still returns the view; a
     * null reference is ignored.
     */
    public static class WeakOnSizeChangedListener extends DisposableCallback<PirImagesPartView> implements PirImageStaticViewPager.OnSizeChangedListener {

        public WeakOnSizeChangedListener(PirImagesPartView view) {
            super(view);
        }

        @Override
        public void onSizeChanged(int width) {
            final PirImagesPartView view = getReference();

            if (view != null) {
                view.doLayout(width);
            }
        }
    }

    /**
     * Groups the dialog's dismiss, show and screenshot callbacks into one listener, which is set
     * with setPirImageDialogListener.
     */
    public interface OnPirImagesListener extends DialogInterface.OnDismissListener, DialogInterface.OnShowListener, OnScreenshotClickListener {

    }
}
