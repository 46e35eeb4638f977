/*
 * Wraps IM SDK conversation, message and group calls and reports each result or error to an
 * IUIKitCallback. loadConversation fetches one page of conversations and filters group
 * conversations against the joined-group ID string from TUIChatService. It converts the remaining
 * conversations to ConversationInfo and stores the SDK's finished flag and next seq, so
 * loadMoreConversation continues from where the last successful page ended. Start with
 * loadConversation(0, ...) to reset paging. The other methods pin, delete, clear history, count
 * unread messages and collect group member avatars, each as a single SDK call.
 */
package com.tencent.qcloud.tuikit.tuiconversation.model;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.util.ConversationUtils;
import com.tencent.qcloud.tuikit.tuiconversation.util.TUIConversationLog;
import com.tencent.qcloud.tuikit.tuiconversation.util.TUIConversationUtils;

import java.util.ArrayList;
import java.util.List;

public class HZConversationProvider {
    private static final String TAG = HZConversationProvider.class.getSimpleName();

    /**
     * Both paging fields are reset when a load starts from seq 0 and set again only on success, so
     * after an error loadMoreConversation retries from the same seq.
     */
    private boolean isFinished = false;
    // 加载会话的游标，通过 nextSeq 可以分页加载会话
    private long nextLoadSeq = 0; // 下一次加载的位置
    private List<V2TIMConversation> v2TIMConversationListFinal;

    private String mJoinedGroupStr="";
    private int pageCur =1;

    /**
     * The SDK answers asynchronously, and every call writes the shared paging fields on success,
     * so when two loads overlap, the one that finishes last decides isFinished and nextLoadSeq.
     * The size argument is passed straight to the SDK as the page size.
     */
    public void loadConversation(long seq,int size, final IUIKitCallback<List<ConversationInfo>> callBack) {
        if (seq == 0) {
            isFinished = false;
            nextLoadSeq = 0;
        }
        V2TIMManager.getConversationManager().getConversationList(seq, size, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onError(int code, String desc) {
                TUIConversationLog.v(TAG, "loadConversation getConversationList error, code = " + code + ", desc = " + desc);
                TUIConversationUtils.callbackOnError(callBack, TAG, code, desc);
            }

            @Override
            public void onSuccess(V2TIMConversationResult result) {
                // This list is filtered in place by remove, and the filtered list is what gets
                // converted and returned.
                List<V2TIMConversation> v2TIMConversationList = result.getConversationList();
                // addNum is decremented on each removal so it always equals the current list size
                // and the loop bound shrinks with it.
                int addNum = v2TIMConversationList.size();
                // 获取最新的JoinedGroupList
                String mJoinedGroupList= TUIChatService.getGroupIDStrs();

                boolean isNotJoinedGroup;
//                ---------------去掉退群的群聊------------
                if (addNum > 0) {
                    for (int i = 0; i < addNum; i++) {
//                        ------去掉已解散的群----
                        String groupID = v2TIMConversationList.get(i).getGroupID();
                        // The check is a substring search on one joined-ID string. For example,
                        // with joined string "ABC123", groupID "ABC" is found, so the group counts
                        // as joined.
                        isNotJoinedGroup = groupID != null &&
                            mJoinedGroupList != null &&
                            !mJoinedGroupList.contains(groupID);
                        // Any group ID containing "ZX-" anywhere qualifies, not only as a prefix.
                        boolean isZXGroup = groupID != null && groupID.contains("ZX-");
                        // A conversation is kept only when it is neither an unjoined nor a "ZX-"
                        // group and either it is a one-to-one chat or the joined list is non-empty.
                        // Unjoined and "ZX-" groups are marked read, then removed. With an empty or
                        // null joined list, every remaining group conversation is removed without
                        // being marked.
                        if (isNotJoinedGroup||isZXGroup) {}else if (groupID == null || !TextUtils.isEmpty(mJoinedGroupList)) {
                            continue;
                        }else {
                            Log.e("dev","该群已解散22=="+groupID);
                            // Removing at i shifts later items left, so i-- makes the next pass
                            // look at the same index again. For example, in [A,B,C], removing B at
                            // i=1 sets i to 0, the loop raises it to 1, and C is checked next.
                            v2TIMConversationList.remove(i);
                            i--;  // 删除了对象，集合的下标就减了1
                            addNum--;
                            continue;
                        }
                        // The read mark is sent without waiting for its result; the conversation
                        // is removed right away, and a failure is only logged.
                        V2TIMManager.getMessageManager().markGroupMessageAsRead(groupID,new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                TUIChatLog.d(TAG, "markGroupMessageAsRead success");
                            }

                            @Override
                            public void onError(int code, String desc) {
                                TUIChatLog.e(TAG, "markGroupMessageAsRead failed, code = " + code + ", desc = " + desc);
                            }
                        });
                        v2TIMConversationList.remove(i);
                        i--;  // 删除了对象，集合的下标就减了1
                        addNum--;
                    }
                }
//                ---------------去掉退群的群聊------------

                List<ConversationInfo> conversionList = ConversationUtils.convertV2TIMConversationList(v2TIMConversationList);
                isFinished = result.isFinished();
                nextLoadSeq = result.getNextSeq();
                TUIConversationUtils.callbackOnSuccess(callBack, conversionList);
            }
        });
    }

    /**
     * When the last page has already arrived, this returns without calling the callback at all, so
     * callers that need an answer should check isLoadFinished first.
     */
    public void  loadMoreConversation(int size,final IUIKitCallback<List<ConversationInfo>> callBack){
        if (isFinished) {
            // 已经拉完了
            return;
        }
        // Reuses the seq saved by the last successful load. It is never 0 after a page that had a
        // next seq, so paging state is not reset here.
        loadConversation(nextLoadSeq,size,callBack);
    }

    public boolean isLoadFinished() {
        return isFinished;
    }


    /**
     * The callback receives the SDK's unread total. On error the callback is never invoked, so
     * callers waiting on it get no reply.
     */
    public void getTotalUnreadMessageCount(final IUIKitCallback<Long> callBack) {
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                TUIConversationUtils.callbackOnSuccess(callBack, aLong);
            }

            @Override
            public void onError(int code, String desc) {}
        });
    }

    /**
     * isTop true pins and false unpins the conversation. On success null is forwarded, since there
     * is no result value.
     */
    public void setConversationTop(String conversationID, boolean isTop, final IUIKitCallback<Void> callback) {
        V2TIMManager.getConversationManager().pinConversation(conversationID, isTop, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                TUIConversationUtils.callbackOnSuccess(callback, null);
            }

            @Override
            public void onError(int code, String desc) {
                TUIConversationUtils.callbackOnError(callback, TAG, code, desc);
            }
        });
    }

    /**
     * Errors are logged and forwarded with their SDK code and description; success forwards null.
     */
    public void deleteConversation(String conversationID, final IUIKitCallback<Void> callback) {
        V2TIMManager.getConversationManager().deleteConversation(conversationID, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                TUIConversationLog.e(TAG, "deleteConversation error:" + code + ", desc:" + desc);
                TUIConversationUtils.callbackOnError(callback, TAG, code, desc);
            }

            @Override
            public void onSuccess() {
                TUIConversationLog.i(TAG, "deleteConversation success");
                TUIConversationUtils.callbackOnSuccess(callback, null);
            }
        });
    }

    /**
     * isGroup alone picks the group or one-to-one SDK call, and conversationID is passed unchanged
     * as that call's ID. Both branches log the same text and forward the result the same way.
     */
    public void clearHistoryMessage(String conversationID, boolean isGroup, final IUIKitCallback<Void> callback) {
        if (isGroup) {
            V2TIMManager.getMessageManager().clearGroupHistoryMessage(conversationID, new V2TIMCallback() {
                @Override
                public void onError(int code, String desc) {
                    TUIConversationLog.e(TAG, "clearConversationMessage error:" + code + ", desc:" + desc);
                    TUIConversationUtils.callbackOnError(callback, TAG, code, desc);
                }

                @Override
                public void onSuccess() {
                    TUIConversationLog.i(TAG, "clearConversationMessage success");
                    TUIConversationUtils.callbackOnSuccess(callback, null);
                }
            });
        } else {
            V2TIMManager.getMessageManager().clearC2CHistoryMessage(conversationID, new V2TIMCallback() {
                @Override
                public void onError(int code, String desc) {
                    TUIConversationLog.e(TAG, "clearConversationMessage error:" + code + ", desc:" + desc);
                    TUIConversationUtils.callbackOnError(callback, TAG, code, desc);
                }

                @Override
                public void onSuccess() {
                    TUIConversationLog.i(TAG, "clearConversationMessage success");
                    TUIConversationUtils.callbackOnSuccess(callback, null);
                }
            });
        }
    }

    public void getGroupMemberIconList(final String groupID, final int iconCount, final IUIKitCallback<List<Object>> callback) {

        // With next seq 0 only the first page of members is requested, so the icons come from that
        // page alone.
        V2TIMManager.getGroupManager().getGroupMemberList(groupID, 0, 0, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onError(int code, String desc) {
                TUIConversationUtils.callbackOnError(callback, code, desc);
                TUIConversationLog.e("ConversationIconView", "getGroupMemberList failed! groupID:" + groupID + "|code:" + code + "|desc: " + desc);
            }

            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                List<V2TIMGroupMemberFullInfo> memberInfoList = v2TIMGroupMemberInfoResult.getMemberInfoList();
                // Caps the icon count at both the member count and iconCount. For example, 12
                // members with iconCount 9 give 9 icons, and 3 members give 3.
                int num = Math.min(memberInfoList.size(), iconCount);
                List<Object> iconObjectList = new ArrayList<>();
                for (int i = 0; i < num; i++) {
                    V2TIMGroupMemberFullInfo info = memberInfoList.get(i);
                    // The list mixes types: an Integer drawable resource for members without a
                    // face URL, or the URL String otherwise. It is typed List<Object> to hold
                    // both.
                    if (TextUtils.isEmpty(info.getFaceUrl())) {
                        iconObjectList.add(R.drawable.default_user_icon);
                    } else {
                        iconObjectList.add(info.getFaceUrl());
                    }
                }
                TUIConversationUtils.callbackOnSuccess(callback, iconObjectList);
            }
        });
    }
}
