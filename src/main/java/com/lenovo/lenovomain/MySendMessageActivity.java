/*
 * Collects a title, body, role and region, and passes them to FaBuUtil.fabu to post. onCreate
 * shows a progress dialog and starts two independent requests through FenQuUtil and JueSeUtil.
 * Each success or error callback sets its own flag, and whichever callback arrives second
 * dismisses the dialog. Each success callback also fills its Spinner, whose listener copies the
 * chosen item's code into fenqu_code or juese_code. Both codes start at "-1", which fabu treats as
 * no usable choice.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lenovo.lenovomain.adapter.FenQuAdapter;
import com.lenovo.lenovomain.adapter.JueSeAdapter;
import com.lenovo.lenovomain.bean.FenQuBean;
import com.lenovo.lenovomain.bean.JueSeBean;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.network.FaBuUtil;
import com.lenovo.lenovomain.util.network.FenQuUtil;
import com.lenovo.lenovomain.util.network.JueSeUtil;
import com.lenovo.lenovomain.util.toast.ShowToast;

import java.util.List;

/**
 * 发布消息界面
 */
public class MySendMessageActivity extends Activity implements View.OnClickListener {

	private EditText et_title, et_content;
	private Spinner sp_juese, sp_fenqu;
	private Button bt_fabu;

	private JueSeUtil js_util;
	private FenQuUtil fq_util;
	private FaBuUtil fb_util;

	private List<JueSeBean> list_juese;
	private List<FenQuBean> list_fenqu;

	private JueSeAdapter juese_adapter;
	private FenQuAdapter fenqu_adapter;

	private ProgressDialog pd;

	/**
	 * Set once the region or role request has answered, whether it succeeded or failed; the
	 * callback that finds the other flag already true cancels pd.
	 */
	private boolean fenqu_bl = false, juese_bl = false;
	// 角色编码
	private String juese_code = "-1";
	// 分区编码
	private String fenqu_code = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_send_message);

		pd = MyProgress.getDownloadProgress(this, "正在加载数所...");

		init();
		// The dialog is shown before either request starts, so any callback that cancels it finds
		// it already showing.
		pd.show();

		fq_util = new FenQuUtil(this);
		js_util = new JueSeUtil(this);

		fq_util.requestFenQu();
		js_util.requestJueSe();
	}

	private void init() {
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);

		sp_juese = (Spinner) findViewById(R.id.sp_juese);
		sp_fenqu = (Spinner) findViewById(R.id.sp_fenqu);

		bt_fabu = (Button) findViewById(R.id.bt_fabu);

		bt_fabu.setOnClickListener(this);
	}

	// 分区回调
	public void callbackFenQu(List<FenQuBean> list_fenqu) {
		this.list_fenqu = list_fenqu;
		fenqu_bl = true;
		if (juese_bl) {
			MyProgress.cancelPD(pd);
		}
		initFenQuSpinner();
	}

	private void initFenQuSpinner() {
		// The adapter is built only on the first call, so later callbacks reuse the same adapter.
		if (fenqu_adapter == null) {
			fenqu_adapter = new FenQuAdapter(this, list_fenqu);
		}
		sp_fenqu.setAdapter(fenqu_adapter);
		sp_fenqu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the selected position and indexes list_fenqu directly. Android also
				// reports the initial position 0 after setAdapter, so fenqu_code takes the first
				// item's code without any user action.
				fenqu_code = list_fenqu.get(arg2).getRegioncode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	// 角色请求失败回调
	public void callbackJueSeError() {
		juese_bl = true;
		if (fenqu_bl) {
			MyProgress.cancelPD(pd);
		}
	}

	public void callbackFenQuError() {
		fenqu_bl = true;
		if (juese_bl) {
			MyProgress.cancelPD(pd);
		}
	}

	// 角色列表加载回调
	public void callbackJueSe(List<JueSeBean> list_juese) {
		this.list_juese = list_juese;
		juese_bl = true;
		if (fenqu_bl) {
			MyProgress.cancelPD(pd);
		}
		initJueSeSpinner();
	}

	private void initJueSeSpinner() {
		if (juese_adapter == null) {
			juese_adapter = new JueSeAdapter(this, list_juese);
		}
		sp_juese.setAdapter(juese_adapter);
		sp_juese.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				juese_code = list_juese.get(arg2).getRolecode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_fabu:
			fabu();
			break;
		}
	}

	/**
	 * The checks run in order: an empty trimmed title or content comes first, then a "-1" code
	 * from either spinner. FaBuUtil is created lazily, and only once both checks pass. For
	 * example, a title of "  " trims to "" and shows the empty-field toast even when both codes
	 * are set.
	 */
	private void fabu() {
		String title = et_title.getText().toString().trim();
		String content = et_content.getText().toString().trim();

		if (!"".equals(title) && !"".equals(content)) {
			if ("-1".equals(juese_code) || "-1".equals(fenqu_code)) {
				ShowToast.showToast(this, "分区或角色列表不能选全部");
			} else {
				if (fb_util == null) {
					fb_util = new FaBuUtil(this);
				}
				fb_util.fabu(juese_code, fenqu_code, title, content);
			}
		} else {
			ShowToast.showToast(this, "标题和内容不能为空");
		}
	}
}
