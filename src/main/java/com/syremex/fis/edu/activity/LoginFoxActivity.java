/*
 * Runs the login screen. onCreate binds the views, restores the saved user's phone into the
 * username field, and registers the activity itself for clicks, focus changes and text changes on
 * both inputs. Typing drives afterTextChanged, which shows or hides the clear icons and switches
 * the submit button's background. Submit runs loginRequest, which checks both fields and posts
 * them with the cached device id. A code-1 reply saves the parsed User as the current user and
 * opens the main screen. A pull bar toggles an overlay with paired slide and fade animations, and
 * their progress is kept in view tags between clicks.
 */
package com.syremex.fis.edu.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.ApiResultFox;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.ui.MainActivity;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**
 * Acts as its own click, focus, text and bottom-drag listener, so each callback tells views apart
 * by id or reads both fields directly.
 */
public class LoginFoxActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, OnBottomDragListener {
	/**启动这个Activity的Intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, LoginFoxActivity.class);
	}

	/**
	 * The text callbacks append "name" to this tag when logging.
	 */
	private String TAG = "LoginActivity";
	/**
	 * glide fades this overlay out and upGlide fades it in; its tag holds the last animated value
	 * those animations report.
	 */
	private View mLlLoginLayer;
	/**
	 * A non-null tag on the pull bar means the next click slides it down and hides the overlay.
	 */
	private LinearLayout mLlLoginPull;
	/**
	 * Only its height is read, as the distance the pull bar slides.
	 */
	private LinearLayout mLlLoginOptions;

	private LinearLayout mLlLoginUsername;
	private EditText mEtLoginUsername;
	private ImageView mIvLoginUsernameDel;

	private LinearLayout mLlLoginPwd;
	private EditText mEtLoginPwd;
	private ImageView mIvLoginPwdDel;

	private Button mBtLoginSubmit;
	private Button mBtLoginRegister;
	private TextView mTvLoginForgetPwd;
	private Toast mToast;
	/**
	 * Its checked state at submit time becomes the saved user's auto-login flag.
	 */
	private CheckBox mCbRememberLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_login_2_fox);

		// initView must run first, because initData and initEvent use the fields it assigns.
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initData() {
		User user = XiaoxueFoxApplication.getInstance().getCurrentUser();
		// With no saved user, the username field keeps its layout default.
		if (user != null) {
			mEtLoginUsername.setText(user.getPhone());
		}
	}

	@Override
	public void initEvent() {
		mLlLoginPull.setOnClickListener(this);
		mEtLoginUsername.setOnClickListener(this);
		mIvLoginUsernameDel.setOnClickListener(this);
		mBtLoginSubmit.setOnClickListener(this);
		mBtLoginRegister.setOnClickListener(this);
		mEtLoginPwd.setOnClickListener(this);
		mIvLoginPwdDel.setOnClickListener(this);
		findViewById(R.id.ib_login_weibo).setOnClickListener(this);
		findViewById(R.id.ib_login_qq).setOnClickListener(this);
		findViewById(R.id.ib_login_wx).setOnClickListener(this);
		mTvLoginForgetPwd.setOnClickListener(this);

		mEtLoginUsername.setOnFocusChangeListener(this);
		// The same watcher is added to both fields, so afterTextChanged recomputes from both
		// fields rather than from the Editable it receives.
		mEtLoginUsername.addTextChangedListener(this);
		mEtLoginPwd.setOnFocusChangeListener(this);
		mEtLoginPwd.addTextChangedListener(this);

	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		finish();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the two input fields register this listener, so any other id here is the password
		// field. Losing focus changes nothing; gaining it activates that row's container and
		// deactivates the other one.
		if (v.getId() == R.id.et_login_username) {
			if (hasFocus) {
				mLlLoginUsername.setActivated(true);
				mLlLoginPwd.setActivated(false);
			}
		} else {
			if (hasFocus) {
				mLlLoginPwd.setActivated(true);
				mLlLoginUsername.setActivated(false);
			}
		}
	}

	/**
	 * 下滑界面
	 * @param viewGroupHeight
	 * @param alpha
	 * @param time
	 */
	private void glide(int viewGroupHeight, float alpha, int time) {
		// Slides the pull bar down by the options height and fades the overlay to 0. When the fade
		// ends, the overlay becomes GONE, so it stops taking space and touches.
		mLlLoginPull.animate().translationYBy(viewGroupHeight - viewGroupHeight * alpha)
			.translationY(viewGroupHeight)
			.setDuration(time).start();
		mLlLoginLayer.animate().alphaBy(1.0F * alpha).alpha(0.0F)
			.setDuration(time).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationCancel(Animator animation) {
					// On cancel, the value at that moment is stored, so the next click can resume
					// from it.
					if (animation instanceof ValueAnimator) {
						mLlLoginLayer.setTag(((ValueAnimator) animation).getAnimatedValue());
					}

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (animation instanceof ValueAnimator) {
						mLlLoginLayer.setTag(((ValueAnimator) animation).getAnimatedValue());
					}
					mLlLoginLayer.setVisibility(View.GONE);
				}
			}).start();
	}

	/**
	 * The reverse of glide: the overlay turns VISIBLE as soon as the fade starts, fades to 1, and
	 * the pull bar returns to translation 0.
	 */
	private void upGlide(int viewGroupHeight, float alpha, int time) {
		mLlLoginPull.animate().translationYBy(viewGroupHeight * alpha)
			.translationY(0.0F).setDuration(time).start();
		mLlLoginLayer.animate().alphaBy(1.0F - alpha).alpha(1.0F)
			.setDuration(time).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					mLlLoginLayer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					if (animation instanceof ValueAnimator) {
						mLlLoginLayer.setTag(((ValueAnimator) animation).getAnimatedValue());
					}

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (animation instanceof ValueAnimator) {
						mLlLoginLayer.setTag(((ValueAnimator) animation).getAnimatedValue());
					}
				}
			}).start();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Logs the current username on each edit of either field; s and the counts are unused.
		String username = mEtLoginUsername.getText().toString();
		Log.i(TAG + "name", username);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String username = mEtLoginUsername.getText().toString();
		Log.i(TAG + "name", username);

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Values are trimmed, so input made only of spaces counts as empty. For example, username
		// "ab" with password "   " shows the username clear icon, hides the password one, and
		// gives submit the locked background.
		String username = mEtLoginUsername.getText().toString().trim();
		String password = mEtLoginPwd.getText().toString().trim();
		if (username.length() > 0) {
			mIvLoginUsernameDel.setVisibility(View.VISIBLE);
		} else {
			mIvLoginUsernameDel.setVisibility(View.INVISIBLE);
		}
		if (password.length() > 0) {
			mIvLoginPwdDel.setVisibility(View.VISIBLE);
		} else {
			mIvLoginPwdDel.setVisibility(View.INVISIBLE);
		}
		// The text stays white either way; only the background separates locked from unlocked. The
		// button is never disabled, so loginRequest runs its own checks.
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(username)) {
			mBtLoginSubmit.setBackgroundResource(R.drawable.bg_login_submit_lock);
			mBtLoginSubmit.setTextColor(getResources().getColor(R.color.white));
		} else {
			mBtLoginSubmit.setBackgroundResource(R.drawable.bg_login_submit);
			mBtLoginSubmit.setTextColor(getResources().getColor(R.color.white));
		}
	}
	/**
	 * 登录请求
	 */
	private void loginRequest() {
		// Returns before any request if EditTextUtil rejects a field. The username is checked
		// first, so a bad password is reported only after the username passes.
		if (! EditTextUtil.isInputedCorrect(context, mEtLoginUsername, 3)) {
			return;
		}
		if (! EditTextUtil.isInputedCorrect(context, mEtLoginPwd, 2)) {
			return;
		}
		final String username = mEtLoginUsername.getText().toString().trim();
		String password = mEtLoginPwd.getText().toString().trim();
		// Read before the asynchronous request, so the saved flag matches the screen at the moment
		// of submit.
		final boolean autoLogin = mCbRememberLogin.isChecked();

		// The device id comes from the DataKeeper cache; the username and password are sent
		// trimmed.
		HttpRequest.login(DataKeeper.get("DEVICE_INFO_CACHE", "DEVICE_ID"),
			username, password, Constant.REQUEST_CODE_LOGIN, new OnHttpResponseListener(){
				@Override
				public void onHttpResponse(int requestCode, String result, Exception e) {
					Log.i(TAG, "login resultJson:" + result);
					// An unparseable reply gives null and is reported as a login failure.
					ApiResultFox apiResult = JSON.parseObject(result, ApiResultFox.class);
					if (apiResult == null) {
						showShortToast("登录失败，请重试");
					} else {
						if (apiResult.getCode() == 1) {
							// The data payload is first parsed to a JSON object and then mapped to
							// User.
							User user = JSON.parseObject(JSON.parseObject(apiResult.getData()), User.class);
							// Success without a user is a failure, like a reply that cannot be parsed.
							if (user == null) {
								showShortToast("登录失败，请重试");
								return;
							}
							showShortToast("登录成功");
							// The typed username replaces the parsed user's phone, so initData
							// shows it the next time this screen opens.
							user.setPhone(username);
							user.setAutoLogin(autoLogin);
							XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
							// The user is saved before the main screen opens, and the
							// ACTION_EXIT_APP broadcast is sent afterwards.
							toActivity(MainActivity.createIntent(context));
							Intent intent = new Intent();
							intent.setAction("ACTION_EXIT_APP");
							sendBroadcast(intent);
						} else if (apiResult.getCode() == 0) {
							showShortToast(apiResult.getMsg());
						} else {
							showShortToast("登录异常" + apiResult.getCode());
						}
					}
				}
			});
	}

	// 第三方登录（微信、微博、QQ）
	private void qqLoginFor() {
	}

	private void weiboLoginFor() {
	}

	private void weixinLoginFor() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_login_forget_pwd:
				toActivity(ForgetPwdFoxActivity.createIntent(context));
				break;
			case R.id.ll_login_pull:
			case R.id.ll_login_layer:
				// Cancelling both animations first fires their cancel callbacks, which write the
				// current value into the layer tag that is read just below.
				mLlLoginPull.animate().cancel();
				mLlLoginLayer.animate().cancel();
				int viewGroupHeight = this.mLlLoginOptions.getHeight();
				float alpha = 1.0F;
				if (mLlLoginLayer.getTag() != null && (mLlLoginLayer.getTag() instanceof Float)) {
					alpha = (Float) mLlLoginLayer.getTag();
				}

				// Duration scales with that value: 1.0 gives 360 ms and 0.5 gives 180 ms.
				int time = (int) (360.0F * alpha);
				// The pull-bar tag sets the direction. Non-null clears the tag and slides down;
				// null sets it and slides up. The tag starts null, so the first click slides up.
				if (mLlLoginPull.getTag() != null) {
					mLlLoginPull.setTag(null);
					glide(viewGroupHeight, alpha, time); // 下滑
				} else {
					mLlLoginPull.setTag(true);
					upGlide(viewGroupHeight, alpha, time); // 上滑
				}
				break;
			case R.id.iv_login_username_del:
				// Clearing the text fires afterTextChanged, which hides the icon and restores the
				// locked submit background.
				mEtLoginUsername.setText(null);
				break;
			case R.id.iv_login_pwd_del:
				mEtLoginPwd.setText(null);
				break;
			case R.id.et_login_username:
				mEtLoginPwd.clearFocus();
				// Makes the field focusable in touch mode before requesting focus, and the focus
				// change then moves the activated highlight.
				mEtLoginUsername.setFocusableInTouchMode(true);
				mEtLoginUsername.requestFocus();
				break;
			case R.id.et_login_pwd:
				mEtLoginUsername.clearFocus();
				mEtLoginPwd.setFocusableInTouchMode(true);
				mEtLoginPwd.requestFocus();
				break;
			case R.id.bt_login_submit:
				loginRequest();
				break;
			case R.id.bt_login_register:
				toActivity(RegisterFoxActivity.createIntent(context));
				break;
			case R.id.ib_login_weibo:
				weiboLoginFor();
				break;
			case R.id.ib_login_qq:
				qqLoginFor();
				break;
			case R.id.ib_login_wx:
				weixinLoginFor();
				break;
		}

	}

	private void showToast(int resString) { // 复用同一个Toast实例
		if (this.mToast != null) {
			this.mToast.setText(resString);
		} else {
			this.mToast = Toast.makeText(this, resString, Toast.LENGTH_SHORT);
		}

		this.mToast.show();
	}

	@Override
	public void initView() {
		//layer
		mLlLoginLayer = findViewById(R.id.ll_login_layer);
		mLlLoginPull = (LinearLayout) findViewById(R.id.ll_login_pull);
		mLlLoginOptions = (LinearLayout) findViewById(R.id.ll_login_options);
		//account
		mLlLoginUsername = (LinearLayout) findViewById(R.id.ll_login_username);
		mEtLoginUsername = (EditText) findViewById(R.id.et_login_username);
		mIvLoginUsernameDel = (ImageView) findViewById(R.id.iv_login_username_del);
		//password
		mLlLoginPwd = (LinearLayout) findViewById(R.id.ll_login_pwd);
		mEtLoginPwd = (EditText) findViewById(R.id.et_login_pwd);
		mIvLoginPwdDel = (ImageView) findViewById(R.id.iv_login_pwd_del);
		//btnlogin
		mBtLoginSubmit = (Button) findViewById(R.id.bt_login_submit);
		//btn register
		mBtLoginRegister = (Button) findViewById(R.id.bt_login_register);
		mTvLoginForgetPwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
		mCbRememberLogin = (CheckBox) findViewById(R.id.cb_remember_login);
	}
}
