// Stand-in for ZBLibrary's zuo.biao.library.base.BaseActivity (not published), written from this app's calls.
package zuo.biao.library.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import zuo.biao.library.interfaces.OnBottomDragListener;

/**Activity 基类：context、findView、toActivity、Toast、进度框、底部左右拖动，
 * 收到 "ACTION_EXIT_APP" 广播时关闭自己
 */
public abstract class BaseActivity extends FragmentActivity {

    /**就是本 Activity
     */
    protected BaseActivity context = this;
    protected ProgressDialog progressDialog;
    /**finish 时的进入/退出动画，0 为不设置
     */
    protected int enterAnim;
    protected int exitAnim;

    private GestureDetector gestureDetector;

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseBroadcastReceiver.register(this, exitReceiver, "ACTION_EXIT_APP");
    }

    /**设置布局，并把屏幕下方四分之一处的左右拖动报告给 listener
     */
    public void setContentView(int layoutResID, final OnBottomDragListener listener) {
        setContentView(layoutResID);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (e1.getY() > getWindow().getDecorView().getHeight() * 3 / 4
                        && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
                    listener.onDragBottom(dx < 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public <V extends View> V findView(int id) {
        return findViewById(id);
    }

    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V view = findViewById(id);
        view.setOnClickListener(listener);
        return view;
    }

    public void toActivity(Intent intent) {
        startActivity(intent);
    }

    /**任意线程可调用
     */
    public void showShortToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public void finish() {
        super.finish();
        if (enterAnim != 0 || exitAnim != 0) {
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    @Override
    protected void onDestroy() {
        BaseBroadcastReceiver.unregister(this, exitReceiver);
        super.onDestroy();
    }
}
