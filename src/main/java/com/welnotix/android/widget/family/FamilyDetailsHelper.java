/*
 * Loads paged family lists (topics, stars and members) through FamilyAPI and keeps each list in
 * the object cache under a key built from the list type and familyId. Callers set familyId and
 * listType, then call requestPage; the current type picks one request, and the asynchronous
 * callback reports only flags through OnDetailsResultBackListener, so callers read the data back
 * with getTopicCache, getStarCache or getMemberCache. Each success also writes the list's total
 * count into the cached family info, keyed MY_FAMILY for the user's own family and
 * FAMILY_INFO_BY_ID plus the id otherwise. On a refresh with a cached list already present, the
 * new page is merged into it through FamilyUtils and the merged object is stored; otherwise the
 * new page replaces the cache.
 */
package com.welnotix.android.widget.family;

import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.data.FamilyStar;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyMemberListResult;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.cloudapi.result.FamilyTopicListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.FamilyUtils;

import java.util.Collections;

public class FamilyDetailsHelper {

    /**
     * isLastPage is judged against the size passed to requestPage, not against this constant.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * isRefresh echoes the requestPage argument, isLastPage is true when the stored list is
     * shorter than the requested size, and type names the list that finished.
     */
    public interface OnDetailsResultBackListener {
        void onSuccess(boolean isRefresh, boolean isLastPage, Enums.FamilyDetailsListType type);

        void onFailure(boolean isRefresh, Enums.FamilyDetailsListType type);
    }

    /**
     * Stays 0 until setFamilyId; it is read when the request is made and again when cache keys are
     * built in the callback.
     */
    private long familyId;

    private OnDetailsResultBackListener listener;

    /**
     * Defaults to topics, so requestPage loads topics until setListType is called.
     */
    private Enums.FamilyDetailsListType listType = Enums.FamilyDetailsListType.FAMILY_TOPIC;

    public FamilyDetailsHelper(OnDetailsResultBackListener listener) {
        this.listener = listener;
    }

    /**
     * Key is the type's cache ID name followed by the family id, e.g. FAMILY_STAR with id 42 gives
     * "FAMILY_STAR_LIST_BY_ID42"; an unlisted type falls back to the topic prefix.
     */
    private String cacheKeyFor(Enums.FamilyDetailsListType type) {
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case FAMILY_TOPIC: {
                builder.append(ObjectCacheID.FAMILY_TOPIC_LIST_BY_ID.name());
            }
            break;
            case FAMILY_STAR: {
                builder.append(ObjectCacheID.FAMILY_STAR_LIST_BY_ID.name());
            }
            break;
            case FAMILY_MEMBER: {
                builder.append(ObjectCacheID.FAMILY_MEMBER_LIST_BY_ID.name());
            }
            break;
            default: {
                builder.append(ObjectCacheID.FAMILY_TOPIC_LIST_BY_ID.name());
            }
            break;
        }
        builder.append(String.valueOf(familyId));
        return builder.toString();
    }

    /**
     * Uses the current familyId, so it reads a different entry once setFamilyId changes it.
     */
    public Object getCached(Enums.FamilyDetailsListType type) {
        return Cache.getCachedObject(cacheKeyFor(type));
    }

    private void cacheResult(Enums.FamilyDetailsListType type, Object result) {
        Cache.saveObject(cacheKeyFor(type),result);
    }

    /**
     * Dispatches on the stored listType; the listener is called later from the request callback,
     * not before this returns.
     */
    public void requestPage(final boolean isRefresh, final int page, final int size) {
        switch (listType) {
            case FAMILY_TOPIC: {
                requestTopics(isRefresh, page, size);
            }
            break;
            case FAMILY_STAR: {
                requestStars(isRefresh, page, size);
            }
            break;
            case FAMILY_MEMBER: {
                requestMembers(isRefresh, page, size);
            }
            break;
            default: {
                requestTopics(isRefresh, page, size);
            }
            break;
        }
    }


    /**
     * page is passed before size here, while the member and topic calls pass size before page.
     */
    private void requestStars(final boolean isRefresh, final int page, final int size) {
        FamilyAPI.listFamilyStars(familyId, page, size).execute(new RequestCallback<FamilyStarListResult>() {

            @Override
            public void onRequestFailure(FamilyStarListResult baseResult) {
                // Failure only notifies the listener; neither cache entry is touched.
                if (listener != null) {
                    listener.onFailure(isRefresh, Enums.FamilyDetailsListType.FAMILY_STAR);
                }
            }

            @Override
            public void onRequestSuccess(FamilyStarListResult baseResult) {

                // A null result or a missing listener ends the callback before anything is cached
                // or counted.
                if (baseResult == null) {
                    return;
                }

                if (listener == null) {
                    return;
                }

                // Each star's shown visitor count is replaced by its real count before the list is
                // stored.
                for (int i = 0; i < baseResult.getDataList().size(); i++) {
                    FamilyStar star = baseResult.getDataList().get(i);
                    star.setVisitorCount(star.getRealVisitorCount());
                }

                boolean isLastPage = false;

                // Keeps the family info's star count in step with the total the list response
                // reports.
                FamilyInfoResult info = (FamilyInfoResult) Cache.getCachedObject(familyCacheKey());
                if (info != null && info.getData() != null) {
                    info.getData().setStarCount(baseResult.getCount());
                    Cache.saveObject(familyCacheKey(), info);
                }

                FamilyStarListResult cached = getStarCache();
                // Only a refresh with an existing cache merges; baseResult then points at the
                // cached object, so page, size and isLastPage below describe the merged list.
                if (isRefresh && cached != null) {
                    FamilyUtils.mergeStarList(cached, baseResult);
                    baseResult = cached;
                }

                baseResult.setPage(page);
                baseResult.setSize(size);
                // With size 20, a list of 13 items gives true and one of 20 gives false.
                isLastPage = baseResult.getDataList().size() < size;

                cacheResult(Enums.FamilyDetailsListType.FAMILY_STAR,baseResult);

                listener.onSuccess(isRefresh, isLastPage, Enums.FamilyDetailsListType.FAMILY_STAR);
            }
        });
    }

    private void requestMembers(final boolean isRefresh, final int page, final int size) {
        FamilyAPI.listFamilyMembers(familyId, size, page).execute(new RequestCallback<FamilyMemberListResult>() {

            @Override
            public void onRequestFailure(FamilyMemberListResult baseResult) {
                if (listener != null) {
                    listener.onFailure(isRefresh, Enums.FamilyDetailsListType.FAMILY_MEMBER);
                }
            }

            @Override
            public void onRequestSuccess(FamilyMemberListResult baseResult) {
                if (baseResult == null) {
                    return;
                }

                if (listener == null) {
                    return;
                }

                boolean isLastPage = false;

                // On a non-refresh load the page is reversed, the member count is updated, then
                // leaders are moved to the front and the big leader to index 0. Trace: [m1, L1,
                // m2, BL] reverses to [BL, m2, L1, m1]; with leaders [L1] it becomes [L1, BL, m2,
                // m1], then [BL, L1, m2, m1].
                if (!isRefresh) {
                    Collections.reverse(baseResult.getDataList());
                    FamilyInfoResult cached = (FamilyInfoResult) Cache.getCachedObject(familyCacheKey());
                    if (cached != null && cached.getData() != null) {
                        cached.getData().setMemberCount(baseResult.getCount());
                        Cache.saveObject(familyCacheKey(), cached);

                        // Leaders go to the top of the list, the big leader first
                        if (cached.getData().getLeaders() != null && cached.getData().getLeaders().size() != 0) {
                            // removeAll and remove match members through their equals method, so
                            // leaders already in the page are not listed twice only if that method
                            // matches them.
                            baseResult.getDataList().removeAll(cached.getData().getLeaders());
                            baseResult.getDataList().addAll(0, cached.getData().getLeaders());
                        }

                        if (cached.getData().getBigLeader() != null) {
                            baseResult.getDataList().remove(cached.getData().getBigLeader());
                            baseResult.getDataList().add(0, cached.getData().getBigLeader());
                        }
                    }
                }

                FamilyMemberListResult cached = getMemberCache();
                // Same merge rule as stars; the reorder above is skipped on refresh, so merged
                // pages keep server order.
                if (isRefresh && cached != null) {
                    FamilyUtils.mergeMemberList(cached, baseResult);
                    baseResult = cached;
                }

                baseResult.setPage(page);
                baseResult.setSize(size);
                isLastPage = baseResult.getDataList().size() < size;

                cacheResult(Enums.FamilyDetailsListType.FAMILY_MEMBER, baseResult);

                listener.onSuccess(isRefresh, isLastPage, Enums.FamilyDetailsListType.FAMILY_MEMBER);
            }
        });
    }

    /**
     * size is passed before page, as in the member request.
     */
    private void requestTopics(final boolean isRefresh, final int page, final int size) {
        FamilyAPI.listFamilyTopics(familyId, size, page).execute(new RequestCallback<FamilyTopicListResult>() {

            @Override
            public void onRequestFailure(FamilyTopicListResult baseResult) {
                if (listener != null) {
                    listener.onFailure(isRefresh, Enums.FamilyDetailsListType.FAMILY_TOPIC);
                }
            }

            @Override
            public void onRequestSuccess(FamilyTopicListResult baseResult) {

                if (baseResult == null) {
                    return;
                }

                if (listener == null) {
                    return;
                }

                boolean isLastPage = false;

                // Updates the cached family topic count from the response total before the list
                // itself is stored.
                FamilyInfoResult cached = (FamilyInfoResult) Cache.getCachedObject(familyCacheKey());
                if (cached != null && cached.getData() != null) {
                    cached.getData().setTopicCount(baseResult.getCount());
                    Cache.saveObject(familyCacheKey(), cached);
                }

                // On refresh the new topics are merged into the cached list and that object is
                // kept; otherwise the new page replaces it.
                FamilyTopicListResult cache2 = getTopicCache();
                if (isRefresh && cache2 != null) {
                    FamilyUtils.mergeTopicList(cache2, baseResult);
                    baseResult = cache2;
                }

                baseResult.setPage(page);
                baseResult.setSize(size);
                isLastPage = baseResult.getDataList().size() < size;

                cacheResult(Enums.FamilyDetailsListType.FAMILY_TOPIC, baseResult);

                listener.onSuccess(isRefresh, isLastPage, Enums.FamilyDetailsListType.FAMILY_TOPIC);
            }
        });
    }

    /**
     * Takes effect on the next requestPage; requests already sent still report their own type.
     */
    public void setListType(Enums.FamilyDetailsListType listType) {
        this.listType = listType;
    }

    public void setFamilyId(long mFamilyId) {
        familyId = mFamilyId;
    }

    /**
     * The user info data is read without an isLoggedIn check; the user's own family maps to
     * MY_FAMILY and any other id to FAMILY_INFO_BY_ID plus the id.
     */
    private String familyCacheKey() {
        if (UserUtils.getUserInfoResult().getData().getFamily() != null &&
                familyId == UserUtils.getUserInfoResult().getData().getFamily().getFamilyId()) {
            return ObjectCacheID.MY_FAMILY.name();
        }
        return ObjectCacheID.FAMILY_INFO_BY_ID.name() + familyId;
    }


    /**
     * Builds the same key as familyCacheKey by the same condition, for callers outside this class.
     */
    public String getCacheKey() {
        return (UserUtils.getUserInfoResult().getData().getFamily() != null &&
                familyId == UserUtils.getUserInfoResult().getData().getFamily().getFamilyId()) ?
                ObjectCacheID.MY_FAMILY.name() :
                (ObjectCacheID.FAMILY_INFO_BY_ID.name() + familyId);
    }


    /**
     * Each cached getter casts the stored object, so the entry under a type's key must hold that
     * type's result class.
     */
    public FamilyMemberListResult getMemberCache() {
        return (FamilyMemberListResult) getCached(Enums.FamilyDetailsListType.FAMILY_MEMBER);
    }


    public FamilyStarListResult getStarCache() {
        return (FamilyStarListResult) getCached(Enums.FamilyDetailsListType.FAMILY_STAR);
    }


    public FamilyTopicListResult getTopicCache() {
        return (FamilyTopicListResult) getCached(Enums.FamilyDetailsListType.FAMILY_TOPIC);
    }


    public Enums.FamilyDetailsListType getListType() {
        return listType;
    }


    public long getFamilyId2() {
        return familyId;
    }

}
