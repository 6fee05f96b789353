/*
 * Checks whether a user's permission list contains a given code.
 */
package com.lenovo.lenovomain.util;

import com.lenovo.lenovomain.bean.UserTranslationBean;

import java.util.List;

/**
 * 判断用户权限
 */
public class Judge {

	/**
	 * 权限列表中是否有此权限
	 */
	public static boolean judgeJurisdiction(List<UserTranslationBean> list, String translation) {
		for (UserTranslationBean bean : list) {
			// Calling equals on translation lets null codes in the list pass; translation itself
			// must not be null.
			if (translation.equals(bean.getTranslationcode())) {
				return true;
			}
		}
		return false;
	}
}
