/*
 * Holds the role fields that GBHttpHelper.enterGameRequest copies into the statistics body under
 * the same names. All are strings, so the level is sent as text. A field left unset stays null and
 * is then left out of the JSON, because JSONObject.put with a null value removes the key.
 */
package com.nortalio.sdk.data;

/**
 * The role that enters the game, for the platform's statistics.
 */
public class GBStatisticsParames {
    private String roleName;
    private String roleId;
    private String serverId;
    private String roleLevel;

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
