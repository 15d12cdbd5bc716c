/*
 * String keys under which settings are saved in the config table through DBFrameUtil. They cover
 * login state, the service base address, user profile fields and display options. Only the string
 * values reach the database, so renaming a constant is harmless. Changing a value, though, leaves
 * rows saved under the old key unreachable.
 */
package com.quaralia.ztb.bizlogic.dbservice;

public class ConfigKey {

	/**设置登陆账号
	 */
	public final static  String loginid="loginid";
		
	/**
	设置登陆密码信息(如需记住密码)
	 */
	public final static String Password="Password";
	/**
	 登录成功后返回的用户Guid
	 */
	public final static String userguid="userguid";
	/**
	 是否已经登陆
	 */
	public final static String isLogin="isLogin";
	/**
	 * 设置自动登录
	 */
	public final static String autologin="autologin";
	/**
	 * 设置记住密码
	 */
	public final static String rempass="rempass";
    
    public final static String webserviceurl="webserviceurl";
    public final static String skinName = "skinName";
    public static final String isFullScreen = "isFullScreen";
    public static final String UserName = "UserName";
    public static final String UserPetName = "UserPetName";
    public static final String UserIdCard = "UserIdCard";
    public static final String UserPhoneNo = "UserPhoneNo";
    public static final String UserEmail = "UserEmail";
    /**
     * The stored key is lower case even though the constant's name is not; lookups match on this
     * string, not on the name.
     */
    public static final String DanWeiGuid = "danweiguid";
    public static final String DanWeiName = "danweiname";
    public static final String dsTime = "dsTime";
    
    public static final String UserheadImagePath="UserheadImagePath";
    public static final String ImagePass="imagepass";
    public static final String RunImagePass="runimagepass";
    
    public static final String isMsgPush="isMsgPush";
}
