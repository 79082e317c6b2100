/*
 * Handles shop commands for mounts, medals and the local equips cache. Read requests store their
 * results in Cache or the static medalList. Each mount change except renaming goes through post,
 * which needs a login, adds the token and an optional car_id, and on success runs a callback. That
 * callback sends the *_SUCCESS command and then reloads the user's mounts so Cache stays current.
 * A failed change shows the server's message as a toast.
 */
package com.welnotix.android.framework.modules.shop;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.MyMountResult;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequestV2;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 商城模块：座驾商城、我的座驾（设为默认、取消、解锁、改名）、勋章列表。
 * <p>
 * 列表写入 Cache（Cache.getMountMall / getMyMount），操作结果以对应的 *_SUCCESS / *_FAILED 命令回复。
 */
public class ShopModule extends BaseModule {
    private static final String TAG = "ShopModule";

    /**
     * All paths are relative to APIConfig.getApiUrl().
     */
    private static final String PATH_MOUNT_MALL = "shop/car_list";
    private static final String PATH_MY_MOUNT = "user/cars";
    private static final String PATH_SET_DEFAULT_MOUNT = "user/set_curr_car";
    private static final String PATH_UN_SET_MOUNT = "user/unset_curr_car";
    private static final String PATH_UN_LOCK_MOUNT = "user/unlock_car";
    private static final String PATH_MOUNT_NAME = "user/car_name";
    private static final String PATH_MEDALS = "public/medal_list";

    /** 最近一次取到的勋章列表（原始结果） */
    private static volatile BaseResult medalList;

    /**
     * Returns null until the first medal request succeeds; a failed request keeps the previous
     * result.
     */
    public static BaseResult getMedalList() {
        return medalList;
    }

    @Override
    protected ModuleID getModuleId() {
        return ModuleID.SHOP;
    }

    @Override
    protected void registerCommands(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Each string must name a method of this class; a renamed method needs its string changed
        // here.
        CommandMapBuilder.create(this, map)
                .add(CommandID.REQUEST_MOUNTS, "requestMountMall")
                .add(CommandID.REQUEST_MY_MOUNT_LIST, "requestMyMounts")
                .add(CommandID.SET_DEFAULT_MOUNT, "setDefaultMount")
                .add(CommandID.UN_SET_MOUNT, "unSetMount")
                .add(CommandID.UN_LOCK_MOUNT, "unLockMount")
                .add(CommandID.MODIFY_MOUNT_NAME, "modifyMountName")
                .add(CommandID.REQUEST_MEDALS_LIST, "requestMedals")
                .add(CommandID.REQUEST_RQUIPS_LIST_LOCAL_REFRESH, "refreshEquipsLocal");
    }

    // ================================================================ 座驾

    /** 座驾商城列表 */
    public void requestMountMall() {
        // Needs no login or token. A failure leaves the cached mall list unchanged and sends no
        // command.
        new GetMethodRequest<MountListResult>(MountListResult.class, APIConfig.getApiUrl(), PATH_MOUNT_MALL)
                .execute(new RequestCallback<MountListResult>() {
                    @Override
                    public void onRequestSuccess(MountListResult result) {
                        Cache.saveMountMall(result);
                    }

                    @Override
                    public void onRequestFailure(MountListResult result) {
                        LogUtils.info(TAG, "mount mall failed");
                    }
                });
    }

    /** 我的座驾，回复 REQUEST_MY_MOUNT_LIST_SUCCESSED / REQUEST_MY_MOUNT_LIST_FAILED */
    public void requestMyMounts() {
        if (!UserUtils.isLoggedIn()) {
            // A logged-out caller gets an immediate FAILED command with no result, unlike a
            // network failure, which passes the result along.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_MOUNT_LIST_FAILED));
            return;
        }
        new GetMethodRequest<MyMountResult>(MyMountResult.class, APIConfig.getApiUrl(), PATH_MY_MOUNT)
                .addParam("access_token", UserUtils.getTokenKey())
                .execute(new RequestCallback<MyMountResult>() {
                    @Override
                    public void onRequestSuccess(MyMountResult result) {
                        // Cache is saved before the success command, so handlers read the new
                        // list.
                        Cache.saveMyMount(result);
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_MOUNT_LIST_SUCCESSED, result));
                    }

                    @Override
                    public void onRequestFailure(MyMountResult result) {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_MOUNT_LIST_FAILED, result));
                    }
                });
    }

    /** 设为当前座驾，回复 SET_DEFAULT_MOUNT_SUCCESS(mountId) */
    public void setDefaultMount(final Long mountId) {
        if (mountId == null) {
            return;
        }
        // If the user is logged out, post returns silently and no reply is sent.
        post(PATH_SET_DEFAULT_MOUNT, mountId, new Runnable() {
            @Override
            public void run() {
                // The success command goes out before the reload starts, so handlers still see the
                // old Cache until REQUEST_MY_MOUNT_LIST_SUCCESSED arrives.
                CommandCenter.getInstance().execute(new Command(CommandID.SET_DEFAULT_MOUNT_SUCCESS, mountId));
                requestMyMounts();
            }
        });
    }

    /** 取消当前座驾，回复 UN_SET_MOUNT_SUCCESS(-1) */
    public void unSetMount() {
        // Passing null as the mount id makes post leave out car_id.
        post(PATH_UN_SET_MOUNT, null, new Runnable() {
            @Override
            public void run() {
                CommandCenter.getInstance().execute(new Command(CommandID.UN_SET_MOUNT_SUCCESS, -1L));
                requestMyMounts();
            }
        });
    }

    /** 解锁座驾，回复 UN_LOCK_MOUNT_SUCCESS(mountId) */
    public void unLockMount(final Long mountId) {
        if (mountId == null) {
            return;
        }
        post(PATH_UN_LOCK_MOUNT, mountId, new Runnable() {
            @Override
            public void run() {
                CommandCenter.getInstance().execute(new Command(CommandID.UN_LOCK_MOUNT_SUCCESS, mountId));
                requestMyMounts();
            }
        });
    }

    /** 座驾改名，回复 REQUEST_MODIFY_MOUNT_NAME_SUCCESS(name) */
    public void modifyMountName(final String name, Long mountId) {
        // A null name or id, or no login, returns silently with no reply; an empty name is still
        // sent.
        if (name == null || mountId == null || !UserUtils.isLoggedIn()) {
            return;
        }
        new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), PATH_MOUNT_NAME)
                .addParam("access_token", UserUtils.getTokenKey())
                .addParam("car_id", mountId)
                .addParam("name", name)
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        // Unlike the changes that go through post, a rename does not reload the
                        // mount list, so the cached name stays old until the next requestMyMounts.
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MODIFY_MOUNT_NAME_SUCCESS, name));
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        showFailure(result);
                    }
                });
    }

    /**
     * Returns with no request or reply when logged out. It sends access_token, adds car_id only
     * when mountId is not null, and runs onSuccess only for a successful reply.
     */
    private void post(String path, Long mountId, final Runnable onSuccess) {
        if (!UserUtils.isLoggedIn()) {
            return;
        }
        PostMethodRequestV2<BaseResult> request =
                new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), path);
        request.addParam("access_token", UserUtils.getTokenKey());
        if (mountId != null) {
            request.addParam("car_id", mountId);
        }
        request.execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                onSuccess.run();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                showFailure(result);
            }
        });
    }

    private static void showFailure(BaseResult result) {
        // The server message is toasted only when it is non-empty. The code is logged in every
        // case and is blank when no result came back.
        String message = result == null ? null : result.getServerMsg();
        if (message != null && !message.isEmpty()) {
            PromptUtils.showToast(message);
        }
        LogUtils.info(TAG, "shop request failed " + (result == null ? "" : result.getCode()));
    }

    // ================================================================ 勋章 / 装备

    public void requestMedals() {
        new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), PATH_MEDALS)
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        // The raw result is kept without parsing, and getMedalList hands it out as
                        // is.
                        medalList = result;
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        LogUtils.info(TAG, "medal list failed");
                    }
                });
    }

    /**
     * 本地的装备数据（用户资料中的 equips）已改变：丢弃缓存的装备列表，下次读取时重新生成
     */
    public void refreshEquipsLocal() {
        // Storing null drops the cached equips list; nothing is rebuilt here.
        Cache.saveEquipsList(null);
    }
}
