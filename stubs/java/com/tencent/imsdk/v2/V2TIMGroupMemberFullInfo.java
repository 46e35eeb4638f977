/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): one member of a group. */
package com.tencent.imsdk.v2;

import com.google.gson.JsonObject;

/**
 * Only the user ID, nickname and face URL are kept; the SDK's class also carries other member
 * fields, such as the group name card and the member's role, which this stub does not have.
 */
public class V2TIMGroupMemberFullInfo {
    private final String userID;
    private final String nickName;
    private final String faceUrl;

    V2TIMGroupMemberFullInfo(JsonObject row) {
        userID = ImHttp.str(row, "user_id");
        nickName = ImHttp.str(row, "nick_name");
        faceUrl = ImHttp.str(row, "face_url");
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
