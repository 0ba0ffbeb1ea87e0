// Stand-in for the Baidu search SDK's route line; the project only declares a field of this type.
package com.baidu.mapapi.search.core;

public class RouteLine {
}
