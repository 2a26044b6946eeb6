/*
 * Member address record read from JSON. Because it is Serializable, it can be placed in an Intent
 * or Bundle extra. Contact, name and location fields have setters, so callers can edit them.
 * baiduAddress, detailAddress and isOutRange can only be filled from parsing.
 */
package cn.cyrenia.mcd.vo.reserve.liveService;

import java.io.Serializable;

/**
 * 会员的收货地址；location 为 "lng,lat"，isOutRange 为 "1" 时商家配送到该地址
 */
public class MyAddressListInfroVo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String addressId;
    private String addressName;
    private String baiduAddress;
    private String detailAddress;
    private String contactPerson;
    private String sex;
    private String contactPhone;
    /**
     * Same "lng,lat" order as YYGYContants.LOCATION, for example "121.5,31.2".
     */
    private String location;
    private String isOutRange;

    public String getAddressId() {
        return addressId;
    }

    /**
     * Setters change only this copy; nothing is sent to the server from here.
     */
    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getBaiduAddress() {
        return baiduAddress;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIsOutRange() {
        return isOutRange;
    }
}
