// Stand-in for the Baidu search SDK's ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

/**
 * Only city and district here, unlike the SDK's fuller result.
 */
public class ReverseGeoCodeResult {
	private AddressComponent addressDetail;

	ReverseGeoCodeResult(AddressComponent addressDetail) {
		this.addressDetail = addressDetail;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public static class AddressComponent {
		public String city;
		public String district;
	}
}
