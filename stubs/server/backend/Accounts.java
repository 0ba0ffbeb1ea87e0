// Backend stand-in, accounts: SMS codes, register, login sessions (diplomas), password reset and change.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
	public static class Account {
		public String phone, password, name, avatar = "";
		public int id;
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	/** Accounts by phone. */
	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/** The last SMS code issued for each phone. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	private final Map<String, Account> sessions = new ConcurrentHashMap<>();

	Accounts(Backend backend) throws java.io.IOException {
		try {
			JSONArray seed = Backend.seedArray("accounts.json");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject o = seed.getJSONObject(i);
				add(o.getString("phone"), o.getString("password"), o.getString("name"));
			}
		} catch (Exception e) {
			throw new java.io.IOException(e);
		}
		backend.on("/Home/Tenants", "sendCode", this::sendCode);
		backend.on("/Home/Tenants", "create", this::register);
		backend.on("/Home/Sessions", "create", this::login);
		backend.on("/Home/Tenants", "resetPassword", this::resetPassword);
		backend.on("/Home/Tenants", "changePassword", this::changePassword);
	}

	private Account add(String phone, String password, String name) {
		Account account = new Account();
		account.phone = phone;
		account.password = password;
		account.name = name;
		account.id = accounts.size() + 1;
		accounts.put(phone, account);
		return account;
	}

	/** The account of the request's diploma; an unknown or missing one fails with 000101. */
	public Account auth(JSONObject request) throws Backend.Fail {
		Account account = sessions.get(request.optString("diploma"));
		if (account == null) {
			throw new Backend.Fail("000101");
		}
		return account;
	}

	static boolean isPhone(String phone) {
		return phone.matches("1[34578]\\d{9}");
	}

	static boolean isPassword(String password) {
		return password.length() >= 6 && password.length() <= 16;
	}

	private JSONObject sendCode(JSONObject request) throws Exception {
		String phone = request.getString("phone");
		if (!isPhone(phone)) {
			return Backend.reply("020102", "");
		}
		boolean registered = accounts.containsKey(phone);
		if ("register".equals(request.getString("type")) == registered) {
			return Backend.reply("020103", "");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		smsCodes.put(phone, code);
		return Backend.reply("020100", code);
	}

	/** 0 when the phone, code and passwords pass, else the index of the failing check. */
	private int check(JSONObject request, String password) throws Exception {
		String phone = request.getString("phone");
		if (!isPhone(phone) || !request.getString("code").equals(smsCodes.get(phone))) {
			return 1;
		}
		if (!isPassword(password)) {
			return 3;
		}
		return password.equals(request.getString("passwordAgain")) ? 0 : 4;
	}

	private JSONObject register(JSONObject request) throws Exception {
		String phone = request.getString("phone");
		String password = request.getString("password");
		if (accounts.containsKey(phone)) {
			return Backend.reply("020202", "");
		}
		int failed = check(request, password);
		if (failed == 0) {
			add(phone, password, "");
			smsCodes.remove(phone);
		}
		return Backend.reply("02020" + failed, "");
	}

	private JSONObject login(JSONObject request) throws Exception {
		Account account = accounts.get(request.getString("username"));
		if (account == null) {
			return Backend.reply("010101", "");
		}
		if (!account.password.equals(request.getString("password"))) {
			return Backend.reply("010104", "");
		}
		String diploma = UUID.randomUUID().toString();
		sessions.put(diploma, account);
		JSONObject result = new JSONObject();
		result.put("diploma", diploma);
		result.put("name", account.name);
		result.put("id", String.valueOf(account.id));
		result.put("avatar", account.avatar);
		return Backend.reply("010100", result.toString());
	}

	private JSONObject resetPassword(JSONObject request) throws Exception {
		Account account = accounts.get(request.getString("phone"));
		if (account == null) {
			return Backend.reply("020302", "");
		}
		String password = request.getString("password");
		int failed = check(request, password);
		if (failed == 0) {
			account.password = password;
			smsCodes.remove(account.phone);
		}
		return Backend.reply(failed == 0 ? "020300" : failed == 1 ? "020301" : "020303", "");
	}

	private JSONObject changePassword(JSONObject request) throws Exception {
		Account account = sessions.get(request.optString("diploma"));
		if (account == null) {
			return Backend.reply("020406", "");
		}
		if (!account.password.equals(request.getString("oldPassword"))) {
			return Backend.reply("020401", "");
		}
		String password = request.getString("newPassword");
		if (!isPassword(password) || !password.equals(request.getString("passwordAgain"))) {
			return Backend.reply("020402", "");
		}
		account.password = password;
		return Backend.reply("020400", "");
	}
}
