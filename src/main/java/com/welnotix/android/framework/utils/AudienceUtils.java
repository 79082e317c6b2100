/*
 * Works out a user's role in a live room from the star id and an admin list, checks guard
 * membership, and keeps lists of To objects free of duplicate ids. findUser and indexOf are the
 * linear scans the other methods build on. newTo and buildTo fill To objects from raw fields or
 * from a ChatUserInfo, and toChatUserInfo converts back. The permission checks combine UserUtils
 * login state with LiveCommonData and open the login page through AppUtils. The class holds no
 * state of its own; lists passed in are changed in place.
 */
package com.welnotix.android.framework.utils;

import android.content.Context;

import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Guard;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;

import java.util.List;

/**
 * 直播间观众的身份判断与发言对象（To）的构造。
 * <p>
 * 身份值：{@link #TYPE_STAR} 主播本人，{@link #TYPE_ADMIN} 房间管理员（在管理员列表中），
 * {@link #TYPE_NORMAL} 普通观众。
 */
public final class AudienceUtils {

    /**
     * Values returned by getAudienceType; each call returns exactly one of them.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_ADMIN = 2;
    public static final int TYPE_STAR = 4;

    private AudienceUtils() {
    }

    // ================================================================ 身份

    /**
     * userId 在房间里的身份：是主播（starId）为 4，在管理员列表 admins 中为 2，否则为 1。
     * admins 可为 null（此时只区分主播和普通观众）。
     */
    public static int getAudienceType(long userId, long starId, AudienceListResult admins) {
        // userId 0 is never the star, so an unknown user does not match an unset starId of 0. The
        // star check runs first, so a star who is also in admins gets 4, not 2.
        if (userId != 0 && userId == starId) {
            return TYPE_STAR;
        }
        if (isAdmin(userId, admins)) {
            return TYPE_ADMIN;
        }
        return TYPE_NORMAL;
    }

    /** userId 是否在管理员列表中 */
    public static boolean isAdmin(long userId, AudienceListResult admins) {
        return findUser(userId, admins) != null;
    }

    /** 列表中 id 为 userId 的用户，没有时为 null */
    public static Audience.User findUser(long userId, AudienceListResult list) {
        // A missing result, missing data or missing user list all count as not found.
        if (list == null || list.getData() == null) {
            return null;
        }
        List<Audience.User> users = list.getData().getUsers();
        if (users == null) {
            return null;
        }
        for (Audience.User user : users) {
            // Null entries are skipped, and the first user with a matching id wins.
            if (user != null && user.getId() == userId) {
                return user;
            }
        }
        return null;
    }

    // ================================================================ 守护

    /** userId 是否是当前守护（守护列表 currentGuardList 中） */
    public static boolean isGuard(long userId, GuardListResult guards) {
        if (guards == null || guards.getData() == null) {
            return false;
        }
        // Only the current guard list is searched.
        for (Guard guard : guards.getData().getCurrentGuardList()) {
            if (guard != null && guard.getId() == userId) {
                return true;
            }
        }
        return false;
    }

    // ================================================================ 发言对象列表

    /**
     * 把用户加入列表（已有同 id 的则不加）
     */
    public static void addAudienceItem(List<To> list, long id, String nickName, String pic, VipType vipType,
                                       int type, long level, boolean hidePrivate) {
        // Entries are unique by id: adding an id that is already present does nothing, and the
        // first entry's data is kept.
        if (list == null || indexOf(list, id) >= 0) {
            return;
        }
        // Appended at the end with cuteNum 0; addAudience below differs only in taking cuteNum as
        // a parameter.
        list.add(newTo(id, 0L, nickName, pic, vipType, type, level, hidePrivate));
    }

    public static void addAudience(List<To> list, long id, String nickName, long cuteNum, String pic,
                                   VipType vipType, int type, long level, boolean hidePrivate) {
        if (list == null || indexOf(list, id) >= 0) {
            return;
        }
        list.add(newTo(id, cuteNum, nickName, pic, vipType, type, level, hidePrivate));
    }

    /**
     * 更新列表中同 id 用户的资料，没有时加到最前面
     */
    public static void updateUserInfo(List<To> list, long id, String nickName, String pic, VipType vipType,
                                      int type, long level, boolean hidePrivate) {
        if (list == null) {
            return;
        }
        // newTo sets cuteNum to 0, so the existing entry's value is copied over before the entry
        // is replaced.
        To to = newTo(id, 0L, nickName, pic, vipType, type, level, hidePrivate);
        int index = indexOf(list, id);
        if (index >= 0) {
            to.setCuteNum(list.get(index).getCuteNum());
            list.set(index, to);
        } else {
            // New users go to the front, unlike the add methods, which append.
            list.add(0, to);
        }
    }

    /**
     * Linear search by id that skips null entries; returns -1 when the id is absent.
     */
    private static int indexOf(List<To> list, long id) {
        for (int i = 0; i < list.size(); i++) {
            To to = list.get(i);
            if (to != null && to.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private static To newTo(long id, long cuteNum, String nickName, String pic, VipType vipType,
                            int type, long level, boolean hidePrivate) {
        To to = new To();
        to.setId(id);
        to.setCuteNum(cuteNum);
        to.setNickName(nickName);
        to.setPic(pic);
        // A null VIP type is normalized to NONE.
        to.setVipType(vipType == null ? VipType.NONE : vipType);
        to.setType(type);
        to.setLevel(level);
        to.setPrivate(hidePrivate);
        return to;
    }

    // ================================================================ ChatUserInfo <-> To

    /**
     * 以资料卡上的用户构造发言/送礼对象。context 为调用方所在房间的信息（房间 id、
     * 房间数据或观众列表），只用于判断是否为本房间守护，可为 null。
     */
    public static To buildTo(ChatUserInfo info, Object context) {
        if (info == null) {
            return null;
        }
        To to = new To();
        to.setId(info.getId());
        to.setCuteNum(info.getCuteNum());
        to.setNickName(info.getName());
        to.setPic(info.getUserPic());
        to.setVipType(info.getVipType() == null ? VipType.NONE : info.getVipType());
        to.setType(info.getType());
        to.setLevel(info.getLevel());
        to.setMedalList(info.getMedalList());
        to.setFinance(info.getmFinance());
        // Marked as a guard if the profile already says so or if the id is in the current room's
        // guard list from LiveCommonData.
        to.setIsGuard(info.getGuard() || isGuard(info.getId(), LiveCommonData.getGuardList()));
        return to;
    }

    public static ChatUserInfo toChatUserInfo(To to) {
        if (to == null) {
            return null;
        }
        // Carries the same fields newTo fills, plus the medal list and finance, which are set
        // after construction.
        ChatUserInfo info = new ChatUserInfo(to.getId(), to.getCuteNum(), to.getNickName(), to.getPic(),
                to.getVipType(), to.getType(), to.getLevel(), to.getPrivate());
        info.setMedalList(to.getMedalList());
        info.setmFinance(to.getFinance());
        return info;
    }

    // ================================================================ 发言权限

    /** 已登录时为 true；未登录且 showTip 时弹出登录框 */
    public static boolean checkAllowed(boolean showTip, Context context) {
        if (UserUtils.isLoggedIn()) {
            return true;
        }
        // No login page is opened without a context, even when showTip is true.
        if (showTip && context != null) {
            AppUtils.showLogin(context);
        }
        return false;
    }

    /** 已登录且没有被禁言时可以私聊 */
    public static boolean canPrivateChat(boolean showTip, Context context) {
        // Login is checked first, so a logged-out user sees the login page rather than the mute
        // toast.
        if (!checkAllowed(showTip, context)) {
            return false;
        }
        if (LiveCommonData.isFollowed()) {
            if (showTip) {
                PromptUtils.showToast("你已被禁言");
            }
            return false;
        }
        return true;
    }
}
