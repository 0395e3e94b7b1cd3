/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.pa.internal.model;

/**
 * A customer site of the entitlement (Passport Advantage) service: its number, name and address.
 */
public class Site {

	private final String number;
	private final String name;
	private final String address;
	private final String city;
	private final String state;
	private final String zip;
	private final String country;

	public Site(String number, String name, String address, String city, String state, String zip, String country) {
		this.number = number;
		this.name = name;
		this.address = address;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.country = country;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public String getCountry() {
		return country;
	}

	public String toString() {
		return number;
	}
}
