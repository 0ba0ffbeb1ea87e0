// Stand-in for the Baidu map samples' overlay manager (a group of overlays shown together); the project only declares a field of this type.
package com.baidu.mapapi.overlayutil;

public abstract class OverlayManager {
}
