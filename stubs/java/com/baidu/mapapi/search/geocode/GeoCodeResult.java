// Stand-in for the Baidu search SDK's address-to-point result; this stand-in never searches by address.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
