// Backend stand-in, the "me" tab: profile name, avatar key, feedback, and the UpYun storage upload endpoint.
package backend;

import org.json.JSONObject;

import java.net.URI;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Users {
	/** Feedback received: {phone, content}. */
	public final List<String[]> feedbacks = new CopyOnWriteArrayList<>();
	private final Backend backend;

	Users(Backend backend) {
		this.backend = backend;
		backend.on("/Home/Users", "index", this::index);
		backend.on("/Home/Users", "edit", this::edit);
		backend.on("/Home/Users", "upload", this::upload);
		backend.on("/Home/Feedbacks", "index", this::feedback);
		backend.onRaw("/avatar-bucket", (method, uri, body) -> store("/avatar/", method, uri, body));
		backend.onRaw("/gallery-bucket", (method, uri, body) -> store("/gallery/", method, uri, body));
	}

	private JSONObject index(JSONObject request) throws Exception {
		return Backend.reply("120200", backend.accounts.auth(request).name);
	}

	private JSONObject edit(JSONObject request) throws Exception {
		Accounts.Account account = backend.accounts.auth(request);
		String name = URLDecoder.decode(request.getString("name"), "UTF-8").trim();
		if (name.isEmpty()) {
			return Backend.reply("120301", "");
		}
		account.name = name;
		return Backend.reply("120300", "");
	}

	/** Records the avatar's storage key; it must lie in the account's own folder. */
	private JSONObject upload(JSONObject request) throws Exception {
		Accounts.Account account = backend.accounts.auth(request);
		String avatar = request.getString("avatar");
		if (!avatar.startsWith(account.id + "/")) {
			return Backend.reply("120101", "");
		}
		account.avatar = avatar;
		return Backend.reply("120100", "");
	}

	private JSONObject feedback(JSONObject request) throws Exception {
		Accounts.Account account = backend.accounts.auth(request);
		String content = URLDecoder.decode(request.getString("content"), "UTF-8");
		if (content.isEmpty()) {
			return Backend.reply("130101", "");
		}
		feedbacks.add(new String[] { account.phone, content });
		return Backend.reply("130100", "");
	}

	/** Storage upload: PUT /<bucket>/<key> keeps the file, which the image hosts then serve at folder + key. */
	private byte[] store(String folder, String method, URI uri, byte[] body) {
		String key = uri.getPath().replaceFirst("^/[^/]*/", "");
		if (!"PUT".equals(method) || key.isEmpty() || body.length == 0) {
			return null;
		}
		backend.files.put(folder + key, body);
		return (folder + key).getBytes();
	}
}
