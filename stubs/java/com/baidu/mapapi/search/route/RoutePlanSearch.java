// Stand-in for the Baidu search SDK's route planner; the project only declares a field of this type.
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {
}
