/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): groups and their members. */
package com.tencent.imsdk.v2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupManager {
    V2TIMGroupManager() {
    }

    /** filter: 0 all, 1 owner, 4 ordinary members; nextSeq: 0 for the first page, then the result's cursor. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        ImHttp.call("GET", "/im/group/members", ImHttp.params("group_id", groupID, "filter", filter, "next_seq", nextSeq), data -> {
            JsonObject page = data.getAsJsonObject();
            List<V2TIMGroupMemberFullInfo> members = new ArrayList<>();
            for (JsonElement row : page.getAsJsonArray("members")) {
                members.add(new V2TIMGroupMemberFullInfo(row.getAsJsonObject()));
            }
            return new V2TIMGroupMemberInfoResult(members, ImHttp.num(page, "next_seq"));
        }, callback);
    }
}
