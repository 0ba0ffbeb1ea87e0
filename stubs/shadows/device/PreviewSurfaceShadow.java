// Preview surface stand-in for Robolectric: a SurfaceView reports its surface created once attached, as the window system does on a device.
package device;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class PreviewSurfaceShadow extends ShadowSurfaceView {
	@Implementation
	protected void onAttachedToWindow() {
		for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(getFakeSurfaceHolder());
		}
	}
}
