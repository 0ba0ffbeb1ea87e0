// Camera stand-in for Robolectric: takePicture hands over a real JPEG of a plain frame, where Robolectric's own shadow hands over an empty one; as on a device, open fails while another open camera is not yet released, and a released camera takes no picture.
package device;

import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {
	@RealObject
	private Camera camera;

	/** The camera that is open and not yet released, and the run of the app (each test's) that opened it. */
	private static Camera held;
	private static Object heldIn;

	@Implementation
	protected static Camera open() {
		if (held != null && heldIn == RuntimeEnvironment.getApplication()) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		held = ShadowCamera.open();
		heldIn = RuntimeEnvironment.getApplication();
		return held;
	}

	@Implementation
	protected void release() {
		super.release();
		if (held == camera) {
			held = null;
		}
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (isReleased()) {
			throw new RuntimeException("Camera is being used after Camera.release() was called");
		}
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, camera);
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(frame(), camera);
		}
	}

	/** A 1280x960 grey frame as JPEG, as a 4:3 sensor would deliver it. */
	private static byte[] frame() {
		BufferedImage image = new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(new Color(0x78909C));
		graphics.fillRect(0, 0, 1280, 960);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
