/*
 * Shows the privacy policy: the asset privacy.txt is read as UTF-8 into a string and shown in the
 * layout shared with the user-agreement page. Each listed heading is then restyled black at a
 * fixed size, and the read button closes the page.
 */
package com.syremex.fis.edu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.util.DensityUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;

/**隐私政策界面
 */
public class PrivacyFoxActivity extends BaseActivity implements OnBottomDragListener,View.OnClickListener {
	private static final String TAG = "PrivacyActivity";
	private TextView tvDetail;

	public static Intent createIntent(Context context) {
		return new Intent(context, PrivacyFoxActivity.class);
	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		finish();
	}
	private TextView tvProtocolOrPrivacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_and_privacy_activity_fox);

		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		tvDetail = findViewById(R.id.tv_protocol_detail);
		// The shared layout's title view receives the privacy title string.
		tvProtocolOrPrivacy = (TextView) findViewById(R.id.tvProtocolOrPrivacy);
	}

	@Override
	public void initData() {
		tvProtocolOrPrivacy.setText(R.string.privacy);
		//初始化内容
		String privacyInfo = initAssets("privacy.txt");
		// Plain text goes in first; StringInterceptionChangeRed then replaces it with the styled
		// version of the same text.
		tvDetail.setText(privacyInfo);
		StringInterceptionChangeRed(tvDetail,privacyInfo,
				"隐私政策","1. 适用范围","2. 信息使用","3. 信息披露","4. 信息存储和交换","5. Cookie的使用","6. 信息安全");
	}


	@Override
	public void initEvent() {
		findViewById(R.id.bt_read_protocol).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_read_protocol:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * 读取Assets文件夹里面的文件
	 * @param fileName 文件名字
	 * @return 内容
	 */
	public String initAssets(String fileName){
		// Stays null when opening or reading the asset throws, and that null is returned.
		String info = null;
		try {
			InputStream is = getAssets().open(fileName);
			info = getString(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return info;
	}

	public static  String getString(InputStream inputStream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Lines are re-joined with "\n" after each one. For example, "a\r\nb" becomes "a\nb\n", so
		// line endings are normalised and a final newline is always added; an empty stream gives
		// "".
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 字符串截取，改变(多种)字符串颜色和大小
	 *
	 * @param id_tv 改变颜色的TextView
	 * @param text 原始字符串
	 * @param targetStr 改变字符串
	 */
	public void StringInterceptionChangeRed(TextView id_tv, String text, String... targetStr) {
		SpannableStringBuilder style = new SpannableStringBuilder(text);

		//设置部分文字颜色和大小
		for (String str : targetStr
		) {
			// Only the first occurrence of each heading is styled.
			int start = text.indexOf(str);
			int end = str.length() + start;
			// start == -1 means the heading is absent. end == 0 happens only for an empty target
			// found at index 0.
			if (end == 0 || start == -1)//跳过不存在的字符串
				continue;
			// Colour and pixel size cover the same range, start to end. With the colour span's
			// inclusive end, text typed right after a heading would also take the colour.
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(context, 20f)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		id_tv.setText(style);
	}
}
