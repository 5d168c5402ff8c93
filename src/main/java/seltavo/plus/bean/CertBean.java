/*
 * Holds the key material and identifiers for one application and platform certificate pair as
 * plain mutable fields with getters and setters and no validation. Both certificate ids start at
 * the same literal default, and every other field stays null until set.
 */
package seltavo.plus.bean;

public class CertBean {
	private String priKey;
	private String appCert;
	private String platCert;
	
	/**
	 * The default stays until setAppCertId is called; passing null stores null rather than
	 * restoring the default. platCertId behaves the same way.
	 */
	private String appCertId = "1234567812345678";

	private String platCertId = "1234567812345678";
	
	private String hsmKeyIndex;
	
	private String hsmType;

	public String getHsmType() {
		return hsmType;
	}

	public void setHsmType(String hsmType) {
		this.hsmType = hsmType;
	}

	public String getHsmKeyIndex() {
		return hsmKeyIndex;
	}

	public void setHsmKeyIndex(String hsmKeyIndex) {
		this.hsmKeyIndex = hsmKeyIndex;
	}

	public String getPriKey() {
		return priKey;
	}

	public void setPriKey(String priKey) {
		this.priKey = priKey;
	}

	public String getAppCert() {
		return appCert;
	}

	public void setAppCert(String appCert) {
		this.appCert = appCert;
	}

	public String getPlatCert() {
		return platCert;
	}

	public void setPlatCert(String platCert) {
		this.platCert = platCert;
	}

	public String getAppCertId() {
		return appCertId;
	}

	public void setAppCertId(String appCertId) {
		this.appCertId = appCertId;
	}

	public String getPlatCertId() {
		return platCertId;
	}

	public void setPlatCertId(String platCertId) {
		this.platCertId = platCertId;
	}
}
