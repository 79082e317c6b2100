/*
 * Builds the home "plaza" list: a flat SparseArray of mixed entries (section markers from
 * TypeAttr, room, label and audio-room records) keyed from 0 upward, which the base room adapter
 * renders as a grid. refreshData clears the array and refills it in order: recommended rooms, then
 * a banner marker, then hot rooms. onGetItemType maps each entry to a view type,
 * onExtendCreateView builds the matching holder, and onExtendBindView fills it. Clicks on room
 * cells set the shared SensorsConfig entry point, log a tracking event and open the room through
 * ShowUtils; label and category cells open list activities instead.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.HomeCategorActivity;
import com.welnotix.android.activity.StarListActivity;
import com.welnotix.android.activity.mobile.room.PKRoomDialogManager;
import com.welnotix.android.adapter.multiple_view.RoomViewAction;
import com.welnotix.android.cloudapi.config.EnterFromValue;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.result.AudioRoomListResult;
import com.welnotix.android.cloudapi.result.CategorieResult;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.GuessFavoriteStarListResult;
import com.welnotix.android.cloudapi.result.RoomLableListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.banner.SimpleImageBanner;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every add method stores under itemPosition++ so keys stay contiguous from 0, which lets
 * items.size() serve as the item count and lets items.get(k) walk every entry in order.
 */
public class RoomPlazaAdapter extends BaseRoomAdapter {
    //item预留位置
    private int itemPosition;
    /**
     * Added to a room's data position when building its click tracking code; addFirstRoom sets it
     * to 1 when there is no first room and to 0 otherwise.
     */
    private int positionOffset = 0;
    /**
     * Section markers stored directly in items; each carries the header text, a room-list type and
     * an optional activity class. onGetItemType renders Banner, More and Category as their own
     * views and every other marker as a title row showing its title.
     */
    enum TypeAttr {

        Type_Top("为您推荐", RoomListType.RECOMMEND, StarListActivity.class),
        Type_Banner("消息活动", RoomListType.HOME_BANNER, null),
        Type_Category("品类", RoomListType.HOME_BANNER, null),
        Type_Pick("优质品类", RoomListType.HOME_BOTTOM_LABLE, null),
        Type_Lable("标签", RoomListType.HOME_BOTTOM_LABLE, null),
        Type_More("正在热播", RoomListType.ALL, StarListActivity.class),
        Type_GuessFavorite("猜您喜欢", RoomListType.GUESS_FAVORITE_STAR, null),
        Type_AudioRoom("语音聊天室", RoomListType.AUDIO_ROOM, null),;
        private String title;
        private RoomListType extra;
        private Class activity;

        private TypeAttr(String title, RoomListType extra, Class activity) {
            this.title = title;
            this.extra = extra;
            this.activity = activity;
        }
    }
    private Context context;
    /**
     * Holds markers and data records side by side; the concrete class of each value decides its
     * view type in onGetItemType and its binding in onExtendBindView.
     */
    private SparseArray<Object> items = new SparseArray<Object>();
    /**
     * View type ids for the non-room rows; isFullItem treats each of them as spanning the full row
     * width.
     */
    private final int viewTypeTitle = 11;
    private final int viewTypeBanner = 12;
    private final int viewTypeLable = 14;
    private final int viewTypeMore = 15;
    private final int viewTypeAudioRoom = 16;
    private final int viewTypeCategory = 17;
    /**
     * Set by refreshData and read later by holder creation and binding (banner data, category
     * list), so refreshData must run before any of these rows is shown.
     */
    private PlazaData plazaData;
    private AudioRoomListResult audioRoomResult;
    private GuessFavoriteStarListResult guessFavoriteResult;

    public RoomPlazaAdapter(Context context) {
        this.context = context;
        // Turns on the base adapter's corner display for room cells.
        this.setShowCorner(true);
    }

    private void addMoreItem() {
        items.put(itemPosition++, TypeAttr.Type_More);
    }

    /**
     * Needs at least two labels; one or none adds nothing. A Type_Pick marker (rendered as a title
     * row) comes first, then each label tagged with its index and, on the final one, an isLast
     * flag.
     */
    private void addLableItems(List<RoomLableListResult.Data> list) {
        if (null == list || list.size() <= 1)
            return;
        items.put(itemPosition++, TypeAttr.Type_Pick);
        for (int k = 0; k < list.size(); k++) {
            RoomLableListResult.Data data = list.get(k);
            data.setIndex(k);
            if (k == list.size() - 1) {
                data.setIsLast(true);
            }
            items.put(itemPosition++, data);
        }
    }

    /**
     * Returns true as soon as any entry has a non-zero room type; the list must not be null.
     */
    private boolean containsHuDongRoom(List<RoomListResult.Data> datas) {
        for (RoomListResult.Data data : datas) {
            if (data.getmHuDongRoomType() != 0) {
                return true;
            }
        }
        return false;
    }

    private void bindTitle(RecTitleViewHolder holder, TypeAttr title) {
        holder.titleView.setText(title.title);
    }

    /**
     * Returns the first audio room whose room type is 0, or null when the result, its list or a
     * matching room is absent.
     */
    private AudioRoomListResult.AudioRoom findDefaultAudioRoom() {
        if (this.audioRoomResult != null && this.audioRoomResult.getmAudioRoomList() != null && this.audioRoomResult.getmAudioRoomList().size() > 0)
            for (int n = 0; n < this.audioRoomResult.getmAudioRoomList().size(); n++) {
                AudioRoomListResult.AudioRoom audioRoom = this.audioRoomResult.getmAudioRoomList().get(n);
                if (audioRoom.getRoomType() == 0) {
                    return audioRoom;
                }
            }
        return null;
    }

    /**
     * Requires plazaData and its recommend list to be non-null. Nothing is inserted when there is
     * no default audio room or when the list already holds an entry with a non-zero room type, so
     * repeated calls add the audio room at most once.
     */
    private void insertAudioRoomIntoRecommend() {
        AudioRoomListResult.AudioRoom audioRoom = findDefaultAudioRoom();
        if (audioRoom != null) {
            List<RoomListResult.Data> datas = plazaData.getRecommandRoomList();
            if (containsHuDongRoom(datas)) {
                return;
            }
            // Converts the audio room into a room record, reusing the star id as room id, id and
            // star id, and marks it as type 1.
            RoomListResult.Data data = new RoomListResult.Data();
            data.setRoomId(audioRoom.getStar_id());
            data.setId(audioRoom.getStar_id());
            data.setStarId(audioRoom.getStar_id());
            data.setCoverUrl(audioRoom.getPic_url());
            data.setIsLive(true);
            data.setNickName(audioRoom.getLive_title());
            data.setVisitorCount(audioRoom.getAudince_count());
            data.setmHuDongRoomType(1);
            // Lists of five or more get the audio room at index 4; a list that then exceeds nine
            // has its final element removed. Example: 9 entries become 10 after the insert, then 9
            // again. Shorter lists get it appended.
            if (datas.size() >= 5) {
                datas.add(4, data);
                if (datas.size() > 9)
                    datas.remove(datas.get(datas.size() - 1));
            } else {
                datas.add(data);
            }

            plazaData.setRecommandRoomList(datas);
        }
    }

    /**
     * Scans keys 0..size-1, which matches every entry only because keys are contiguous, and keeps
     * the room records in list order.
     */
    private List<RoomListResult.Data> collectRoomData() {
        List<RoomListResult.Data> roomDataList = new ArrayList<>();
        for (int k = 0; k < items.size(); k++) {
            Object item = items.get(k);
            if (item instanceof RoomListResult.Data) {
                roomDataList.add((RoomListResult.Data) item);
            }
        }
        return roomDataList;
    }

    /**
     * Forwards the clicked room's live flag and id together with all room records to
     * LiveUtils.updateHotRoomList; a null room is ignored.
     */
    private void updateRoomLiveState(RoomListResult.Data data, List<RoomListResult.Data> roomDataList) {
        if (data == null)
            return;
        LiveUtils.updateHotRoomList(data.getIsLive(), data.getId(), roomDataList);
    }

    /**
     * Positions 1 to 4 map to the TOP8 channel value plus "07" to "10", position 5 sets an empty
     * string, positions 6 to 9 map to "11" to "14", and anything outside 1..9 uses the AFTER8
     * channel value.
     */
    private void setSensorPointForPosition(int position) {
        if (position >= 1 && position <= 9) {
            if (position == 1) {
                SensorsConfig.enterSensorPoint = SensorsConfig.VideoChannelType.RECOMM_BROCASTER_TOP8.getValue() + "07";
            } else if (position == 2) {
                SensorsConfig.enterSensorPoint = SensorsConfig.VideoChannelType.RECOMM_BROCASTER_TOP8.getValue() + "08";
            } else if (position == 3) {
                SensorsConfig.enterSensorPoint = SensorsConfig.VideoChannelType.RECOMM_BROCASTER_TOP8.getValue() + "09";
            } else if (position == 4) {
                SensorsConfig.enterSensorPoint = SensorsConfig.VideoChannelType.RECOMM_BROCASTER_TOP8.getValue() + "10";
            } else if (position == 5) {
                SensorsConfig.enterSensorPoint = "";
            } else if (position == 6) {
                SensorsConfig.enterSensorPoint = SensorsConfig.VideoChannelType.RECOMM_BROCASTER_TOP8.getValue() + "11";
            } else if (position == 7) {
                SensorsConfig.enterSensorPoint = SensorsConfig.VideoChannelType.RECOMM_BROCASTER_TOP8.getValue() + "12";
            } else if (position == 8) {
                SensorsConfig.enterSensorPoint = SensorsConfig.VideoChannelType.RECOMM_BROCASTER_TOP8.getValue() + "13";
            } else if (position == 9) {
                SensorsConfig.enterSensorPoint = SensorsConfig.VideoChannelType.RECOMM_BROCASTER_TOP8.getValue() + "14";
            }
        } else {
            SensorsConfig.enterSensorPoint = SensorsConfig.VideoChannelType.RECOMM_BROCASTER_AFTER8.getValue();
        }
    }

    /**
     * Adds a Type_AudioRoom title marker followed by every audio room, each tagged with its index
     * and the final one flagged last, so the bind step can draw the separator lines; nothing is
     * added for a null or empty list.
     */
    protected void addAudioRooms() {
        if (this.audioRoomResult != null && this.audioRoomResult.getmAudioRoomList() != null && this.audioRoomResult.getmAudioRoomList().size() > 0) {
            items.put(itemPosition++, TypeAttr.Type_AudioRoom);
            for (int k = 0; k < this.audioRoomResult.getmAudioRoomList().size(); k++) {
                AudioRoomListResult.AudioRoom audioRoom = this.audioRoomResult.getmAudioRoomList().get(k);
                audioRoom.setIndex(k);
                if (k == this.audioRoomResult.getmAudioRoomList().size() - 1) {
                    audioRoom.setLast(true);
                }
                items.put(itemPosition++, audioRoom);
            }
        }
    }

    /**
     * The banner marker is added only when the banner list is non-empty, so BannerViewHolder can
     * read that list without a size check of zero.
     */
    protected void addBanner() {
        DataListResult dataListResult = plazaData.getBannerResult();
        if (dataListResult != null && !CheckUtils.isEmpty(dataListResult.getDataList())) {
            items.put(itemPosition++, TypeAttr.Type_Banner);
        }
    }

    /**
     * Equals the number of stored entries, since keys run from 0 without gaps.
     */
    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    /**
     * Adds pairs only: an odd count drops its last room, so 5 rooms add 4 and 4 add 4. One room or
     * none adds nothing. Each added room gets its list index.
     */
    protected void addPairedRooms(List<RoomListResult.Data> list) {
        if (null != list && list.size() > 1) {
            int size = list.size() % 2 == 0 ? list.size() : list.size() - 1;
            for (int k = 0; k < size; k++) {
                RoomListResult.Data data = list.get(k);
                data.setIndex(k);
                items.put(itemPosition++, list.get(k));
            }
        }
    }

    /**
     * Needs at least two rooms; the rooms go in through addPairedRooms with no title marker of
     * their own.
     */
    protected void addGuessFavoriteRooms() {
        if (null == this.guessFavoriteResult || null == this.guessFavoriteResult.getRoomList() || this.guessFavoriteResult.getRoomList().size() <= 1)
            return;
        addPairedRooms(this.guessFavoriteResult.getRoomList());
    }

    /**
     * Room types the base class reports as full-width, plus every custom row type here, span the
     * whole row; any other type returns false.
     */
    @Override
    protected boolean isFullItem(int type) {
        if (isFullRoomType(type))
            return true;
        if (type == viewTypeTitle)
            return true;
        else if (type == viewTypeBanner)
            return true;
        else if (type == viewTypeLable)
            return true;
        else if (type == viewTypeMore)
            return true;
        else if (type == viewTypeAudioRoom)
            return true;
        else if (type == viewTypeCategory)
            return true;
        return false;
    }

    /**
     * 热播房间列表
     */
    protected void addHotRooms(List<RoomListResult.Data> list) {
        // Lists with fewer than two rooms are skipped entirely. Each room gets its list index and
        // the AFTER8 sensor point before the offline check, so a skipped room still consumes an
        // index and the stored indices can have gaps.
        if (null == list || list.size() <= 1)
            return;
        for (int k = 0; k < list.size(); k++) {
            RoomListResult.Data data = list.get(k);
            data.setIndex(k);
            data.setSensorPoint(SensorsConfig.VideoChannelType.RECOMM_BROCASTER_AFTER8.getValue());
            if (!LiveCommonData.isOfflineShowing(data))
                items.put(itemPosition++, data);
        }
    }

    /**
     * An empty or null list stores nothing and sets positionOffset to 1. Otherwise the first room
     * is marked type 3, which selects the 4:3 layout in onGetItemType and the dedicated tracking
     * code on click.
     */
    protected void addFirstRoom(List<RoomListResult.Data> list) {
        if (list == null || list.size() <= 0) {
            positionOffset = 1;
            return;
        }
        positionOffset = 0;
        RoomListResult.Data data = list.get(0);
        data.setmHuDongRoomType(3);
        items.put(itemPosition++, data);
    }

    /**
     * Marks every recommended room as top-8 and gives it a sensor point of the TOP8 channel value
     * plus a two-digit counter that starts at 7: index 0 gets "07", index 3 gets "10", index 7
     * gets "14". Rooms that are offline-showing are not stored but still advance the counter. The
     * banner marker is appended last.
     */
    protected void addRecommendRooms(PlazaData data) {
        List<RoomListResult.Data> list = data.getRecommandRoomList();
        if (null != list && list.size() > 0) {
            for (int k = 0, s = 7; k < list.size(); k++, s++) {
                RoomListResult.Data data1 = list.get(k);
                data1.setTop8(true);
                data1.setSensorPoint(SensorsConfig.VideoChannelType.RECOMM_BROCASTER_TOP8.getValue() + (s < 10 ? "0" + s : String.valueOf(s)));
                if (!LiveCommonData.isOfflineShowing(data1))
                    items.put(itemPosition++, data1);
            }
        }
        addBanner();
    }

    /**
     * The top view shows only on the label with index 0. A click logs "A012t02l" plus the index
     * formatted with pattern "000", then opens StarListActivity in HOME_LABLE mode with the
     * label's name and id; the activity start is skipped when context is null.
     */
    protected void bindLableView(final LableViewHolder holder, final RoomLableListResult.Data data, int position) {
        if (data.getIndex() == 0) {
            holder.topView.setVisibility(View.VISIBLE);
        } else {
            holder.topView.setVisibility(View.GONE);
        }
        ImageUtils.loadUrlAnimated(holder.imageView, data.getIconUrl(),
                DisplayUtils.dpToPx(49), DisplayUtils.dpToPx(44), R.drawable.img_room_def);
        holder.nameView.setText(data.getName() + "");
        holder.countView.setText(data.getCount() + " 位直播中");
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                String as = StringUtils.formatNumber("000", data.getIndex());
                String cdoe = "A012t02l" + as;
                SensorsAutoTrackUtils.getInstance().trackEvent(v, cdoe, data.getName());
                if (context != null) {
                    Intent intent = new Intent(context, StarListActivity.class);
                    intent.putExtra("intent_room_type", RoomListType.HOME_LABLE);
                    intent.putExtra("intent_star_tag", data.getName());
                    intent.putExtra("intent_data", data.getId());
                    context.startActivity(intent);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Translates the adapter position with getDataPosition, then dispatches on the stored entry's
     * class. A key with no entry yields null, which matches no branch, so the holder is left as
     * created.
     */
    @Override
    public void onExtendBindView(RecyclerView.ViewHolder holder, int viewType, int position) {
        int pos = getDataPosition(position);
        if (pos > items.size())
            return;
        Object data = items.get(pos);
        if (data instanceof TypeAttr) {
            // Among the markers, only title and category holders need binding; banner and more
            // holders are filled when they are created.
            if (holder instanceof RecTitleViewHolder) {
                bindTitle((RecTitleViewHolder) holder, (TypeAttr) data);
            } else if (holder instanceof CategoryViewHolder) {
                ((CategoryViewHolder) holder).bindCategories(plazaData.getCategorieResult().getData());
            }
        } else if (data instanceof RoomListResult.Data) {
            // Every room record, whatever its room type, binds through bindRoomView using the
            // holder's RoomViewAction and the data position.
            RoomListResult.Data roomData = (RoomListResult.Data) data;

            if (roomData.getmHuDongRoomType() == 3) {
                RoomViewHolderStyle1 styleHolder = (RoomViewHolderStyle1) holder;
                bindRoomView(styleHolder, styleHolder.getRoomViewAction(), roomData, pos);
            } else {
                RoomViewHolderStyle1 styleHolder = (RoomViewHolderStyle1) holder;
                bindRoomView(styleHolder, styleHolder.getRoomViewAction(), roomData, pos);
            }
        } else if (data instanceof RoomLableListResult.Data) {
            bindLableView((LableViewHolder) holder, (RoomLableListResult.Data) data, pos);
        } else if (data instanceof AudioRoomListResult.AudioRoom) {
            // The top line is hidden on the first audio room and the bottom line is shown only on
            // the last, so the group is framed once. Room type 1 shows the singing state and
            // animation, with the title replaced by the current song name when one is set; every
            // other type shows the live state.
            AudioRoomListResult.AudioRoom audioRoom = (AudioRoomListResult.AudioRoom) data;
            LianmaiRoomListAdapter.AudioRoomViewHolder audioHolder = (LianmaiRoomListAdapter.AudioRoomViewHolder) holder;
            audioHolder.titleView.setText(audioRoom.getLive_title());
            ImageUtils.loadUrlAnimated(audioHolder.coverView, audioRoom.getPic_url(), DisplayUtils.dpToPx(56), DisplayUtils.dpToPx(56), R.drawable.default_img);
            audioHolder.countView.setText(audioRoom.getAudince_count() + " 人正在互动");
            if (audioRoom.getIndex() == 0) {
                audioHolder.topLineView.setVisibility(View.GONE);
            } else {
                audioHolder.topLineView.setVisibility(View.VISIBLE);
            }
            if (audioRoom.isLast()) {
                audioHolder.bottomLineView.setVisibility(View.VISIBLE);
            } else {
                audioHolder.bottomLineView.setVisibility(View.GONE);
            }
            if (audioRoom.getRoomType() == 1) {
                if (audioRoom.getCurrentSingSongName() != null) {
                    audioHolder.titleView.setText("正在唱：" + audioRoom.getCurrentSingSongName());
                    audioHolder.statusView.setVisibility(View.VISIBLE);
                    audioHolder.statusView.setText("K歌中");
                    audioHolder.liveView.setVisibility(View.GONE);
                    audioHolder.singingView.setVisibility(View.VISIBLE);
                    audioHolder.singingView.playAnimation();
                } else {
                    audioHolder.titleView.setText(audioRoom.getLive_title());
                    audioHolder.statusView.setVisibility(View.VISIBLE);
                    audioHolder.statusView.setText("K歌中");
                    audioHolder.liveView.setVisibility(View.GONE);
                    audioHolder.singingView.setVisibility(View.VISIBLE);
                    audioHolder.singingView.playAnimation();
                }
            } else {
                audioHolder.statusView.setVisibility(View.VISIBLE);
                audioHolder.statusView.setText("直播中");
                audioHolder.liveView.setVisibility(View.VISIBLE);
                audioHolder.singingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds holders only for the custom row types; room types are expected to be created by the
     * base adapter, and any other type gets null here.
     */
    @Override
    public RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        if (viewType == viewTypeTitle) {
            return new RecTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_plaza_item_title, parent, false));
        } else if (viewType == viewTypeBanner) {
            // The banner holder takes plazaData's banner result at creation time, so plazaData
            // must already be set.
            return new BannerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_layout, parent, false), plazaData.getBannerResult());
        } else if (viewType == viewTypeLable) {
            return new LableViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_home_lable, parent, false));
        } else if (viewType == viewTypeMore) {
            return new MoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_home_bottom_more, parent, false));
        } else if (viewType == viewTypeAudioRoom) {
            return new LianmaiRoomListAdapter.AudioRoomViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.audio_room_list_item_2, parent, false));
        } else if (viewType == viewTypeCategory) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_home_category, parent, false));
        }
        return null;
    }

    /**
     * Markers other than Banner, More and Category all become title rows. Room records of type 3
     * use the base adapter's 4:3 layout type and every other room uses its 1:1 type. Type 6 is
     * returned when the position holds nothing recognised, including a missing key.
     */
    @Override
    public int onGetItemType(int position) {
        int pos = getDataPosition(position);
        Object data = items.get(pos);
        if (data instanceof TypeAttr) {
            TypeAttr type = (TypeAttr) data;
            if (type.equals(TypeAttr.Type_Banner)) {
                return viewTypeBanner;
            } else if (type.equals(TypeAttr.Type_More)) {
                return viewTypeMore;
            } else if (type.equals(TypeAttr.Type_Category)) {
                return viewTypeCategory;
            } else {
                return viewTypeTitle;
            }
        } else if (data instanceof RoomLableListResult.Data) {
            return viewTypeLable;
        } else if (data instanceof AudioRoomListResult.AudioRoom) {
            return viewTypeAudioRoom;
        } else if (data instanceof RoomListResult.Data) {
            RoomListResult.Data roomData = (RoomListResult.Data) data;
            if (roomData.getmHuDongRoomType() == 3) {
                return this.getRoom4_3MultipleType(roomData);
            }
            return this.getRoom1_1MultipleType(roomData);
        }
        return 6;
    }

    /**
     * Returns the room record at the translated position, or null for negative positions and for
     * non-room entries.
     */
    @Override
    public RoomListResult.Data onGetRoomData(int position) {
        int pos = getDataPosition(position);
        if (pos >= 0) {
            Object object = items.get(pos);
            if (object instanceof RoomListResult.Data)
                return (RoomListResult.Data) object;
        }
        return null;
    }

    /**
     * Only the click behaviour is set here; the listener captures roomData and the data position
     * at bind time.
     */
    public void bindRoomView(UltimateRecyclerviewViewHolder holder, RoomViewAction roomViewAction, final RoomListResult.Data roomData, final int position) {
        roomViewAction.getRootLayout().setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The room's stored sensor point is applied first; a type 3 room overrides it with
                // the TOP8 value plus "62" and logs event "A012b023" instead of the position-based
                // code.
                SensorsConfig.enterSensorPoint = roomData.getSensorPoint();
                if (roomData.getmHuDongRoomType() == 3) {
                    SensorsAutoTrackUtils.getInstance().trackEvent(v, "A012b023", roomData.getId());
                    SensorsConfig.enterSensorPoint = SensorsConfig.VideoChannelType.RECOMM_BROCASTER_TOP8.getValue() + "62";
                } else {
                    // The event code uses the data position plus positionOffset, formatted with
                    // pattern "000", after the "A012t01l+" prefix.
                    String as = StringUtils.formatNumber("000", position + positionOffset);
                    String cdoe = "A012t01l+" + as;
                    SensorsAutoTrackUtils.getInstance().trackEvent(v, cdoe, roomData.getId());
                }
                if (roomData != null && roomData.getCorner() != null) {
                    SensorsConfig.setFallbackValue(roomData.getCorner().getName());
                }
                // Every room click enters with the Type_Top title as its flag, whichever section
                // the room came from.
                String flag = TypeAttr.Type_Top.title;
                // Shares the live state of the clicked room with the full room list before
                // entering it.
                updateRoomLiveState(roomData, collectRoomData());
                StarRoomInfo.RoomExtraInfo extra = new StarRoomInfo.RoomExtraInfo();
                if (roomData.isTop8()) {
                    extra.setEnter_from(EnterFromValue.Companion.getHomePage());
                }
                // Non-link-mic rooms copy their mid into the favourite star id and use PK dialog
                // from-type one; link-mic rooms use from-type three.
                if (roomData.getExtension_type() != LiveCommonData.modeLinkMic) {
                    roomData.setmFavStarId(roomData.getMid());
                    PKRoomDialogManager.INSTANCE.setFromType(PKRoomDialogManager.INSTANCE.getFromTypeOne());
                } else {
                    PKRoomDialogManager.INSTANCE.setFromType(PKRoomDialogManager.INSTANCE.getFromTypeThree());
                }
                ShowUtils.enterRoomFromListWithExtra(context, roomData, flag, extra);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Only stored; it affects the list when addAudioRooms or insertAudioRoomIntoRecommend runs
     * next.
     */
    public void setAudioRoomList(AudioRoomListResult audioRoomResult) {
        this.audioRoomResult = audioRoomResult;
    }

    public void setGuessFavoriteList(GuessFavoriteStarListResult guessFavoriteResult) {
        this.guessFavoriteResult = guessFavoriteResult;
    }

    /**
     * A null argument leaves the current list unchanged. Otherwise the list is rebuilt from key 0,
     * so entries from the previous data never remain.
     */
    public void refreshData(PlazaData plazaData) {
        if (null == plazaData)
            return;
        this.plazaData = plazaData;
        items.clear();
        itemPosition = 0;
        addRecommendRooms(this.plazaData);
        addHotRooms(this.plazaData.getHotRoomList());
        // Handed to the base adapter once all items are in place.
        startPreView();
    }

    /**
     * Footer row whose button posts an ISSUE_PLAZA_ALL data-change notification for other
     * observers to act on.
     */
    class MoreViewHolder extends UltimateRecyclerviewViewHolder {

        public MoreViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.A012t03b001).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PLAZA_ALL);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

    }

    /**
     * The inflated root is the GridView itself. Each bind creates a fresh CategorAdapter, so an
     * expanded grid returns to its collapsed state whenever the row is rebound.
     */
    class CategoryViewHolder extends UltimateRecyclerviewViewHolder {
        public GridView gridView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            gridView = (GridView) itemView;
        }

        public void bindCategories(List<CategorieResult.CategorieEntity> data) {
            CategorAdapter adapter = new CategorAdapter();
            adapter.setCategories(data);
            gridView.setAdapter(adapter);
        }

        /**
         * Shows at most five cells while collapsed, with cell 4 acting as a "more" toggle when
         * there are more than five categories; expanded, cell 4 becomes "pack up" and the entries
         * after it shift one cell to the right.
         */
        class CategorAdapter extends BaseAdapter {

            private List<CategorieResult.CategorieEntity> categories = null;

            /**
             * Flipped only by clicks on the toggle cell; it starts out false for every new
             * adapter.
             */
            private boolean expanded = false;

            /**
             * True only for cell 4 of a collapsed grid holding more than five categories.
             */
            public boolean canShowMore(int position) {
                return position == 4 && categories.size() > 5 && !expanded;
            }

            /**
             * True only for cell 4 of an expanded grid holding more than five categories.
             */
            public boolean canPackUp(int position) {

                return position == 4 && expanded && categories.size() > 5;
            }

            public boolean isExpanded() {
                return expanded;
            }

            public void setCategories(List<CategorieResult.CategorieEntity> categories) {
                this.categories = categories;
            }

            public void setExpanded(boolean expanded) {
                this.expanded = expanded;
            }

            /**
             * Five categories or fewer show as they are. With more, collapsed gives 5 cells (4
             * entries plus the toggle) and expanded gives size + 1. Example: 8 categories give 5
             * cells collapsed and 9 expanded. A null list gives 0.
             */
            @Override
            public int getCount() {
                if (categories == null) return 0;
                int count = categories.size();
                if (count > 5) {
                    if (!expanded) {
                        count = 5;
                    } else {
                        count = count + 1;
                    }
                }
                return count;
            }

            @Override
            public Object getItem(int position) {
                if (categories == null) return null;
                if (position < 0 || position >= categories.size()) return null;
                return categories.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is inflated for every call, so a recycled convertView is never
                // reused.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_child, parent, false);
                TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
                ImageView icon = (ImageView) convertView.findViewById(R.id.ivCategory);
                CategorieResult.CategorieEntity entity = null;
                // Cells show an entry when the list has five or fewer categories, or when the cell
                // is not 4. Cells past 4 read the entry one index back: with 8 categories
                // expanded, cell 8 shows entry 7 and cell 5 shows entry 4.
                if (position <= categories.size() && categories.size() > 5 && position != 4 || categories.size() <= 5) {
                    // position 4 is the more/pack-up cell when collapsed entries exist
                    int entityIndex = categories.size() > 5 && position > 4 ? position - 1 : position;
                    entity = categories.get(entityIndex);
                    ImageUtils.loadUrlWithMaxSize(icon, entity.getImg_url(), R.drawable.img_room_def);
                    title.setText(entity.getName());
                }

                // The toggle labels are written after the entry text, so on cell 4 they are what
                // remains shown.
                if (canShowMore(position)) {
                    title.setText("更多");
                    icon.setImageResource(R.drawable.icon_category_more);
                }

                if (canPackUp(position)) {
                    title.setText("收起");
                    icon.setImageResource(R.drawable.icon_category_packup);
                }

                // Holds the entry shown in this cell, or null on the toggle cell, for use inside
                // the listener.
                CategorieResult.CategorieEntity finalEntity = entity;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // Toggle clicks only flip the expanded state and redraw the grid; they
                        // return before any navigation.
                        if (canPackUp(position)) {
                            SensorsAutoTrackUtils.getInstance().trackEvent(v, "A012b014", "收起");
                            expanded = false;
                            notifyDataSetChanged();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        if (canShowMore(position)) {
                            SensorsAutoTrackUtils.getInstance().trackEvent(v, "A012b015", "更多");
                            expanded = true;
                            notifyDataSetChanged();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        // The event code is "A012b" followed by the category id.
                        if (finalEntity != null) {
                            SensorsAutoTrackUtils.getInstance().trackEvent(v, "A012b" + finalEntity.getId(), finalEntity.getName());
                        }
                        if (categories == null) {
                            LogUtils.debug("CategorAdapter", "data == null");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Opens the category screen with the whole list and the tapped entry's
                        // index, using the same cell-to-entry shift as the display: cell 6 passes
                        // index 5.
                        Intent intent = new Intent(getContext(), HomeCategorActivity.class);
                        String index = HomeCategorActivity.index;
                        intent.putExtra(index, position > 4 ? position - 1 : position);
                        intent.putExtra(HomeCategorActivity.data, (Serializable) categories);
                        getContext().startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                return convertView;
            }
        }
    }

    /**
     * Holds the views of a label row; bindLableView fills them and sets the click action on
     * rootView.
     */
    class LableViewHolder extends UltimateRecyclerviewViewHolder {

        public View rootView;
        public RoundRelativeLayout layoutView;
        public ImageView imageView;
        public TextView nameView;
        public TextView countView;
        public View topView;

        public LableViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.layoutView = (RoundRelativeLayout) rootView.findViewById(R.id.id_lable_layout);
            this.imageView = (ImageView) rootView.findViewById(R.id.id_lable_img);
            this.nameView = (TextView) rootView.findViewById(R.id.id_lable_name);
            this.countView = (TextView) rootView.findViewById(R.id.id_lable_cont);
            this.topView = rootView.findViewById(R.id.id_lable_top);
        }
    }

    /**
     * Header row showing a section marker's title text.
     */
    class RecTitleViewHolder extends UltimateRecyclerviewViewHolder {
        private TextView titleView;

        public RecTitleViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.txt_plaza_title_name);
        }
    }

    /**
     * Configures the banner once, when the holder is created, from the banner result it is given;
     * later binds do not touch it.
     */
    class BannerViewHolder extends UltimateRecyclerviewViewHolder {

        private SimpleImageBanner banner;

        public BannerViewHolder(View itemView, DataListResult dataListResult) {
            super(itemView);
            banner = (SimpleImageBanner) itemView.findViewById(R.id.simple_image_banner);
            banner.setButtonId("A012n01l+");
            if (dataListResult != null) {
                // More than eight entries are cut to the first seven, and the shared result object
                // is changed in place. Example: 10 entries become 7, while 8 stay 8.
                if (dataListResult.getDataList().size() > 8) {
                    dataListResult.setDataList(dataListResult.getDataList().subList(0, 7));
                }
                // A single entry turns auto-scroll off and uses the (true, false) loop settings;
                // two or more use (true, true).
                if (dataListResult.getDataList().size() <= 1) {
                    banner.setAutoScroll(false);
                    banner.setLoopEnable(true, false);
                } else {
                    banner.setLoopEnable(true, true);
                }
                banner.setData(dataListResult).startScroll();
            }
        }
    }
}
