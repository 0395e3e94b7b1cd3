/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.licensing.common.util;

import org.osgi.framework.Version;

/**
 * The licensed product: its id, version and name, and its ids on license servers.
 */
public class ProductInformation {

	private String productId;

	private Version productVersion;

	private String productName;

	private String flexFeatureId;

	private String flexVersionId;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Version getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(Version productVersion) {
		this.productVersion = productVersion;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/** @return the feature id of the product on license servers, or null */
	public String getFlexFeatureId() {
		return flexFeatureId;
	}

	public void setFlexFeatureId(String flexFeatureId) {
		this.flexFeatureId = flexFeatureId;
	}

	/** @return the version id of the product on license servers, or null */
	public String getFlexVersionId() {
		return flexVersionId;
	}

	public void setFlexVersionId(String flexVersionId) {
		this.flexVersionId = flexVersionId;
	}
}
