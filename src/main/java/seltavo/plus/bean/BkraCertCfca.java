/*
 * Holds the data for one certificate application as a mutable Java bean: a set of private fields,
 * each with a plain getter and setter and no checks or conversions. CFCACertInput.getApplyXml
 * reads many of these fields through their getters and writes them into the Body of an apply
 * request. Some fields are not read by that builder, such as userDn, serialNo, authCode,
 * certStatus, applyTime, sequenceNo, isDeletable, uniCode and useOldKey. All fields are objects
 * (String, Long, Short, Integer), so any of them may be null until a setter is called.
 */
package seltavo.plus.bean;

import java.io.Serializable;

/**
 * Implements Serializable, so every field must itself be serializable; all current fields are
 * Strings or boxed numbers, which are. Setters store the reference passed in without copying or
 * validating it.
 */
public class BkraCertCfca  implements Serializable {
	private String userDn;
	private String certType;
	private Long branchId;
	/**
	 * Boxed Short rather than short, so an unset status stays null instead of defaulting to 0.
	 */
	private Short certStatus;
	private String serialNo;
	private String authCode;
	private Short duration;
	/**
	 * applyTime, startTime and endTime are Longs; getApplyXml writes startTime and endTime into
	 * StartTime and EndTime as their decimal text.
	 */
	private Long applyTime;
	private Long startTime;
	private Long endTime;
	private String keyAlg;
	private Short keyLength;
	private Integer sequenceNo;// 序列号
	private String email;
	private Short isDeletable;
	private String domainName;
	private String userName;// 客户名称
	private Integer customerType;// 客户识别类型
	private String userNameIndn;// 客户名称（Dn中）
	private String identType;
	private String identNo;
	private String address;
	/**
	 * addemailExt and addidentNoext are Shorts written unescaped into AddEmailExt and
	 * AddIdentNoExt by getApplyXml.
	 */
	private Short addemailExt;
	private Short addidentNoext;
	private String phoneNo;
	private String selfExtvalue;
	private String userIdent;
	
	/**
	 * Not read by any XML builder in CFCACertInput.
	 */
	private String uniCode;
	
	public String getUniCode() {
		return uniCode;
	}

	public void setUniCode(String uniCode) {
		this.uniCode = uniCode;
	}

	public String getUseOldKey() {
		return useOldKey;
	}

	public void setUseOldKey(String useOldKey) {
		this.useOldKey = useOldKey;
	}

	/**
	 * Backing field for the two accessors declared above it. The update, change and reissue
	 * builders take UseOldKey as a separate String parameter, not from this bean.
	 */
	private String useOldKey;

	public String getUserDn() {
		return userDn;
	}

	public void setUserDn(String userDn) {
		this.userDn = userDn;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	/**
	 * getApplyXml writes this value into an element named BranchCode, not BranchId.
	 */
	public Long getBranchId() {
		return branchId;
	}

	public void setBranchId(Long branchId) {
		this.branchId = branchId;
	}

	public Short getCertStatus() {
		return certStatus;
	}

	public void setCertStatus(Short certStatus) {
		this.certStatus = certStatus;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public Short getDuration() {
		return duration;
	}

	public void setDuration(Short duration) {
		this.duration = duration;
	}

	public Long getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(Long applyTime) {
		this.applyTime = applyTime;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public String getKeyAlg() {
		return keyAlg;
	}

	public void setKeyAlg(String keyAlg) {
		this.keyAlg = keyAlg;
	}

	public Short getKeyLength() {
		return keyLength;
	}

	public void setKeyLength(Short keyLength) {
		this.keyLength = keyLength;
	}

	public Integer getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(Integer sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Short getIsDeletable() {
		return isDeletable;
	}

	public void setIsDeletable(Short isDeletable) {
		this.isDeletable = isDeletable;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getCustomerType() {
		return customerType;
	}

	public void setCustomerType(Integer customerType) {
		this.customerType = customerType;
	}

	public String getUserNameIndn() {
		return userNameIndn;
	}

	public void setUserNameIndn(String userNameIndn) {
		this.userNameIndn = userNameIndn;
	}

	public String getIdentType() {
		return identType;
	}

	public void setIdentType(String identType) {
		this.identType = identType;
	}

	public String getIdentNo() {
		return identNo;
	}

	public void setIdentNo(String identNo) {
		this.identNo = identNo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Short getAddemailExt() {
		return addemailExt;
	}

	public void setAddemailExt(Short addemailExt) {
		this.addemailExt = addemailExt;
	}

	public Short getAddidentNoext() {
		return addidentNoext;
	}

	public void setAddidentNoext(Short addidentNoext) {
		this.addidentNoext = addidentNoext;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getSelfExtvalue() {
		return selfExtvalue;
	}

	public void setSelfExtvalue(String selfExtvalue) {
		this.selfExtvalue = selfExtvalue;
	}

	public String getUserIdent() {
		return userIdent;
	}

	public void setUserIdent(String userIdent) {
		this.userIdent = userIdent;
	}
}
