/*
 * Wraps a single AbatisService in a process-wide singleton and turns each storage operation on
 * conversations, local chat messages and room private messages into a named statement plus a
 * parameter map. Every instance method is synchronized on the one AppDataManager, so reads and
 * writes from different threads run one after another. Most writes report success as true when the
 * long returned by execute or executeBatch is non-zero. Single-row reads go through executeForMap
 * and parse column values out of the returned map, falling back to a default when the map, the
 * column or the parse is missing. List reads either return the bean list or hand it to an
 * OnAppDataProvider callback.
 */
package com.welnotix.android.framework.storage.abatis;

import android.content.Context;

import com.welnotix.android.cloudapi.data.Conversation;
import com.welnotix.android.cloudapi.result.LocalMessageResult;
import com.welnotix.android.cloudapi.result.RoomPrivateMessageResult;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppDataManager {
    public static final int STATUS_NONE = -1;
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_SENT = 2;

    public static final long ID_PRIMARY = 100;
    public static final long ID_SECONDARY = 101;

    private static final String LOG_TAG = "appDataManager";
    /**
     * Created lazily by getInstance and never reset, not even by close, so all callers share the
     * same service for the life of the process.
     */
    private static AppDataManager instance = null;
    /**
     * Obtained once in the constructor; every query below is delegated to it.
     */
    private AbatisService service = null;

    private AppDataManager(Context context) {
        service = AbatisService.getInstance(context);
    }

    public static synchronized AppDataManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, converted to its application context; later
            // calls ignore the argument and return the existing instance. Synchronizing on the
            // class keeps two threads from each constructing one.
            instance = new AppDataManager(context.getApplicationContext());
        }
        return instance;
    }


    public synchronized List<RoomPrivateMessageResult> queryRoomPrivateMessages(long roomId,
                                                                                long uid, long timeStamp) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("room_id", roomId);
        parameterMap.put("uid", uid);
        parameterMap.put("time_stamp", timeStamp);

        // Keys in parameterMap must match the placeholders the named statement expects; here room,
        // user and time stamp are all passed as longs.
        List<RoomPrivateMessageResult> list = service.executeForBeanList("select_room_private_message",
                parameterMap, RoomPrivateMessageResult.class);

        // A null result from the service becomes an empty list, so callers can iterate without a
        // null check.
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public synchronized boolean updateConversationBeanCount(long uid, long cid, long beanCount) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", uid);
        parameterMap.put("cid", cid);
        parameterMap.put("bean_count", beanCount);
        // Success is any non-zero value from execute; a zero result yields false.
        long ok = service.execute("update_conversation_bean_count", parameterMap);
        return ok != 0;
    }


    public synchronized boolean updateConversationContent(long uid, long cid, String latest,
                                                          long timeStamp) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", uid);
        parameterMap.put("cid", cid);
        parameterMap.put("message", latest);
        parameterMap.put("time_stamp", timeStamp);
        long ok = service.execute("update_conversationContent", parameterMap);
        return ok != 0;
    }


    public synchronized boolean updateConversationTimeStamp(long uid, long cid, long timeStamp) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", uid);
        parameterMap.put("cid", cid);
        parameterMap.put("time_stamp", timeStamp);
        long ok = service.execute("update_conversation_time_stamp", parameterMap);
        return ok != 0;
    }

    /**
     * Keyed by the local _id only; writes send status, read status and time stamp taken from the
     * bean, which must not be null.
     */
    public synchronized boolean updateLocalMessageStatus(LocalMessageResult bean) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("_id", bean.getId());
        parameterMap.put("send_status", bean.getSendStatus());
        parameterMap.put("read_status", bean.getReadStatus());
        parameterMap.put("time_stamp", bean.getTimeStamp());
        long ok = service.execute("update_local_message_status", parameterMap);
        return ok != 0;
    }

    /**
     * Unlike updateLocalMessageStatus, this passes uid and fid alongside _id and leaves read
     * status out of the parameters.
     */
    public synchronized boolean updateMessageStatusById(LocalMessageResult bean) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("_id", bean.getId());
        parameterMap.put("uid", bean.getUid());
        parameterMap.put("fid", bean.getFid());
        parameterMap.put("send_status", bean.getSendStatus());
        parameterMap.put("time_stamp", bean.getTimeStamp());
        long ok = service.execute("update_message_status_by_id", parameterMap);
        return ok != 0;
    }

    public synchronized boolean clearAllConversationUnreadCount(long uid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", uid);
        return service.execute("clear_all_conversation_unread_count", parameterMap) != 0;
    }

    public synchronized boolean clearConversationLatestMessage(long uid, long cid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", uid);
        parameterMap.put("cid", cid);
        parameterMap.put("latest", "");
        // The execute result is not checked here; the method returns true whenever execute returns
        // without throwing.
        service.execute("clear_conversation_latest_message", parameterMap);
        return true;
    }

    public synchronized boolean clearConversationUnreadCount(long uid, long cid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", uid);
        parameterMap.put("cid", cid);
        return service.execute("clear_conversation_unread_count", parameterMap) != 0;
    }

    public synchronized boolean clearChatUnreadCount(long uid) {
        Map<String, Object> parameterMap = new HashMap<>();
        // uid is cast to int before being passed, while the conversation-level clear methods above
        // pass it as a long.
        parameterMap.put("uid", (int) uid);
        return service.execute("clear_chat_unread_count", parameterMap) != 0;
    }

    /**
     * Closes the shared service but leaves the singleton in place, so getInstance keeps returning
     * this same object afterwards.
     */
    public synchronized void close() {
        service.close();
    }

    public synchronized boolean deleteRoomPrivateMessagesForTime(long timeStamp) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("time_stamp", timeStamp);
        return service.execute("delete_room_private_message_for_time", parameterMap) != 0;
    }

    public synchronized boolean deleteSingleConversation(long uid, long cid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", uid);
        parameterMap.put("cid", cid);
        return service.execute("delete_single_conversation", parameterMap) != 0;
    }

    /**
     * The local _id arrives as an int, while uid and fid stay long.
     */
    public synchronized boolean deleteMessageById(int id, long uid, long fid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("_id", id);
        parameterMap.put("uid", uid);
        parameterMap.put("fid", fid);
        return service.execute("delete_message_by_id", parameterMap) != 0;
    }

    /**
     * Keyed by uid and fid, not by cid as deleteSingleConversation is.
     */
    public synchronized boolean deleteConversation(long uid, long fid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", uid);
        parameterMap.put("fid", fid);
        return service.execute("delete_conversation", parameterMap) != 0;
    }

    public synchronized boolean deleteMessageByUserId(long uid, long fid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", uid);
        parameterMap.put("fid", fid);
        // As in clearConversationLatestMessage, the execute result is ignored and true is returned
        // whenever execute returns normally.
        service.execute("delete_message_by_user_id", parameterMap);
        return true;
    }

    public synchronized void queryConversationList(long uid, int count, int offset, OnAppDataProvider onAppDataProvider) {
        // With no callback there is nowhere to deliver results, so the query is skipped entirely.
        if (onAppDataProvider == null)
            return;
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", (int) uid);
        parameterMap.put("count", count);
        parameterMap.put("offset", offset);
        // fid is fixed at 3 here rather than taken from the caller.
        parameterMap.put("fid", 3);

        List<Conversation> list = service.executeForBeanList("query_conversation_list_condition",
                parameterMap, Conversation.class);
        // Only a null list counts as failure; an empty list is delivered through
        // onGetConversationListSuccess.
        if (list == null) {
            onAppDataProvider.onGetConversationListFailed();
        } else {
            onAppDataProvider.onGetConversationListSuccess(list);
        }
    }

    public synchronized void queryConversationListWithoutSys(long uid, int count, int offset,
                                                             OnAppDataProvider onAppDataProvider) {
        if (onAppDataProvider == null)
            return;
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", (int) uid);
        // cid, oid and fid are fixed values (8, 9 and 3) supplied by this method, not by the
        // caller; count and offset page the result.
        parameterMap.put("cid", 8);
        parameterMap.put("oid", 9);
        parameterMap.put("fid", 3);
        parameterMap.put("count", count);
        parameterMap.put("offset", offset);

        List<Conversation> list = service.executeForBeanList("query_conversation_list_without_sys", parameterMap, Conversation.class);
        if (list == null) {
            onAppDataProvider.onGetConversationListFailed();
        } else {
            onAppDataProvider.onGetConversationListSuccess(list);
        }
    }

    public synchronized long queryLatestMessageTime(long uid, long fid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", (int) uid);
        parameterMap.put("fid", (int) fid);
        Map<String, Object> map = service.executeForMap("query_latest_message_time", parameterMap);
        // Defaults to the current clock time, which is what the caller gets when there is no row,
        // no time_stamp column or an unparsable value.
        long timeStamp = System.currentTimeMillis();

        if (map != null) {
            try {
                Object obj = map.get("time_stamp");
                if (obj != null) {
                    // The column is read via toString, so numeric and text values both parse; for
                    // example "12345" becomes 12345L, while "abc" throws, is logged, and leaves
                    // the default in place.
                    timeStamp = Long.parseLong(obj.toString());
                }
            } catch (NumberFormatException e) {
                LogUtils.logException("exceptionStackTrace", e, true);
            }
        }
        return timeStamp;
    }

    public synchronized List<LocalMessageResult> queryMessagesById(long uid, long fid,
                                                                   int count, int offset) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", uid);
        parameterMap.put("fid", fid);
        parameterMap.put("count", count);
        parameterMap.put("offset", offset);
        // Returned unchanged from executeForBeanList, so a null result reaches the caller;
        // queryRoomPrivateMessages, by contrast, substitutes an empty list.
        return service.executeForBeanList("query_message_by_id", parameterMap, LocalMessageResult.class);
    }

    public synchronized void queryMessagesWithProvider(long uid, long fid, int count, int offset,
                                                       OnAppDataProvider onAppDataProvider) {
        if (onAppDataProvider == null) {
            return;
        }
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", uid);
        parameterMap.put("fid", fid);
        parameterMap.put("count", count);
        parameterMap.put("offset", offset);

        // Uses the same statement and parameters as queryMessagesById; the only difference is that
        // the result goes to the provider.
        List<LocalMessageResult> list = service.executeForBeanList("query_message_by_id",
                parameterMap, LocalMessageResult.class);
        // An empty list still counts as success; only null triggers onGetMessageDataFailed.
        if (list != null) {
            onAppDataProvider.onGetMessageDataSuc(list);
        } else {
            onAppDataProvider.onGetMessageDataFailed();
        }
    }

    public synchronized Conversation queryConversation(long uid, long cid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", (int) uid);
        parameterMap.put("cid", (int) cid);
        Map<String, Object> map = service.executeForMap("query_conversation_by_primary_key", parameterMap);
        // Stays null when no row comes back; otherwise a Conversation carrying only the unread
        // count and message is built.
        Conversation conversation = null;
        if (map != null) {
            try {
                conversation = new Conversation();
                Object count = map.get("un_read_count");
                if (count != null) {
                    // If this parse throws, the catch below logs it and the partly filled
                    // Conversation is still returned, with its message unset because that step is
                    // skipped.
                    conversation.setUnReadCount(Integer.parseInt(count.toString()));
                }
                Object message = map.get("message");
                if (message != null) {
                    conversation.setMessage(message.toString());
                }
            } catch (NumberFormatException e) {
                LogUtils.logException("exceptionStackTrace", e, true);
            }
        }
        return conversation;
    }

    public synchronized int queryUnreadCount(long uid, long cid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", (int) uid);
        parameterMap.put("cid", (int) cid);
        Map<String, Object> map = service.executeForMap("query_unread_count_by_id", parameterMap);
        // 0 is returned for a missing row, missing column or unparsable value.
        int unReadCount = 0;
        if (map != null) {
            try {
                Object obj = map.get("un_read_count");
                if (obj != null) {
                    unReadCount = Integer.parseInt(obj.toString());
                }
            } catch (NumberFormatException e) {
                LogUtils.logException("exceptionStackTrace", e, true);
            }
        }
        return unReadCount;
    }

    public synchronized int queryTotalUnreadCount(long uid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", (int) uid);
        Map<String, Object> map = service.executeForMap("query_total_unread_count", parameterMap);
        int unReadCount = 0;
        if (map != null) {
            try {
                // Reads the aggregate column total_un_read_count rather than the un_read_count
                // used by queryUnreadCount.
                Object obj = map.get("total_un_read_count");
                if (obj != null) {
                    unReadCount = Integer.parseInt(obj.toString());
                }
            } catch (NumberFormatException e) {
                LogUtils.logException("exceptionStackTrace", e, true);
            }
        }
        return unReadCount;
    }

    public synchronized boolean hasUnreadChatMessage(long uid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", (int) uid);
        Map<String, Object> map = service.executeForMap("has_unread_chat_message", parameterMap);
        if (map != null) {
            try {
                // The count is read from the column labelled COUNT(*); a value of "3" gives true,
                // "0" gives false, and any missing or unparsable value falls through to false.
                Object obj = map.get("COUNT(*)");
                if (obj != null) {
                    return Integer.parseInt(obj.toString()) > 0;
                }
            } catch (NumberFormatException e) {
                LogUtils.logException("exceptionStackTrace", e, true);
            }
        }
        return false;
    }

    public synchronized boolean hasUnreadMessage(long uid) {
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", (int) uid);
        Map<String, Object> map = service.executeForMap("has_unread_message", parameterMap);
        if (map != null) {
            try {
                // Same parsing as hasUnreadChatMessage, applied to the has_unread_message
                // statement.
                Object obj = map.get("COUNT(*)");
                if (obj != null) {
                    return Integer.parseInt(obj.toString()) > 0;
                }
            } catch (NumberFormatException e) {
                LogUtils.logException("exceptionStackTrace", e, true);
            }
        }
        return false;
    }

    public synchronized boolean insertConversation(Conversation conversation) {
        // A null conversation is rejected before any database call.
        if (conversation == null) {
            return false;
        }

        Map<String, Object> parameterMap = new HashMap<>();
        // These sixteen keys must stay in step with insertConversations, which builds the same map
        // per element for the same insert_conversation statement.
        parameterMap.put("cid", conversation.getCid());
        parameterMap.put("uid", conversation.getUid());
        parameterMap.put("fid", conversation.getFid());
        parameterMap.put("star_id", conversation.getStarId());
        parameterMap.put("tag", conversation.getTag());
        parameterMap.put("type", conversation.getType());
        parameterMap.put("group_name", conversation.getGroupName());
        parameterMap.put("from_name", conversation.getFromName());
        parameterMap.put("message", conversation.getMessage());
        parameterMap.put("pic", conversation.getPic());
        parameterMap.put("audio_url", conversation.getAudioUrl());
        parameterMap.put("seconds", conversation.getSeconds());
        parameterMap.put("time_stamp", conversation.getTimeStamp());
        parameterMap.put("un_read_count", conversation.getUnReadCount());
        parameterMap.put("bean_count", conversation.getBeanCount());
        parameterMap.put("spend_coin", conversation.getSpendCoin());
        long rowId = service.execute("insert_conversation", parameterMap);
        return rowId != 0;
    }

    public synchronized boolean insertConversations(List<Conversation> conversations) {
        if (conversations == null) {
            return false;
        }

        // One parameter map per conversation is collected so the whole list goes to the service in
        // a single executeBatch call.
        ArrayList<Map<String, Object>> mapLists = new ArrayList<>();
        for (Conversation conversation : conversations) {
            Map<String, Object> parameterMap = new HashMap<>();
            parameterMap.put("cid", conversation.getCid());
            parameterMap.put("uid", conversation.getUid());
            parameterMap.put("fid", conversation.getFid());
            parameterMap.put("star_id", conversation.getStarId());
            parameterMap.put("tag", conversation.getTag());
            parameterMap.put("type", conversation.getType());
            parameterMap.put("group_name", conversation.getGroupName());
            parameterMap.put("from_name", conversation.getFromName());
            parameterMap.put("message", conversation.getMessage());
            parameterMap.put("pic", conversation.getPic());
            parameterMap.put("audio_url", conversation.getAudioUrl());
            parameterMap.put("seconds", conversation.getSeconds());
            parameterMap.put("time_stamp", conversation.getTimeStamp());
            parameterMap.put("un_read_count", conversation.getUnReadCount());
            parameterMap.put("bean_count", conversation.getBeanCount());
            parameterMap.put("spend_coin", conversation.getSpendCoin());
            mapLists.add(parameterMap);
        }

        // Success is judged from the single value executeBatch returns, not per row.
        long rowId = service.executeBatch("insert_conversation", mapLists);
        return rowId != 0;
    }

    public synchronized boolean insertRoomPrivateMessage(long roomId, long uid, String message) {
        Map<String, Object> parameterMap = new HashMap<>();
        // The stored time stamp is taken at insert time, not supplied by the caller.
        parameterMap.put("time_stamp", System.currentTimeMillis());
        parameterMap.put("room_id", roomId);
        parameterMap.put("uid", uid);
        parameterMap.put("message", message);
        final boolean ok = service.execute("insert_room_private_message", parameterMap) != 0;
        // Failures are logged under LOG_TAG as well as reported through the return value.
        if (!ok) {
            LogUtils.error(LOG_TAG, "insertRoomPrivateMessage Fail");
        }
        return ok;
    }

    /**
     * 将消息内容写入消息表
     */
    public synchronized boolean insertMessageInTb(LocalMessageResult msgBean) {
        // Only a non-null bean is written; read status is not among the parameters, unlike
        // updateLocalMessageStatus.
        if (msgBean == null) {
            return false;
        }
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", msgBean.getUid());
        parameterMap.put("fid", msgBean.getFid());
        parameterMap.put("bean_count", msgBean.getBeanCount());
        parameterMap.put("spend_coin", msgBean.getSpendCoin());
        parameterMap.put("title", msgBean.getTitle());
        parameterMap.put("message", msgBean.getMessage());
        parameterMap.put("link_url", msgBean.getLinkUrl());
        parameterMap.put("avatar", msgBean.getAvatar());
        parameterMap.put("cover", msgBean.getCover());
        parameterMap.put("send_status", msgBean.getSendStatus());
        parameterMap.put("time_stamp", msgBean.getTimeStamp());
        parameterMap.put("seconds", msgBean.getSeconds());
        parameterMap.put("tag", msgBean.getTag());
        parameterMap.put("type", msgBean.getType());

        return service.execute("insert_message_in_tb", parameterMap) != 0;
    }

    /**
     * 查询消息的本地 id，查不到时返回 -1
     */
    public synchronized int queryMessageId(LocalMessageResult msgBean) {
        // The lookup passes uid, fid, send status and time stamp from the bean; insertMessageInTb
        // writes all four of these, so the bean used for the insert can be reused here.
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("uid", msgBean.getUid());
        parameterMap.put("fid", msgBean.getFid());
        parameterMap.put("send_status", msgBean.getSendStatus());
        parameterMap.put("time_stamp", msgBean.getTimeStamp());
        final Map<String, Object> map = service.executeForMap("query_message_id", parameterMap);
        if (map == null) {
            return -1;
        } else {
            // The _id column is read through toString and parsed as an int.
            return Integer.parseInt(map.get("_id").toString());
        }
    }
}
