// Stand-in for the Baidu location SDK's BDLocation: a position with its city and district.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String city;
	private String district;

	/**
	 * The device position, from the Java system properties location.city, location.district,
	 * location.la and location.lo; by default a point in 深圳市 南山区. The geocoder stand-in
	 * answers from the same setting.
	 */
	public static BDLocation current() {
		BDLocation location = new BDLocation();
		location.city = System.getProperty("location.city", "深圳市");
		location.district = System.getProperty("location.district", "南山区");
		location.latitude = Double.parseDouble(System.getProperty("location.la", "22.5333"));
		location.longitude = Double.parseDouble(System.getProperty("location.lo", "113.9304"));
		return location;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Always filled here; Baidu's SDK leaves it null unless the client option asked for an
	 * address.
	 */
	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
