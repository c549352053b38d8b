/*
 * Builds fake User lists for screens under test, one page at a time. The page size is clamped to
 * the length of URLS, so with one entry every page holds a single user. Ids continue across pages,
 * and phone numbers are derived from the id and page.
 */
package com.syremex.fis.edu.util;

import com.syremex.fis.edu.model.User;

import java.util.ArrayList;
import java.util.List;

public class TestUtil {
	public static String[] URLS = {
				"http://common.cnblogs.com/images/icon_weibo_24.png"
	};

	/**
	 * Delegates to the paged form with page 0 and a requested size of 10, which the clamp reduces.
	 */
	public static List<User> getUserList() {
		return getUserList(0);
	}
	public static List<User> getUserList(int page) {
		return getUserList(page, 10);
	}

	public static List<User> getUserList(int page, int num) {
		List<User> list = new ArrayList<>();
		// A size of zero, a negative size or one larger than URLS falls back to URLS.length.
		num = num <= 0 || num > URLS.length ? URLS.length : num;

		for (int i = 0; i < num; i++) {
			int index = page * num + i;
			// Ids start at 1; page 2 with size 1 gives index 2 and id 3.
			long id = 1 + index;
			while (index >= URLS.length) {
				index -= URLS.length;
			}
			User user = new User();
			user.setId(id);
			// For id 3 on page 2 with i 0, the phone is 1311736568 + 3 * 5 = 1311736583.
			user.setPhone("" + (1311736568 + (id + i) * (id + page)));

			list.add(user);
		}
		return list;
	}

	/**
	 * Returns null instead of throwing for an index outside URLS.
	 */
	public static String getPicture(int index) {
		return index >= 0 && index < URLS.length ? URLS[index] : null;
	}
}
