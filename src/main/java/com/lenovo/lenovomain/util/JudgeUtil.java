/*
 * Maps a server response string to a result word and shows a toast for each failure state. A
 * response counts as coded only if it contains @@statecode@@. The first code from 001 to 013 found
 * anywhere in it picks the branch, so a response containing both 002 and 003 is treated as 002.
 * Text without the marker, or with the marker but none of the listed codes, returns correct with
 * no toast.
 */
package com.lenovo.lenovomain.util;

import android.content.Context;

import com.lenovo.lenovomain.util.toast.ShowToast;

public class JudgeUtil {

	public static String judge(Context context, String val) {
		String judge="correct";
		// Code 001 keeps the default correct, 006 returns emptry, and every other listed code
		// returns wrong; for example, "@@statecode@@003" shows the password toast and returns
		// wrong.
		if (val.contains("@@statecode@@")&&val.contains("001")) {
			judge = "correct";
		}else if (val.contains("@@statecode@@")&&val.contains("002")) {
			ShowToast.showToast(context, "帐号不存在 ");
			judge = "wrong";
		}
		else if (val.contains("@@statecode@@")&&val.contains("003")) {
			ShowToast.showToast(context, "密码错误 ");
			judge = "wrong";
		}
		else if (val.contains("@@statecode@@")&&val.contains("004")) {
			ShowToast.showToast(context, "帐号被禁用");
			judge = "wrong";
		}
		else if (val.contains("@@statecode@@")&&val.contains("005")) {
			ShowToast.showToast(context, "未授权的访问");
			judge = "wrong";
		}
		else if (val.contains("@@statecode@@")&&val.contains("006")) {
			ShowToast.showToast(context, "没有相关数据...");
			judge = "emptry";
		}else if (val.contains("@@statecode@@")&&val.contains("007")) {
			ShowToast.showToast(context, "出现异常，请核实...");
			judge = "wrong";
		}
		else if (val.contains("@@statecode@@")&&val.contains("008")) {
			ShowToast.showToast(context, "没有可更新数据...");
			judge = "wrong";
		}
		else if (val.contains("@@statecode@@")&&val.contains("009")) {
			ShowToast.showToast(context, "数据保存失败，提交数据不能为空");
			judge = "wrong";
		}
		else if (val.contains("@@statecode@@")&&val.contains("010")) {
			ShowToast.showToast(context, "功能待完善...");
			judge = "wrong";
		}
		else if (val.contains("@@statecode@@")&&val.contains("011")) {
			ShowToast.showToast(context, "您回复次数已超出限制");
			judge = "wrong";
		}
		else if (val.contains("@@statecode@@")&&val.contains("012")) {
			ShowToast.showToast(context, "您的邮箱信息不完善，请联系管理员");
			judge = "wrong";
		}
		else if (val.contains("@@statecode@@")&&val.contains("013")) {
			ShowToast.showToast(context, "帐号已被其它设备绑定，请联系管理员");
			judge = "wrong";
		}

		return judge;
	}

}
