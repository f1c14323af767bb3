/*
 * Plain holder of seven string fields filled through setters, able to cross between components as
 * a Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so adding or moving a field means changing both together. Levels and the server id are
 * kept as text, and nothing here checks their contents.
 */
package com.pridanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's role, set by the game and handed to the SDK for tracking and payment.
 */
public class GameRoleInfo implements Parcelable {
    private String gameRoleId;
    private String gameRoleName;
    private String gameUserLevel;
    private String vipLevel;
    private String serverId;
    private String serverName;
    private String uid;

    public GameRoleInfo() {
    }

    /**
     * Reads back in the order gameRoleId, gameRoleName, gameUserLevel, vipLevel, serverId,
     * serverName, uid; any mismatch with writeToParcel would shift each value into the wrong
     * field.
     */
    protected GameRoleInfo(Parcel in) {
        gameRoleId = in.readString();
        gameRoleName = in.readString();
        gameUserLevel = in.readString();
        vipLevel = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        uid = in.readString();
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public String getGameUserLevel() {
        return gameUserLevel;
    }

    public void setGameUserLevel(String gameUserLevel) {
        this.gameUserLevel = gameUserLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays
     * from a parcel.
     */
    public static final Creator<GameRoleInfo> CREATOR = new Creator<GameRoleInfo>() {
        @Override
        public GameRoleInfo createFromParcel(Parcel in) {
            return new GameRoleInfo(in);
        }

        @Override
        public GameRoleInfo[] newArray(int size) {
            return new GameRoleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameRoleId);
        dest.writeString(gameRoleName);
        dest.writeString(gameUserLevel);
        dest.writeString(vipLevel);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(uid);
    }
}
