/*
 * Implements a bottom-sheet beauty control panel with five tabs: skin, face shape, filter, makeup
 * and body. A CheckGroup picks the tab. Opening or closing a tab animates the bottom panel's
 * height and shows only that tab's item list. One DiscreteSeekBar serves every tab, and its
 * listener reads the checked tab to decide which value a drag changes. Values live in the static
 * BeautyParameterModel maps and the BeautyParameterData singleton. Skin, face-shape and filter
 * values go to senseTimeManager; makeup and body values go to fuControlListener. Both must be set
 * through their setters before the user can reach code that calls them without a null check.
 */
package com.faceunity.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.faceunity.OnFUControlListener;
import com.faceunity.R;
import com.faceunity.entity.FaceMakeup;
import com.faceunity.entity.MakeupItem;
import com.faceunity.ui.adapter.BaseRecyclerAdapter;
import com.faceunity.ui.adapter.SpaceItemDecoration;
import com.faceunity.ui.entity.BeautyParameterData;
import com.faceunity.ui.entity.BeautyParameterModel;
import com.faceunity.ui.entity.FaceMakeupEnum;
import com.faceunity.utils.BeautyControlViewShowListener;
import com.faceunity.utils.DecimalUtils;
import com.faceunity.utils.DensityUtil;
import com.sensetime.SenseTimeManagerForFilter;
import com.sensetime.data.BeautyBaseData;
import com.sensetime.model.FilterItem;
import com.sensetime.model.config.BluedBeautifyKey;
import com.sensetime.utils.cache.BeautyDataHelper;
import com.sensetime.view.BeautyBoxView;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class BeautyControlView extends FrameLayout {
    private static final String TAG = "BeautyControlView";

    /**
     * Its checked button id is the key for the first seek bar value shown when the panel expands
     * from the collapsed state.
     */
    private RadioGroup blurTypeGroup;

    private ImageView recoverFaceShapeIcon;
    private ImageView recoverFaceSkinIcon;
    private TextView recoverFaceShapeText;
    private TextView recoverFaceSkinText;
    private FrameLayout faceShapeItems;
    private FrameLayout faceSkinItems;
    private BeautyBoxGroup faceShapeGroup;
    private BeautyBoxGroup skinBeautyGroup;
    private TextView progressText;
    private TextView resetText;
    /**
     * Shared by all tabs. Each tab sets its own min, max and progress before showing it, so the
     * bar always reflects the last tab or box that loaded it.
     */
    private DiscreteSeekBar seekBar;
    private View bottomView;
    /**
     * Tab selector. A checked id of -1 means no tab, which the listener in initRadioGroup treats
     * as a collapse.
     */
    private CheckGroup radioGroup;
    private RecyclerView filterRecycler;
    private View faceBodyItems;
    private RecyclerView makeupRecycler;
    private BeautyBoxGroup bodyGroup;
    private BeautyBoxView bodySlimBox;
    private BeautyBoxView longLegBox;
    private BeautyBoxView thinWaistBox;
    private BeautyBoxView hipSlimBox;
    private BeautyBoxView shoulderBox;

    /**
     * Holds the most recent height animation so a new one can end it first. Otherwise two
     * animators would fight over bottomView's height.
     */
    private ValueAnimator bottomAnimator;
    private BeautyControlViewShowListener showListener = null;
    private OnDescriptionShowListener descriptionListener;
    private OnBottomAnimatorChangeListener bottomAnimatorListener;
    private OnFUControlListener fuControlListener;
    /**
     * Stays null until setSenseTimeManagerForFilter is called. applySenseTimeParam and
     * applyCurrentFilter use it directly, so skin or face-shape changes and applyAllParams need it
     * set first.
     */
    private SenseTimeManagerForFilter senseTimeManager = null;
    /**
     * Cleared the first time the makeup tab opens. That first visit selects and applies makeup
     * item 1 instead of the initially highlighted item 0.
     */
    private boolean firstMakeupClick = true;
    /**
     * Position in beautyDataList of the chosen filter. Position 0 is the no-style entry, and -1 is
     * set when makeup item 0 is picked so that no filter row shows a check mark.
     */
    private int filterIndex = 0;
    private FilterRecyclerAdapter filterAdapter;
    private FaceMakeupAdapter makeupAdapter;
    /**
     * Level of each makeup item as first seen, so rescaling always starts from it.
     */
    private final Map<MakeupItem, Float> makeupBaseLevels = new IdentityHashMap<>();
    private Context context;
    /**
     * Filter entries loaded in the constructor. They back the filter adapter's rows, and their
     * names form the keys for saved filter levels.
     */
    private List<BeautyBaseData> beautyDataList;
    /**
     * Returned by the isShown override. It is set true only when a tab expands the panel, and
     * false when the panel collapses.
     */
    private boolean isShowing;

    public BeautyControlView(Context context) {
        this(context, null);
    }

    public BeautyControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The filter data is loaded before inflating and calling initViews. initViews builds the
     * filter adapter, whose item count reads beautyDataList, and it checks the filter tab, which
     * reads stored filter levels.
     */
    public BeautyControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        beautyDataList = BeautyDataHelper.getFilters(context);
        LayoutInflater.from(context).inflate(R.layout.layout_beauty_control, this);
        initViews();
    }


    /**
     * Animates bottomView's layout height from one pixel value to another over 150 ms. Each frame
     * it reports to bottomAnimatorListener how open the panel is, as a fraction.
     */
    private void animateBottomHeight(int from, int to) {
        // end() jumps the running animation to its final height before the new one starts from the
        // given from value.
        if (bottomAnimator != null && bottomAnimator.isRunning()) {
            bottomAnimator.end();
        }
        bottomAnimator = ValueAnimator.ofInt(from, to).setDuration(150);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomView.getLayoutParams();
                layoutParams.height = value;
                bottomView.setLayoutParams(layoutParams);
                if (bottomAnimatorListener != null) {
                    // The raw fraction of travel is reversed when collapsing, so the reported
                    // value is 1 when fully open and 0 when closed. For example, with from 200 and
                    // to 0, a frame at 150 gives a raw value of 0.25, reported as 0.75.
                    float p = 1.0f * (value - from) / (to - from);
                    if (from > to) {
                        p = 1.0f - p;
                    }
                    bottomAnimatorListener.onBottomAnimatorChange(p);
                }
            }
        });
        bottomAnimator.start();
    }

    /**
     * Hides every tab's container plus the bar and its text, then shows only the chosen tab's
     * views. The bar reappears only where a value is loaded into it, because setProgressWithRange
     * makes it visible again.
     */
    private void showCategory(int checkId) {
        faceShapeItems.setVisibility(View.GONE);
        faceSkinItems.setVisibility(View.GONE);
        filterRecycler.setVisibility(View.GONE);
        faceBodyItems.setVisibility(View.GONE);
        makeupRecycler.setVisibility(View.GONE);


        seekBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        resetText.setVisibility(View.VISIBLE);


        if (checkId == R.id.beauty_radio_skin_beauty) {
            faceSkinItems.setVisibility(VISIBLE);
            seekBar.setVisibility(VISIBLE);
            progressText.setVisibility(VISIBLE);
            // A stored id of 0 is treated as no remembered box, so the group keeps its current
            // check. The sync below then loads the bar for whichever box is checked; it does
            // nothing if that is -1.
            if (BeautyParameterData.getInstance().beauty_radio_skin_beauty_id != 0) {
                skinBeautyGroup.check(BeautyParameterData.getInstance().beauty_radio_skin_beauty_id);
            }
            syncSeekBarForBox(skinBeautyGroup.getCheckedBeautyBoxId());
        } else if (checkId == R.id.beauty_radio_face_shape) {
            faceShapeItems.setVisibility(VISIBLE);
            // Unlike skin, face shape does not force the bar visible here. syncSeekBarForBox shows
            // it only when a box is checked.
            if (BeautyParameterData.getInstance().beauty_radio_face_shape != 0) {
                faceShapeGroup.check(BeautyParameterData.getInstance().beauty_radio_face_shape);
            }
            syncSeekBarForBox(faceShapeGroup.getCheckedBeautyBoxId());
        } else if (checkId == R.id.beauty_radio_filter) {
            // The filter tab has no reset action. applyCurrentFilterLevel shows the bar only for a
            // real filter (index above 0), so the no-filter entry leaves it hidden.
            resetText.setVisibility(View.GONE);
            filterRecycler.setVisibility(VISIBLE);
            filterAdapter.applyCurrentFilterLevel();
        } else if (checkId == R.id.beauty_radio_face_beauty) {
            makeupRecycler.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the bar's space in the layout. The bar reappears
            // only if an intensity is found for the selected makeup below.
            seekBar.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);

            if (firstMakeupClick) {
                firstMakeupClick = false;
                // The click listener is invoked directly with a null view, so item 1's makeup
                // items and intensity reach fuControlListener instead of just being highlighted.
                makeupAdapter.setItemSelected(1);
                new OnFaceMakeupClickListener().onItemClick(makeupAdapter, null, 1);
            }
            // Reads the first selected makeup entry. Its intensity is stored under the display
            // string of its name resource, and the default from MAKEUP_INTENSITIES is cached on
            // first use so later reads agree.
            FaceMakeup makeup = makeupAdapter.getSelectedItems().valueAt(0);
            if (makeup != null) {
                String key = getResources().getString(makeup.getNameId());
                Float aFloat = BeautyParameterModel.sFilterParams.get(key);
                if (aFloat == null) {
                    aFloat = FaceMakeupEnum.MAKEUP_INTENSITIES.get(makeup.getNameId());
                    BeautyParameterModel.sFilterParams.put(key, aFloat);
                }
                if (aFloat != null) {
                    setProgressFromRatio(aFloat);
                }
            }
        } else if (checkId == R.id.beauty_radio_beauty_body) {
            faceBodyItems.setVisibility(View.VISIBLE);
            // Reselects the remembered body box and reloads the bar with that box's range and
            // value.
            restoreBodyBoxes();
        }
    }

    /**
     * Every body box shares one CheckChangeListener. The five box fields are kept so the seek bar
     * listener can update each box's open state after a drag.
     */
    private void initBodyViews() {
        faceBodyItems = findViewById(R.id.fl_face_body_items);
        bodyGroup = findViewById(R.id.beauty_group_body);
        bodyGroup.setOnCheckedChangeListener(new CheckChangeListener());
        shoulderBox = bodyGroup.findViewById(R.id.beauty_box_beauty_shoulder);
        bodySlimBox = bodyGroup.findViewById(R.id.beauty_box_body_slim);
        longLegBox = bodyGroup.findViewById(R.id.beauty_box_long_leg);
        thinWaistBox = bodyGroup.findViewById(R.id.beauty_box_thin_waist);
        hipSlimBox = bodyGroup.findViewById(R.id.beauty_box_hip_slim);
    }

    /**
     * Builds the horizontal makeup list. Item 0 starts selected; the makeup tab switches to item 1
     * on its first visit.
     */
    private void initMakeupList() {
        makeupRecycler = findViewById(R.id.rv_face_makeup);
        makeupRecycler.setHasFixedSize(true);
        ((SimpleItemAnimator) makeupRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        makeupRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        makeupRecycler.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.x15), 0));

        makeupAdapter = new FaceMakeupAdapter(FaceMakeupEnum.getDefaultFaceMakeups());
        OnFaceMakeupClickListener l = new OnFaceMakeupClickListener();
        makeupAdapter.setOnItemClickListener(l);
        makeupRecycler.setAdapter(makeupAdapter);
        makeupAdapter.setItemSelected(0);
    }

    private void initViews() {
        bottomView = findViewById(R.id.cl_bottom_view);
        // Consuming every touch on the panel keeps taps inside it from reaching this view's own
        // click listener, which would hide the whole control.
        bottomView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        progressText = findViewById(R.id.tvProgress);
        resetText = findViewById(R.id.tvReset);
        initRadioGroup();
        initSkinViews();
        initFaceShapeViews();
        initFilterList();
        initMakeupList();
        initBodyViews();
        initSeekBar();

        // Checking the filter tab runs the tab listener. That expands the panel and shows the
        // filter list, so it must come after every init call has assigned the views that
        // showCategory touches.
        radioGroup.check(R.id.beauty_radio_filter);
        // A tap outside the panel hides this view and reports 0 to showListener, but only when a
        // listener has been set; without one the tap does nothing.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showListener != null) {
                    setVisibility(GONE);
                    showListener.onShowChanged(0);
                }
            }
        });
    }

    /**
     * Wires the tab listener, which expands, collapses or switches the panel, and the reset
     * button, which restores the visible group's defaults.
     */
    private void initRadioGroup() {
        radioGroup = findViewById(R.id.beauty_radio_group);
        radioGroup.setOnCheckedChangeListener(new CheckGroup.OnCheckedChangeListener() {
            // The listener's own memory of the previous tab. It decides whether a change expands
            // the panel (from -1), collapses it, or just switches tabs without animating.
            int lastCheckedId = -1;

            @Override
            public void onCheckedChanged(CheckGroup group, int checkedId) {
                // Checking -1, or checking the tab that is already open, collapses the panel if
                // one was open. lastCheckedId still takes the new id afterwards.
                if (checkedId == -1 || checkedId == lastCheckedId) {
                    if (lastCheckedId != -1) {
                        int from = (int) getResources().getDimension(R.dimen.x268);
                        int to = (int) getResources().getDimension(R.dimen.x1);
                        animateBottomHeight(from, to);
                        isShowing = false;
                    }
                } else {
                    // Only a change from no tab animates open. Moving between two tabs while open
                    // leaves the height alone and just swaps the content in showCategory.
                    if (lastCheckedId == -1) {
                        int from = (int) getResources().getDimension(R.dimen.x1);
                        int to = (int) getResources().getDimension(R.dimen.x268);
                        animateBottomHeight(from, to);
                        // On expansion, the bar is first set from the value stored under the
                        // checked blur type button. showCategory below then restores it for the tab.
                        setProgressFromRatio(BeautyParameterModel.getParamValue(blurTypeGroup.getCheckedRadioButtonId()));
                        isShowing = true;
                    }
                }
                showCategory(checkedId);
                lastCheckedId = checkedId;
            }
        });
        resetText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the singleton's remembered selections before restoring defaults, so
                // showCategory later finds no remembered box id to reselect.
                BeautyParameterData.getInstance().resetInstance();
                int checkedBeautyBoxId;
                // Any tab other than skin restores the face-shape defaults. After the restore,
                // every value in that group is pushed again, and the bar reloads for the checked
                // box.
                if (radioGroup.getCheckedCheckBoxId() == R.id.beauty_radio_skin_beauty) {
                    BeautyParameterModel.restoreSkinParams();
                    applySkinParams();
                    checkedBeautyBoxId = skinBeautyGroup.getCheckedBeautyBoxId();
                } else {
                    BeautyParameterModel.restoreFaceParams();
                    applyFaceShapeParams();
                    checkedBeautyBoxId = faceShapeGroup.getCheckedBeautyBoxId();
                }
                syncSeekBarForBox(checkedBeautyBoxId);
            }
        });
    }

    /**
     * Wires the face-shape group. Each change records the box id, reloads the bar and pushes that
     * box's current value to senseTimeManager.
     */
    private void initFaceShapeViews() {
        faceShapeItems = findViewById(R.id.fl_face_shape_items);
        recoverFaceShapeIcon = findViewById(R.id.iv_recover_face_shape);
        recoverFaceShapeIcon.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onMultiClick(View v) {
            }
        });
        recoverFaceShapeText = findViewById(R.id.tv_recover_face_shape);
        faceShapeGroup = findViewById(R.id.beauty_group_face_shape);
        faceShapeGroup.setOnCheckedChangeListener(new BeautyBoxGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(BeautyBoxGroup group, int checkedId) {
                BeautyParameterData.getInstance().beauty_radio_face_shape = checkedId;
                // The bar is hidden first and shown again by syncSeekBarForBox only when a real
                // box id is given. With -1 it stays hidden.
                seekBar.setVisibility(View.GONE);
                progressText.setVisibility(GONE);
                syncSeekBarForBox(checkedId);
                applySenseTimeParam(checkedId);
            }
        });
    }

    private void initFilterList() {
        // Read before the adapter is built, so the first bind already marks the remembered filter
        // row.
        filterIndex = BeautyParameterData.getInstance().sFilterIndex;
        filterRecycler = findViewById(R.id.filter_recycle_view);
        filterRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterRecyclerAdapter();
        filterRecycler.setAdapter(filterAdapter);
        // Runs during construction, before either listener is set. Through saveFilterLevel it only
        // writes the stored level into sParamByName under the selected filter's name.
        filterAdapter.setFilterLevel(BeautyParameterData.getInstance().mFilterLevel);
        ((SimpleItemAnimator) filterRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Wires the skin group. Selecting a box remembers it, pushes its value, then loads the bar.
     * Here the value is applied before the bar sync, the reverse of the face-shape listener.
     */
    private void initSkinViews() {
        faceSkinItems = findViewById(R.id.fl_face_skin_items);
        blurTypeGroup = findViewById(R.id.rg_blur_type);
        recoverFaceSkinIcon = findViewById(R.id.iv_recover_face_skin);
        recoverFaceSkinIcon.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onMultiClick(View v) {
            }
        });
        recoverFaceSkinText = findViewById(R.id.tv_recover_face_skin);
        skinBeautyGroup = findViewById(R.id.beauty_group_skin_beauty);
        skinBeautyGroup.setOnCheckedChangeListener(new BeautyBoxGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(BeautyBoxGroup group, int checkedId) {
                seekBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(VISIBLE);
                BeautyParameterData.getInstance().beauty_radio_skin_beauty_id = checkedId;
                applySenseTimeParam(checkedId);
                syncSeekBarForBox(checkedId);
            }
        });
    }

    /**
     * Creates the shared seek bar. Its listener writes a dragged value to whichever store belongs
     * to the checked tab and applies it to the renderer.
     */
    private void initSeekBar() {
        seekBar = findViewById(R.id.beauty_seek_bar);
        seekBar.setColors(Color.WHITE, Color.WHITE);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnSimpleProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from setProgressWithRange also reach this
                // listener. Ignoring them keeps loading a stored value from writing it straight
                // back.
                if (!fromUser) {
                    return;
                }

                setProgressText(progress);
                // Every range used here is 100 wide, so this gives 0 to 1. On the forehead range
                // of -50 to 50, progress 0 gives (0 + 50) / 100 = 0.5, matching how
                // syncSeekBarForBox maps 0.5 back to 0.
                float progressRatio = (progress - seekBar.getMin()) * 1.0f / 100;
                int checkedCheckBoxId = radioGroup.getCheckedCheckBoxId();
                if (checkedCheckBoxId == R.id.beauty_radio_skin_beauty) {
                    int checkedBeautyBoxId = skinBeautyGroup.getCheckedBeautyBoxId();
                    BeautyParameterModel.setParamValue(checkedBeautyBoxId, progressRatio);
                    applySenseTimeParam(checkedBeautyBoxId);
                } else if (checkedCheckBoxId == R.id.beauty_radio_face_shape) {
                    BeautyParameterModel.setParamValue(faceShapeGroup.getCheckedBeautyBoxId(), progressRatio);
                    applySenseTimeParam(faceShapeGroup.getCheckedBeautyBoxId());

                } else if (checkedCheckBoxId == R.id.beauty_radio_filter) {
                    filterAdapter.setFilterLevel(progressRatio);
                    BeautyParameterData.getInstance().mFilterLevel = progressRatio;
                } else if (checkedCheckBoxId == R.id.beauty_radio_face_beauty) {
                    // The makeup bar always runs from 0 to 100, so the minimum is not subtracted
                    // here.
                    float progressRatioFloat = progress * 1.0F / 100;
                    FaceMakeup makeup = makeupAdapter.getSelectedItems().valueAt(0);
                    String key = getResources().getString(makeup.getNameId());
                    BeautyParameterModel.sFilterParams.put(key, progressRatioFloat);
                    List<MakeupItem> makeupItemList = makeup.getMakeupItems();
                    if (makeupItemList != null) {
                        for (MakeupItem item : makeupItemList) {
                            Float baseLevel = makeupBaseLevels.get(item);
                            if (baseLevel == null) {
                                baseLevel = item.getLevel();
                                makeupBaseLevels.put(item, baseLevel);
                            }
                            float itemLevel = baseLevel;
                            // Each item scales linearly so that at the makeup's default intensity
                            // it sits at its base level. For example, with a default of 0.7 and a
                            // base of 0.6, dragging to 35 gives 0.6 × 0.35 / 0.7 = 0.3.
                            float value = itemLevel * progressRatioFloat / FaceMakeupEnum.MAKEUP_INTENSITIES.get(makeup.getNameId());
                            item.setLevel(value);
                        }
                    }

                    fuControlListener.setMakeupIntensity(progressRatioFloat);
                    fuControlListener.setFilterLevel(progressRatioFloat);
                } else {
                    // The remaining tab is body. The ratio here is raw progress / 100, so for the
                    // shoulder's -50 to 50 range it runs from -0.5 to 0.5.
                    int checkedBeautyBoxId = bodyGroup.getCheckedBeautyBoxId();
                    float ratio = progress / 100f;
                    // The 0.5 offset turns the shoulder's -0.5 to 0.5 ratio into 0 to 1. For
                    // example, progress 20 gives 0.7, and CheckChangeListener's -50 to 50 range
                    // maps a stored 0.7 back to -50 + 70 = 20.
                    BeautyParameterModel.setBodySlimStrength(checkedBeautyBoxId, checkedBeautyBoxId == R.id.beauty_box_beauty_shoulder ? 0.5f + ratio : ratio);
                    applyBodySlim(checkedBeautyBoxId, ratio);
                    // The dragged box is marked open when its value now differs from its default.
                    if (checkedBeautyBoxId == R.id.beauty_box_body_slim) {
                        bodySlimBox.setOpen(isBeautyBoxOpen(R.id.beauty_box_body_slim));
                    } else if (checkedBeautyBoxId == R.id.beauty_box_long_leg) {
                        longLegBox.setOpen(isBeautyBoxOpen(R.id.beauty_box_long_leg));
                    } else if (checkedBeautyBoxId == R.id.beauty_box_thin_waist) {
                        thinWaistBox.setOpen(isBeautyBoxOpen(R.id.beauty_box_thin_waist));
                    } else if (checkedBeautyBoxId == R.id.beauty_box_beauty_shoulder) {
                        shoulderBox.setOpen(isBeautyBoxOpen(R.id.beauty_box_beauty_shoulder));
                    } else if (checkedBeautyBoxId == R.id.beauty_box_hip_slim) {
                        hipSlimBox.setOpen(isBeautyBoxOpen(R.id.beauty_box_hip_slim));
                    }
                }
            }
        });
    }

    /**
     * Compares a body box's current value with its default using DecimalUtils.floatEquals, so a
     * value restored to its default counts as closed.
     */
    private boolean isBeautyBoxOpen(int id) {
        Float defaultStrength = BeautyParameterModel.sBodySlimDefaults.get(id);
        float progress = BeautyParameterModel.sBodySlimValues.get(id);
        return !DecimalUtils.floatEquals(progress, defaultStrength);
    }

    /**
     * Sends one box's stored value to senseTimeManager under its matching beautify key. The blur
     * type buttons and any unlisted id send nothing.
     */
    private void applySenseTimeParam(int beautyBoxId) {
        // -1 is what a group returns when no box is checked.
        if (beautyBoxId == -1) {
            return;
        }
        if (beautyBoxId == R.id.beauty_box_skin_sharpen) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_SHARPEN_STRENGTH, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_blur_level) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_SMOOTH_STRENGTH, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.rb_blur_clear || beautyBoxId == R.id.rb_blur_fine || beautyBoxId == R.id.rb_blur_hazy) {
            // blur type buttons have no parameter to apply
        } else if (beautyBoxId == R.id.beauty_box_color_level) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_WHITEN_STRENGTH, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_red_level) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_REDDEN_STRENGTH, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_eye_bright) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_BRIGHT_EYE_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_tooth_whiten) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_WHITE_TEETH_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_eye_enlarge) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_ENLARGE_EYE_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_cheek_thinning) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_SHRINK_FACE_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_cheek_narrow) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_NARROW_FACE_STRENGTH, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_cheek_v) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_THIN_FACE_SHAPE_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_cheek_small) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_SHRINK_JAW_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_intensity_chin) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_CHIN_LENGTH_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_intensity_forehead) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_HAIRLINE_HEIGHT_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_intensity_nose) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_NARROW_NOSE_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_intensity_mouth) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_MOUTH_SIZE_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_contrast) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_CONSTRACT_STRENGTH, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_saturation) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_SATURATION_STRENGTH, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_apple_muscle) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_APPLE_MUSLE_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_proboscis) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_NOSE_LENGTH_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_rhinoplasty) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_PROFILE_RHINOPLASTY_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_shrinking) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_PHILTRUM_LENGTH_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_adjust_eye_distance) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_EYE_DISTANCE_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_eye_angle) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_EYE_ANGLE_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_open_eyes) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_OPEN_CANTHUS_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_dark_circles) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_REMOVE_DARK_CIRCLES_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_decree_pattern) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_3D_REMOVE_NASOLABIAL_FOLDS_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        } else if (beautyBoxId == R.id.beauty_box_cheekbones) {
            senseTimeManager.applyBeautyKey(BluedBeautifyKey.KEY.ST_BEAUTIFY_SHRINK_CHEEKBONE_RATIO, BeautyParameterModel.getParamValue(beautyBoxId));
        }
    }

    /**
     * Loads a 0 to 1 ratio into the bar on its default 0 to 100 range.
     */
    private void setProgressFromRatio(float ratio) {
        setProgressWithRange(ratio, 0, 100);
    }

    /**
     * Sets the bar's range and progress and makes both the bar and its text visible. Callers that
     * want the bar hidden must hide it again afterwards.
     */
    private void setProgressWithRange(float ratio, int min, int max) {
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setMin(min);
        seekBar.setMax(max);
        // The int cast truncates toward zero. A ratio of 0.355 gives 35 on 0 to 100, and 0.255 on
        // -50 to 50 gives -24.5, truncated to -24.
        seekBar.setProgress((int) (min + ratio * (max - min)));
        progressText.setVisibility(View.VISIBLE);
        // The text uses the bar's own progress as a raw number, so the centered ranges show values
        // such as -50% to 50%.
        setProgressText(seekBar.getProgress());
    }

    /**
     * Loads a skin or face-shape box's stored ratio into the bar. The forehead box gets a centered
     * range, so a ratio of 0.5 lands at 0. Nothing happens for -1.
     */
    private void syncSeekBarForBox(int boxId) {
        if (boxId == -1) {
            return;
        }
        float ratio = BeautyParameterModel.getParamValue(boxId);
        int min = 0;
        int max = 100;
        if (boxId == R.id.beauty_box_intensity_forehead) {
            min = -50;
            max = 50;
        }
        setProgressWithRange(ratio, min, max);
    }

    /**
     * Sends a body value to fuControlListener and records it in the singleton. Without a listener
     * it returns before storing anything.
     */
    private void applyBodySlim(int checkedBeautyBoxId, float value) {
        if (fuControlListener == null) {
            return;
        }
        if (checkedBeautyBoxId == R.id.beauty_box_body_slim) {
            fuControlListener.setBodySlimIntensity(value);
            BeautyParameterData.getInstance().mBodySlimStrength = value;
        } else if (checkedBeautyBoxId == R.id.beauty_box_long_leg) {
            fuControlListener.setLegSlimIntensity(value);
            BeautyParameterData.getInstance().mLegSlimStrength = value;
        } else if (checkedBeautyBoxId == R.id.beauty_box_thin_waist) {
            fuControlListener.setWaistSlimIntensity(value);
            BeautyParameterData.getInstance().mWaistSlimStrength = value;
        } else if (checkedBeautyBoxId == R.id.beauty_box_beauty_shoulder) {
            // The renderer receives the shoulder value offset by 0.5, while the singleton keeps
            // the unshifted value.
            fuControlListener.setShoulderSlimIntensity(0.5f + value);
            BeautyParameterData.getInstance().mShoulderSlimStrength = value;
        } else if (checkedBeautyBoxId == R.id.beauty_box_hip_slim) {
            fuControlListener.setHipSlimIntensity(value);
            BeautyParameterData.getInstance().mHipSlimStrength = value;
        }
    }

    /**
     * Restores the remembered body box (0 means none) and loads the bar for whichever box ends up
     * checked.
     */
    private void restoreBodyBoxes() {
        if (BeautyParameterData.getInstance().beauty_radio_beauty_body != 0) {
            bodyGroup.check(BeautyParameterData.getInstance().beauty_radio_beauty_body);
        }
        int checkedBodyId = bodyGroup.getCheckedBeautyBoxId();
        if (checkedBodyId != -1) {
            // The listener is called directly so the bar loads whether or not check() reported a
            // change.
            new CheckChangeListener().onCheckedChanged(bodyGroup, checkedBodyId);
        }
    }


    /**
     * Pushes all nineteen face-shape values. Used after a reset and by applyAllParams to reapply
     * stored state.
     */
    private void applyFaceShapeParams() {
        applySenseTimeParam(R.id.beauty_box_cheek_thinning);
        applySenseTimeParam(R.id.beauty_box_cheek_v);
        applySenseTimeParam(R.id.beauty_box_cheek_narrow);
        applySenseTimeParam(R.id.beauty_box_cheek_small);
        applySenseTimeParam(R.id.beauty_box_eye_enlarge);
        applySenseTimeParam(R.id.beauty_box_intensity_chin);
        applySenseTimeParam(R.id.beauty_box_intensity_forehead);
        applySenseTimeParam(R.id.beauty_box_intensity_nose);
        applySenseTimeParam(R.id.beauty_box_intensity_mouth);
        applySenseTimeParam(R.id.beauty_box_apple_muscle);
        applySenseTimeParam(R.id.beauty_box_proboscis);
        applySenseTimeParam(R.id.beauty_box_rhinoplasty);
        applySenseTimeParam(R.id.beauty_box_shrinking);
        applySenseTimeParam(R.id.beauty_box_adjust_eye_distance);
        applySenseTimeParam(R.id.beauty_box_eye_angle);
        applySenseTimeParam(R.id.beauty_box_open_eyes);
        applySenseTimeParam(R.id.beauty_box_dark_circles);
        applySenseTimeParam(R.id.beauty_box_decree_pattern);
        applySenseTimeParam(R.id.beauty_box_cheekbones);
    }

    /**
     * Reapplies the stored filter item's style and saved level to senseTimeManager. It does
     * nothing while sFilterItem is null.
     */
    private void applyCurrentFilter() {
        if (BeautyParameterModel.sFilterItem != null) {
            filterAdapter.selectFilterItem(BeautyParameterModel.sFilterItem);
            float levelRatio = getFilterLevel(BeautyParameterModel.sFilterItem.name);
            senseTimeManager.setStyle(BeautyParameterModel.sFilterItem.model);
            senseTimeManager.setTargetIntensity(levelRatio);
        }
    }

    /**
     * Pushes the eight skin values, in the same way applyFaceShapeParams does for face shape.
     */
    private void applySkinParams() {
        applySenseTimeParam(R.id.beauty_box_skin_sharpen);
        applySenseTimeParam(R.id.beauty_box_color_level);
        applySenseTimeParam(R.id.beauty_box_blur_level);
        applySenseTimeParam(R.id.beauty_box_red_level);
        applySenseTimeParam(R.id.beauty_box_eye_bright);
        applySenseTimeParam(R.id.beauty_box_contrast);
        applySenseTimeParam(R.id.beauty_box_tooth_whiten);
        applySenseTimeParam(R.id.beauty_box_saturation);
    }


    private void setDescriptionShowStr(int resId) {
        if (descriptionListener != null) {
            descriptionListener.onDescriptionShow(resId);
        }
    }

    private void setRecoverFaceShapeEnable(boolean enable) {
        if (enable) {
            recoverFaceShapeIcon.setAlpha(1.0f);
            recoverFaceShapeText.setAlpha(1.0f);
        } else {
            recoverFaceShapeIcon.setAlpha(0.6f);
            recoverFaceShapeText.setAlpha(0.6f);
        }
        recoverFaceShapeIcon.setEnabled(enable);
        recoverFaceShapeText.setEnabled(enable);
    }

    private void setRecoverFaceSkinEnable(boolean enable) {
        if (enable) {
            recoverFaceSkinIcon.setAlpha(1.0f);
            recoverFaceSkinText.setAlpha(1.0f);
        } else {
            recoverFaceSkinIcon.setAlpha(0.6f);
            recoverFaceSkinText.setAlpha(0.6f);
        }
        recoverFaceSkinIcon.setEnabled(enable);
        recoverFaceSkinText.setEnabled(enable);
    }

    /**
     * Adapter for the filter list. Rows come from beautyDataList, the check mark follows
     * filterIndex, and a tap changes the style and updates the bar.
     */
    class FilterRecyclerAdapter extends RecyclerView.Adapter<FilterRecyclerAdapter.HomeRecyclerHolder> {
        @Override
        public void onBindViewHolder(HomeRecyclerHolder holder, int position) {
            final List<BeautyBaseData> data = beautyDataList;
            holder.previewImage.setImageResource(R.drawable.fennen1);
            holder.descText.setText(data.get(position).getName());
            // Recycled rows keep their old layout params, so every branch sets both margins. The
            // first row gets only a left margin, the last gets both, and middle rows get only a
            // left margin.
            if (position == 0) {
                RecyclerView.LayoutParams paramsLast = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                paramsLast.leftMargin = DensityUtil.dip2px(20);
                paramsLast.rightMargin = 0;
            } else if (position == data.size() - 1) {
                RecyclerView.LayoutParams paramsLast = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                paramsLast.rightMargin = DensityUtil.dip2px(20);
                paramsLast.leftMargin = DensityUtil.dip2px(20);
            } else {
                RecyclerView.LayoutParams paramsLast = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                paramsLast.rightMargin = 0;
                paramsLast.leftMargin = DensityUtil.dip2px(20);
            }
            if (filterIndex == position) {
                holder.selectIcon.setVisibility(VISIBLE);
            } else {
                holder.selectIcon.setVisibility(GONE);
            }
            holder.itemView.setOnClickListener(new OnMultiClickListener() {
                @Override
                protected void onMultiClick(View v) {
                    // Index 0 is the no-style entry. It hides the bar and clears the style; any
                    // other index loads and sends that filter's saved level before its style path
                    // is set.
                    filterIndex = position;
                    seekBar.setVisibility(filterIndex == 0 ? View.INVISIBLE : View.VISIBLE);
                    progressText.setVisibility(filterIndex == 0 ? View.INVISIBLE : View.VISIBLE);
                    if (filterIndex != 0) {
                        applyCurrentFilterLevel();
                    }
                    // Rebinds all rows so the check mark moves to the new position.
                    notifyDataSetChanged();
                    // The style change and the remembered index, name and path in the singleton
                    // are skipped entirely when no manager is set.
                    if (senseTimeManager != null) {
                        if (filterIndex == 0) {
                            senseTimeManager.setStyle(null);
                        } else {
                            senseTimeManager.setStyle(data.get(position).getPath());
                        }
                        BeautyParameterData.getInstance().sFilterIndex = filterIndex;
                        BeautyParameterData.getInstance().sFilterName = data.get(position).getName();
                        BeautyParameterData.getInstance().sFilterPath = data.get(position).getPath();
                    }
                }
            });
        }

        /**
         * Finds a filter entry by name equality and returns -1 when no name matches.
         */
        public int indexOfBeautyData(BeautyBaseData item) {
            for (int i = 0; i < beautyDataList.size(); i++) {
                if (item.getName().equals(beautyDataList.get(i).getName())) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public HomeRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HomeRecyclerHolder(LayoutInflater.from(context).inflate(R.layout.layout_beauty_box, parent, false));
        }

        public void selectFilterItem(FilterItem item) {
            filterIndex = beautyDataList.indexOf(item);
        }

        /**
         * Saves the level under the selected filter's name and mirrors it into the singleton.
         * Through saveFilterLevel it also pushes the level to whichever listeners are set.
         */
        public void setFilterLevel(float progress) {
            if (filterIndex >= 0 && beautyDataList.size() > progress) {
                saveFilterLevel(beautyDataList.get(filterIndex).getName(), progress);
                BeautyParameterData.getInstance().mFilterLevel = progress;
            }
        }

        public void applyCurrentFilterLevel() {
            // Index 0, which has no style, is skipped, so the bar is not reloaded when no filter
            // is chosen.
            if (filterIndex > 0 && beautyDataList.size() > filterIndex) {
                float levelRatio = getFilterLevel(beautyDataList.get(filterIndex).getName());
                setProgressFromRatio(levelRatio);
            }
        }

        @Override
        public int getItemCount() {
            return beautyDataList.size();
        }

        class HomeRecyclerHolder extends RecyclerView.ViewHolder {
            ImageView previewImage;
            TextView descText;
            View selectIcon;

            public HomeRecyclerHolder(View itemView) {
                super(itemView);
                // Starts every row with a right margin; onBindViewHolder then sets the real
                // margins by position.
                RecyclerView.LayoutParams paramsLast = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                paramsLast.rightMargin = DensityUtil.dip2px(20);
                previewImage = itemView.findViewById(R.id.imgPreview);
                descText = itemView.findViewById(R.id.tvDesc);
                selectIcon = itemView.findViewById(R.id.imgSelect);
            }
        }
    }

    /**
     * Adapter for the makeup list, built on BaseRecyclerAdapter. It binds each item's name and
     * icon and restyles a row when its selection changes.
     */
    private class FaceMakeupAdapter extends BaseRecyclerAdapter<FaceMakeup> {
        FaceMakeupAdapter(@NonNull List<FaceMakeup> data) {
            super(data, R.layout.layout_rv_makeup);
        }

        @Override
        protected void onBindItem(BaseViewHolder helper, FaceMakeup model, int position) {
            helper
                    .setText(R.id.tv_makeup, getResources().getString(model.getNameId()))
                    .setImageResource(R.id.iv_makeup, model.getIconId());
        }

        @Override
        protected void onItemSelectChanged(BaseViewHolder helper, FaceMakeup item, boolean selected) {
            TextView tvMakeup = (TextView) helper.getView(R.id.tv_makeup);
            tvMakeup.setTextColor(selected ? getResources().getColor(R.color.main_color) : getResources().getColor(R.color.colorWhite));
            helper.setBackgroundResource(R.id.iv_makeup, selected ? R.drawable.control_filter_select : 0);
        }
    }

    /**
     * Applies a chosen makeup. It needs fuControlListener set, since both branches call it
     * directly.
     */
    private class OnFaceMakeupClickListener implements BaseRecyclerAdapter.OnItemClickListener<FaceMakeup> {

        @Override
        public void onItemClick(BaseRecyclerAdapter<FaceMakeup> adapter, View view, int position) {
            FaceMakeup item = adapter.getItem(position);
            // Item 0 hides the bar and clears the filter check mark. It sets filterIndex to -1 and
            // rebinds the previously checked row, then sends item 0's makeup items.
            if (position == 0) {
                seekBar.setVisibility(View.INVISIBLE);
                progressText.setVisibility(View.INVISIBLE);
                int lastSelected = filterIndex;
                filterIndex = -1;
                filterAdapter.notifyItemChanged(lastSelected);
                fuControlListener.selectMakeupItems(item.getMakeupItems());

            } else {
                seekBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                String key = getResources().getString(item.getNameId());
                // The intensity is stored under the item's localized display name. The default
                // from MAKEUP_INTENSITIES is saved on first use so later visits see the same
                // value.
                Float aFloat = BeautyParameterModel.sFilterParams.get(key);
                if (aFloat == null) {
                    aFloat = FaceMakeupEnum.MAKEUP_INTENSITIES.get(item.getNameId());
                    BeautyParameterModel.sFilterParams.put(key, aFloat);
                }
                setProgressFromRatio(aFloat);
                fuControlListener.selectMakeupItems(item.getMakeupItems());
                fuControlListener.setMakeupIntensity(aFloat);
                Pair<BeautyBaseData, Float> pairData = FaceMakeupEnum.MAKEUP_EFFECTS.get(item.getNameId());
            }
        }
    }

    /**
     * Shared listener for body boxes, also called directly by restoreBodyBoxes. It remembers the
     * box and loads its stored value into the bar.
     */
    private class CheckChangeListener implements BeautyBoxGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(BeautyBoxGroup group, int checkedId) {
            seekBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            BeautyParameterData.getInstance().beauty_radio_beauty_body = checkedId;
            Float value = BeautyParameterModel.sBodySlimValues.get(checkedId);
            // The shoulder uses a centered -50 to 50 range: a stored 0.5 shows as 0, and 0.7 shows
            // as 20.
            if (checkedId == R.id.beauty_box_beauty_shoulder) {
                setProgressWithRange(value, -50, 50);
            } else {
                setProgressWithRange(value, 0, 100);
            }
        }
    }


    /**
     * Returns a filter's saved level, stored under its name with the FilterLevel_ prefix. A first
     * read stores the default 0.7. Every read also writes the level back through saveFilterLevel,
     * which pushes it to whichever listeners are set.
     */
    public float getFilterLevel(String key) {
        String levelKey = "FilterLevel_" + key;
        Float aFloat = BeautyParameterModel.sParamByName.get(levelKey);
        if (aFloat == null) {
            aFloat = 0.7f;
            BeautyParameterModel.sParamByName.put(levelKey, aFloat);
        }
        saveFilterLevel(key, aFloat);
        return aFloat;
    }

    /**
     * Checking -1 runs the tab listener, which collapses the panel if a tab was open.
     */
    public void clearRadioSelection() {
        radioGroup.check(-1);
    }

    /**
     * Reapplies all stored skin, face-shape and filter values, then collapses the panel. Needs
     * senseTimeManager set, because the skin and face-shape pushes use it directly.
     */
    public void applyAllParams() {
        applySkinParams();
        applyFaceShapeParams();
        applyCurrentFilter();
        clearRadioSelection();
    }

    /**
     * Stores a level under the same prefixed key that getFilterLevel reads, then sends it to
     * fuControlListener and senseTimeManager when each is set.
     */
    public void saveFilterLevel(String key, float progressRatio) {
        key = "FilterLevel_" + key;
        BeautyParameterModel.sParamByName.put(key, progressRatio);
        if (fuControlListener != null) {
            fuControlListener.setFilterLevel(progressRatio);
        }
        if (senseTimeManager != null) {
            senseTimeManager.setTargetIntensity(progressRatio);
        }
    }

    @Override
    public boolean isShown() {
        return isShowing;
    }

    /**
     * Colors the view with id content inside the inflated layout.
     */
    public void setContentBackground(int color) {
        findViewById(R.id.content).setBackgroundColor(color);
    }

    /**
     * Receives the panel's openness as a fraction from 0, collapsed, to 1, fully open, on every
     * frame of the height animation.
     */
    public interface OnBottomAnimatorChangeListener {
        /**
         * 0%->100%
         */
        void onBottomAnimatorChange(float percent);
    }

    public void setListener(BeautyControlViewShowListener listener) {
        showListener = listener;
    }

    public void setOnBottomAnimatorChangeListener(OnBottomAnimatorChangeListener bottomAnimatorChangeListener) {
        bottomAnimatorListener = bottomAnimatorChangeListener;
    }

    public void setOnDescriptionShowListener(OnDescriptionShowListener descriptionShowListener) {
        this.descriptionListener = descriptionShowListener;
    }

    /**
     * Receives makeup and body updates and filter levels. Makeup clicks and makeup drags call it
     * without a null check.
     */
    public void setOnFUControlListener(OnFUControlListener control) {
        this.fuControlListener = control;
    }

    /**
     * Shows the raw progress with a percent sign, so centered ranges can display negative values.
     */
    public void setProgressText(int progress) {
        progressText.setText(progress + "%");
    }

    /**
     * Receives skin, face-shape and filter updates. Set it before any user interaction or
     * applyAllParams call.
     */
    public void setSenseTimeManagerForFilter(SenseTimeManagerForFilter senseTimeManagerForFilter) {
        senseTimeManager = senseTimeManagerForFilter;
    }

    /**
     * Receives a string resource id to display as a description.
     */
    public interface OnDescriptionShowListener {
        void onDescriptionShow(int resId);
    }

    private void initHooks() {
    }

    private void releaseHooks() {
    }
}
