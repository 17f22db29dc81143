/*
 * Holds an address fixed once through the constructor, with no setters; of its seven parts only
 * the full address can be read back.
 */
package br.com.vallavel.tysdo.models;

/**
 * Parts of a geocoded address, as MapUtils reads them from android.location.Address.
 */
public class AddressData {

	private String country;
	private String zipCode;
	private String state;
	private String city;
	private String number;
	private String street;
	private String fullAddress;

	/**
	 * All seven arguments are Strings, so a caller who swaps two of them still compiles; keep this
	 * order.
	 */
	public AddressData(String country, String zipCode, String state, String city, String number, String street,
			String fullAddress) {
		this.country = country;
		this.zipCode = zipCode;
		this.state = state;
		this.city = city;
		this.number = number;
		this.street = street;
		this.fullAddress = fullAddress;
	}

	public String getFullAddress() {
		return fullAddress;
	}
}
