// Backend stand-in, image hosts: serves the stored files and the seed pictures of stubs/server/data/pictures.
package backend;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The image hosts (images.example, gallery.example, cdn.example, img-bucket.example,
 * avatar-bucket.example) answer GETs from {@link Backend#files}, which starts with the seed
 * pictures: stubs/server/data/pictures/a/b.jpg is served at /a/b.jpg. A version suffix such as
 * "!phoneCell" (the host's thumbnail versions) serves the picture itself.
 */
public class Images {
	static final String[] FOLDERS = { "/gallery", "/avatar", "/xd", "/phone_xd" };

	Images(Backend backend) throws IOException {
		Path root = Paths.get("stubs/server/data/pictures");
		List<Path> pictures;
		try (Stream<Path> walk = Files.walk(root)) {
			pictures = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		for (Path picture : pictures) {
			backend.files.put("/" + root.relativize(picture).toString().replace('\\', '/'), Files.readAllBytes(picture));
		}
		for (String folder : FOLDERS) {
			backend.onRaw(folder, (method, uri, body) -> "GET".equals(method)
					? backend.files.get(uri.getPath().replaceFirst("!.*$", "")) : null);
		}
	}
}
