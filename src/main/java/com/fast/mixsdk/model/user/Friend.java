/*
 * Describes one friend of a role through public fields and turns it into a JSON object for the
 * game data's friend list.
 */
package com.fast.mixsdk.model.user;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend {
    /**
     * 角色id
     */
    public int roleId;
    /**
     * 友好值
     */
    public int intimacy;
    /**
     * 好友id
     */
    public int nexusId;
    /**
     * 好友名称
     */
    public String nexusName;

    public Friend() {
    }

    public Friend(int roleId, int intimacy, int nexusId, String nexusName) {
        this.roleId = roleId;
        this.intimacy = intimacy;
        this.nexusId = nexusId;
        this.nexusName = nexusName;
    }

    /**
     * Uses lowercase keys roleid, intimacy, nexusid and nexusname; a null nexusName leaves that
     * key out, and on a JSONException the partly filled object is still returned.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roleid", roleId);
            jsonObject.put("intimacy", intimacy);
            jsonObject.put("nexusid", nexusId);
            jsonObject.put("nexusname", nexusName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return getJsonObject().toString();
    }
}
