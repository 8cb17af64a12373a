/*
 * Extends User with the signed-in user's numeric id, permission strings, region, district, share
 * count and invitation token, all plain fields with getters and setters.
 */
package com.belrarel.app.model;

public class CurrentUser extends User {

    private Integer id;

    /**
     * The array is stored and returned as the same reference, not a copy, so changes made through
     * the array given to setPermissions or returned by getPermissions are seen by both.
     */
    private String[] permissions;

    private Region userRegion;

    private District userDistrict;

    private Integer shares;

    private String invitationToken;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public Region getUserRegion() {
        return userRegion;
    }

    public void setUserRegion(Region userRegion) {
        this.userRegion = userRegion;
    }

    public District getUserDistrict() {
        return userDistrict;
    }

    public void setUserDistrict(District userDistrict) {
        this.userDistrict = userDistrict;
    }

    public Integer getShares() {
        return shares;
    }

    public void setShares(Integer shares) {
        this.shares = shares;
    }

    public String getInvitationToken() {
        return invitationToken;
    }

    public void setInvitationToken(String invitationToken) {
        this.invitationToken = invitationToken;
    }
}
