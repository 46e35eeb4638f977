/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): a group the user is in. */
package com.tencent.imsdk.v2;

import com.google.gson.JsonObject;

public class V2TIMGroupInfo {
    private final String groupID;
    private final String groupName;

    V2TIMGroupInfo(JsonObject row) {
        groupID = ImHttp.str(row, "group_id");
        groupName = ImHttp.str(row, "name");
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }
}
