/*
 * Merges two room lists from one response into a single list sorted by audience count. Rooms from
 * "chat_room_list" are copied as they are, and each room from "ktv_room_list" is converted into an
 * AudioRoom built from its room data and current song. getReOrderedAudioRoomListResult, the outer
 * class's only public method, rebuilds the merged list on every call and returns it inside a
 * cached AudioRoomListResult.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HudongRoomListResult extends BaseResult {

    private static final long serialVersionUID = -203411420376052990L;

    @SerializedName("chat_room_list")
    List<AudioRoomListResult.AudioRoom> mAudioRoomList;
    @SerializedName("ktv_room_list")
    List<KtvRoom> mKtvRoomList;

    /**
     * Created on the first call and reused; each later call passes a freshly merged list to it, so
     * every call returns the same object.
     */
    private AudioRoomListResult result;

    private List<AudioRoomListResult.AudioRoom> getmAudioRoomList() {
        return mAudioRoomList;
    }

    private void setmAudioRoomList(List<AudioRoomListResult.AudioRoom> mAudioRoomList) {
        this.mAudioRoomList = mAudioRoomList;
    }

    private void setmKtvRoomList(List<KtvRoom> ktvRoomList) {
        this.mKtvRoomList = ktvRoomList;
    }

    private List<AudioRoomListResult.AudioRoom> getReOrderedAudioRoomList() {
        // A new list, so sorting never reorders the parsed mAudioRoomList itself.
        List<AudioRoomListResult.AudioRoom> audioRoomList = new ArrayList<>();
        if (this.mAudioRoomList != null) {
            audioRoomList.addAll(this.mAudioRoomList);
        }
        if (this.mKtvRoomList != null && mKtvRoomList.size() > 0) {
            for (KtvRoom ktvRoom : mKtvRoomList) {
                // Picture, star id, nickname, real visitor count and title all come from the KTV
                // room's room data.
                AudioRoomListResult.AudioRoom audioRoom = new AudioRoomListResult.AudioRoom();
                audioRoom.setPic_url(ktvRoom.getRoom().getPicUrl());
                audioRoom.setStar_id(ktvRoom.getRoom().getId());
                audioRoom.setNick_name(ktvRoom.getRoom().getNickName());
                audioRoom.setVisiter_count(ktvRoom.getRoom().getRealVisitorCount());
                audioRoom.setLive_title(ktvRoom.getRoom().getTitle());
                // Room type 1 marks entries built here from KTV rooms.
                audioRoom.setRoomType(1);
                // The song name is set only when a current song exists; otherwise it keeps its
                // default.
                if(ktvRoom.getCurrentSong() != null){
                    audioRoom.setCurrentSingSongName(ktvRoom.getCurrentSong().getMv().getName());
                }

                audioRoomList.add(audioRoom);
            }
        }
        // Descending by getAudince_count: a room with 50 sorts ahead of one with 8, since 8 - 50
        // is negative. Collections.sort is stable, so equal counts keep chat rooms ahead of KTV
        // rooms.
        Collections.sort(audioRoomList, new Comparator<AudioRoomListResult.AudioRoom>() {
            @Override
            public int compare(AudioRoomListResult.AudioRoom audioRoom, AudioRoomListResult.AudioRoom t1) {
                return t1.getAudince_count() - audioRoom.getAudince_count();
            }
        });
        return audioRoomList;
    }

    public AudioRoomListResult getReOrderedAudioRoomListResult(){
        List<AudioRoomListResult.AudioRoom> reOrderedAudioRoomList = getReOrderedAudioRoomList();
        if(null == result) {
            result = new AudioRoomListResult();
        }
        result.setmAudioRoomList(reOrderedAudioRoomList);
        return result;
    }

    public static class KtvRoom implements Serializable {

        private static final long serialVersionUID = -1L;

        @SerializedName("room")
        RoomListResult.Data room;

        @SerializedName("current_song")
        KtvRoomUserListResult.CurrentSong currentSong;

        public KtvRoomUserListResult.CurrentSong getCurrentSong() {
            return currentSong;
        }

        public RoomListResult.Data getRoom() {
            return room;
        }

        public void setCurrentSong(KtvRoomUserListResult.CurrentSong currentSong) {
            this.currentSong = currentSong;
        }

        public void setRoom(RoomListResult.Data room) {
            this.room = room;
        }
    }
}
