/*
 * Holds a user's profile as plain fields with getters and setters, moved between the server's JSON
 * and a USER_ENTITY row with no conversion of its own. Since the field names act as JSON keys and
 * UserEntityDao calls every getter and setter by name, renaming a field or accessor means changing
 * that DAO as well.
 */
package com.jalriren.cet6.dao;

/**
 * 登录用户的资料。Gson fills it from the server's "user" object (field names are its keys); the
 * DAO keeps it in USER_ENTITY keyed by uid.
 */
public class UserEntity {

    /**
     * This is the primary key in USER_ENTITY. It must be set before the entity is saved, since
     * UserEntityDao binds it without a null check.
     */
    private String uid;
    private String openid;
    private String unionid;
    private String logintype;
    private String nickname;
    private String real_name;
    private String face;
    /**
     * The numeric fields are boxed Integer, so a key missing from the JSON stays null and is
     * stored as SQL NULL rather than 0.
     */
    private Integer age;
    private Integer sex;
    private Integer grade_id;
    private String grade_name;
    private String school;
    private String school_name;
    private String qq;
    private String weixin;
    private String mobile;
    /**
     * isvip and vip_price stay as text exactly as they arrive; nothing in this class parses them.
     */
    private String isvip;
    private String vip_price;
    private String vipcourseid;
    private String vipcoursename;
    private String freecourseid;
    private String freecoursename;
    private Integer status;
    private String code_url;

    /**
     * UserEntityDao.readEntity creates each entity through this no-argument constructor before
     * filling it.
     */
    public UserEntity() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    /**
     * This can return null, and unboxing it straight into an int then throws NullPointerException;
     * the same holds for sex, grade_id and status.
     */
    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(Integer grade_id) {
        this.grade_id = grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIsvip() {
        return isvip;
    }

    public void setIsvip(String isvip) {
        this.isvip = isvip;
    }

    public String getVip_price() {
        return vip_price;
    }

    public void setVip_price(String vip_price) {
        this.vip_price = vip_price;
    }

    public String getVipcourseid() {
        return vipcourseid;
    }

    public void setVipcourseid(String vipcourseid) {
        this.vipcourseid = vipcourseid;
    }

    public String getVipcoursename() {
        return vipcoursename;
    }

    public void setVipcoursename(String vipcoursename) {
        this.vipcoursename = vipcoursename;
    }

    public String getFreecourseid() {
        return freecourseid;
    }

    public void setFreecourseid(String freecourseid) {
        this.freecourseid = freecourseid;
    }

    public String getFreecoursename() {
        return freecoursename;
    }

    public void setFreecoursename(String freecoursename) {
        this.freecoursename = freecoursename;
    }

    /**
     * When status is absent from the JSON it is null here, so check for null or compare with
     * equals before using it as a number.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * code_url is the last field and maps to the last column, CODE_URL.
     */
    public String getCode_url() {
        return code_url;
    }

    public void setCode_url(String code_url) {
        this.code_url = code_url;
    }
}
