/*
 * Parses one user JSON object into read-only contact details for display. The constructor copies
 * each key that is present, and other fields stay null. getFullName joins the name parts. Parse
 * errors are caught and printed, so the object can come out partly filled.
 */
package app.db2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

// Краткое описание пользователя, разобранное из JSON-объекта user.
// Читаемые ключи:
//  user_id
//  lastname
//  firstname
//  secondname
//  avatar
//  post
//  email
//  phone
//  mobilephone
//  whatsapp
//  telegram
//  trash
public class ContactPerson {
	private long userId;
	private String firstName;
	private String secondName;
	private String lastName;
	private String avatar, post, email, phone, mobilePhone, telegram, whatsapp;
	/**
	 * Boxed Boolean that starts as false. It is only ever set from getBoolean, so getTrash never
	 * returns null.
	 */
	private Boolean trash = false;

	public String getAvatar() {
		return avatar;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Joins lastName, firstName and secondName in that order with single spaces, skipping empty
	 * parts. For example, "L", "", "S" gives "L S", and all three empty gives "".
	 */
	public String getFullName() {
		StringBuilder stringBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(lastName) && !lastName.equals("null")) {
			stringBuilder.append(lastName);
		}
		// The string "null" is skipped, because JSON null read with getString gives "null";
		// lastName gets the same check.
		if (!TextUtils.isEmpty(firstName) && !firstName.equals("null")) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append(" ");
			}
			stringBuilder.append(firstName);
		}
		if (!TextUtils.isEmpty(secondName) && !secondName.equals("null")) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append(" ");
			}
			stringBuilder.append(secondName);
		}
		String userName = stringBuilder.toString();
		return userName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getPhone() {
		return phone;
	}

	public String getPost() {
		return post;
	}

	public String getTelegram() {
		return telegram;
	}

	public Boolean getTrash() {
		return trash;
	}

	public long getUserId() {
		return userId;
	}

	public String getWhatsapp() {
		return whatsapp;
	}

	public ContactPerson(JSONObject object) {
		try {
			// user_id is read without a has check, so a missing or non-numeric value throws at
			// once. In that case every other field keeps its default and userId stays 0.
			userId = object.getLong("user_id");
			if (object.has("lastname")) lastName =  object.getString("lastname");
			if (object.has("firstname")) firstName = object.getString("firstname");
			if (object.has("secondname")) secondName = object.getString("secondname");
			if (object.has("avatar")) avatar = object.getString("avatar");
			if (object.has("post")) post = object.getString("post");
			if (object.has("email")) email = object.getString("email");
			if (object.has("phone")) phone = object.getString("phone");
			if (object.has("mobilephone")) mobilePhone = object.getString("mobilephone");
			if (object.has("whatsapp")) whatsapp = object.getString("whatsapp");
			if (object.has("telegram")) telegram = object.getString("telegram");
			// getBoolean accepts a JSON boolean or the strings "true"/"false". Any other value
			// throws, which leaves trash false but keeps the fields read before it.
			if (object.has("trash")) trash = object.getBoolean("trash");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
