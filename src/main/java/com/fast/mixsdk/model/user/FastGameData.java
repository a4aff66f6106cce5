/*
 * Carries the role and account data a game reports at fixed moments, with dataType holding one of
 * the constants 1 to 5 to say which moment. Values go in through setters that mostly return the
 * same instance so calls can be chained; setCreateRoleTime is the one that returns nothing.
 * Several getters substitute "无" or "0" when the stored string is null or empty, while the rest
 * hand back the raw field. Friends can be supplied either as a ready JSON string or as a list of
 * Friend objects, and getJsonFriend turns whichever is present into one string.
 */
package com.fast.mixsdk.model.user;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class FastGameData {
    //=============固定的常量定义=============
    //选择服务器时上报
    public static final int SELECT_SERVER = 1;

    //创建角色时上报
    public static final int CREATE_ROLE = 2;

    //进入游戏时上报
    public static final int ENTER_GAME = 3;

    //等级提升时上报
    public static final int LEVEL_UP = 4;

    //退出游戏时上报
    public static final int EXIT_GAME = 5;

    //=============fields 区域=============
    private int dataType; //类型
    /**
     * Role, server, VIP and creation-time values are strings whose getters return them unchanged,
     * so they come back null if never set.
     */
    private String roleId; //角色ID
    private String roleLevel; //角色等级
    private String roleName; //角色名称
    private String serverId; //服务器ID
    private String gameServerId; //游戏服务器ID
    private String serverName; //服务器名称
    private String vipLevel; //vip等级
    private String createRoleTime; //角色创建时间
    /**
     * moneyNum and power are primitives and read 0 until set.
     */
    private long moneyNum; //游戏币余额
    private long power; //角色战力
    private String profession; //角色职业，为空时返回“无”
    private String professionId; //角色职业编号，为空时返回0
    private String jsonFriend; //角色好友列表 json 字符串见 Friend模型
    /**
     * getFriend hands back this same list object, so changes made through it show up in later
     * getJsonFriend calls while jsonFriend is empty.
     */
    private ArrayList<Friend> friend; //角色好友列表
    private String gender; //角色性别，为空时返回“无”
    private String partyId; //工会ID，为空时返回0
    private String partyName; //工会名称，为空时返回“无”
    private String partyRoleId; //工会角色的ID，为空时返回0
    private String partyRoleName; //工会角色名称，为空时返回“无”

    /**
     * A non-empty jsonFriend always wins over the friend list; the list is serialized only when
     * jsonFriend is null or empty.
     */
    public String getJsonFriend() {
        //如果jsonFriend为空，那就从friend列表生成
        if (TextUtils.isEmpty(jsonFriend)) {
            // A null list yields the literal "{}", whereas an empty list yields "[]" from the loop
            // below.
            if (this.friend != null) {
                // The array is rebuilt on every call and is not cached back into jsonFriend, so
                // later changes to the list show up.
                JSONArray jsonArray = new JSONArray();
                for (Friend friend : this.friend) {
                    // Each entry becomes one object built by Friend.getJsonObject, so a list of
                    // two friends gives a two-element array.
                    jsonArray.put(friend.getJsonObject());
                }
                return jsonArray.toString();
            } else {
                 return "{}";
            }
        }
        // The stored string is returned as given; it is not checked to be valid JSON.
        return jsonFriend;
    }

    public FastGameData setJsonFriend(String jsonFriend) {
        this.jsonFriend = jsonFriend;
        return this;
    }

    public String getCreateRoleTime() {
        return createRoleTime;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in the middle of a setter
     * chain.
     */
    public void setCreateRoleTime(String createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    public int getDataType() {
        return dataType;
    }

    public FastGameData setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Friend> getFriend() {
        return friend;
    }

    public FastGameData setFriend(ArrayList<Friend> friend) {
        this.friend = friend;
        return this;
    }

    public String getGender() {
        // Both null and "" map to "无"; a string of spaces is returned as is, since
        // TextUtils.isEmpty checks only for null or zero length.
        return TextUtils.isEmpty(gender) ? "无" : gender;
    }

    public FastGameData setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public long getMoneyNum() {
        return moneyNum;
    }

    public FastGameData setMoneyNum(long moneyNum) {
        this.moneyNum = moneyNum;
        return this;
    }

    public String getPartyId() {
        // Empty or null ID fields (party, party role, profession) read as the string "0", while
        // the name-like fields read as "无".
        return TextUtils.isEmpty(partyId) ? "0" : partyId;
    }

    public FastGameData setPartyId(String partyId) {
        this.partyId = partyId;
        return this;
    }

    public String getPartyName() {
        return TextUtils.isEmpty(partyName) ? "无" : partyName;
    }

    public FastGameData setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public String getPartyRoleId() {
        return TextUtils.isEmpty(partyRoleId) ? "0" : partyRoleId;
    }

    public FastGameData setPartyRoleId(String partyRoleId) {
        this.partyRoleId = partyRoleId;
        return this;
    }

    public String getPartyRoleName() {
        return TextUtils.isEmpty(partyRoleName) ? "无" : partyRoleName;
    }

    public FastGameData setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
        return this;
    }

    public long getPower() {
        return power;
    }

    public FastGameData setPower(long power) {
        this.power = power;
        return this;
    }

    public String getProfession() {
        return TextUtils.isEmpty(profession) ? "无" : profession;
    }

    public FastGameData setProfession(String profession) {
        this.profession = profession;
        return this;
    }

    public String getProfessionId() {
        return TextUtils.isEmpty(professionId) ? "0" : professionId;
    }

    public FastGameData setProfessionId(String professionId) {
        this.professionId = professionId;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public FastGameData setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public FastGameData setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public FastGameData setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public FastGameData setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public FastGameData setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public FastGameData setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public FastGameData setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters, so unset values show as null instead of
        // the "无" or "0" defaults, and JsonFriend shows the stored string, not one built from the
        // list.
        return "FastGameData{" +
                "dataType=" + dataType +
                ", roleId='" + roleId + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleName='" + roleName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", gameServerId='" + gameServerId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", createRoleTime='" + createRoleTime + '\'' +
                ", moneyNum=" + moneyNum +
                ", power=" + power +
                ", profession='" + profession + '\'' +
                ", professionId='" + professionId + '\'' +
                ", JsonFriend='" + jsonFriend + '\'' +
                ", friend=" + friend +
                ", gender='" + gender + '\'' +
                ", partyId='" + partyId + '\'' +
                ", partyName='" + partyName + '\'' +
                ", partyRoleId='" + partyRoleId + '\'' +
                ", partyRoleName='" + partyRoleName + '\'' +
                '}';
    }
}
