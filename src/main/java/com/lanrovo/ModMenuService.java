package com.lanrovo;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.wb.goog.mkx.R;

import java.io.IOException;
import java.io.InputStream;

public class ModMenuService extends Service {

    public View mFloatingView;
    public WindowManager mWindowManager;
    public WindowManager.LayoutParams params;
    public RelativeLayout mCollapsed;
    public LinearLayout mExpandet;
    public LinearLayout patches;
    public LinearLayout mTitlle;
    public ImageView startimage;
    public ImageView closeimage_title;
    public ImageView openSite;
    public Drawable icon;
    public int background_color = Color.parseColor("#80202020");
    private Handler handler;



    @Override

    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initFloating();
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateVisibility();
                handler.postDelayed(this, 1000);
            }
        });
    }
    public final int dp2px(int dp){
        float scale=getResources().getDisplayMetrics().density;
        return (int)(dp*scale+0.5f);
    }
    public void updateVisibility() {
        if (mFloatingView == null) {
            return;
        }
        // Hide the overlay while the app is in the background
        if (Util.isAppBackground()) {
            mFloatingView.setVisibility(View.INVISIBLE);
        } else {
            mFloatingView.setVisibility(View.VISIBLE);
        }
    }

    public final void initFloating(){
        AssetManager assetManager = getAssets();
        FrameLayout rootFrame= new FrameLayout(getBaseContext());
        RelativeLayout mRootContainer= new RelativeLayout(getBaseContext());
        mCollapsed = new RelativeLayout(getBaseContext());
        mExpandet = new LinearLayout(getBaseContext());
        patches = new LinearLayout(getBaseContext());
        mTitlle= new LinearLayout(getBaseContext());

        FrameLayout.LayoutParams flayoutParams=new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        rootFrame.setLayoutParams(flayoutParams);

        mRootContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));

        mCollapsed.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mCollapsed.setVisibility(View.VISIBLE);
    try {

        startimage = new ImageView(getBaseContext());
        startimage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        int dp_config = 65;
        int DPconfig = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_config, getResources().getDisplayMetrics());

        startimage.getLayoutParams().height = DPconfig;
        startimage.getLayoutParams().width = DPconfig;

        startimage.requestLayout();
        startimage.setScaleType(ImageView.ScaleType.FIT_XY);
        InputStream config = assetManager.open("config.data");
        icon = Drawable.createFromStream(config,null);
        config.close();

        startimage.setImageDrawable(icon);

        int dp_close = 30;
        int CLOSE_DPconfig = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_close, getResources().getDisplayMetrics());

        closeimage_title = new ImageView(getBaseContext());
        LinearLayout.LayoutParams close = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        close.gravity = Gravity.CENTER;
        close.height = CLOSE_DPconfig ;
        close.width = CLOSE_DPconfig ;
        closeimage_title.setLayoutParams(close);
        closeimage_title.requestLayout();

        InputStream config2 = assetManager.open("config2.data");
        Drawable icon2 = Drawable.createFromStream(config2,null);
        config2.close();
        closeimage_title.setImageDrawable(icon2);
        LinearLayout.LayoutParams site = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int dp_site = 25;
        int DP_site = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_site, getResources().getDisplayMetrics());

        openSite = new ImageView(getBaseContext());
        site.gravity = Gravity.CENTER;
        site.height = DP_site ;
        site.width = DP_site ;
        openSite.setLayoutParams(site);
        openSite.requestLayout();
        InputStream config3 = assetManager.open("config3.data");
        Drawable icon3 = Drawable.createFromStream(config3,null);
        config3.close();
        openSite.setImageDrawable(icon3);
        ViewGroup.MarginLayoutParams siteMargins = (ViewGroup.MarginLayoutParams) openSite.getLayoutParams();
        siteMargins.topMargin = dp2px(5);

    } catch (IOException ex) {
        Toast.makeText(getBaseContext(),ex.toString(),Toast.LENGTH_LONG).show();
    }

        mExpandet.setVisibility(View.GONE);
        mExpandet.setBackgroundColor(background_color);
        LinearLayout.LayoutParams params_mExpandet = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mExpandet.setLayoutParams(params_mExpandet);

        ScrollView scrollView = new ScrollView(getBaseContext());
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        patches.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        patches.setOrientation(LinearLayout.VERTICAL);
        patches.setPadding(dp2px(25),dp2px(10),dp2px(25),dp2px(10));

        mTitlle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        final TextView titleView = new TextView(getBaseContext());
        
        String tekst = ("PGZvbnQgY29sb3I9JyNmZmZmZmYnPkFOPC9mb250Pjxmb250IGNvbG9yPWdyZWVuPjE8L2ZvbnQ+PGZvbnQgY29sb3I9JyNmZmZmZmYnPi5DT00gLSBNT0QgTUVOVTwvZm9udD4=");
        String title = new String (Base64.decode(tekst, Base64.DEFAULT));
        titleView.setText(Html.fromHtml(title));
        
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(16);
        titleView.setPadding(dp2px(20),dp2px(10),dp2px(20),dp2px(20));

        LinearLayout.LayoutParams  title_Layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        title_Layout.gravity = Gravity.CENTER;
        titleView.setLayoutParams(title_Layout);
        mTitlle.addView(titleView);


        patches.addView(closeimage_title);

        rootFrame.addView(mRootContainer);
        mRootContainer.addView(mCollapsed);
        mRootContainer.addView(mExpandet);
        mCollapsed.addView(startimage);

        mExpandet.addView(patches);
        patches.addView(mTitlle);
        mFloatingView = rootFrame;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知パネルよりはしたに配置されるが、アクションバーの上部に配置される。
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        }
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 100;
        params.y = 100;


        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);

        mFloatingView.setOnTouchListener(onTouchListener());
        startimage.setOnTouchListener(onTouchListener());
        initMenuButton(mCollapsed,mExpandet);
        modMenu();
    }
    public final View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private final View collapsedView = mCollapsed;
            private final View expandedView = mExpandet;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);
                        if (Math.abs(Xdiff) < 10 && Math.abs(Ydiff) < 10) {
                            if (isViewCollapsed()) {
                                //When user clicks on the image view of the collapsed layout,
                                //visibility of the collapsed layout will be changed to "View.GONE"
                                //and expanded view will become visible.
                                collapsedView.setVisibility(View.GONE);
                                expandedView.setVisibility(View.VISIBLE);
                                
                            }
                        }
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinate
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                return false;
            }
        };
    }

    public final void initMenuButton(final View collapsedView,final View expandedView) {
        startimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapsedView.setVisibility(View.GONE);
                expandedView.setVisibility(View.VISIBLE);
            }
        });
        closeimage_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
                Toast.makeText(getBaseContext(),getString(R.string.menuhided),Toast.LENGTH_SHORT).show();
            }
        });
        openSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.an1link)));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    public final void modMenu(){
        addSwitch(getString(R.string.attack), new SwitchListener() {
            @Override
            public void OnWrite(boolean status) {
                if (status) {
                    attack_on();
                    Toast.makeText(getBaseContext(),getString(R.string.attack)+getString(R.string.on),Toast.LENGTH_SHORT).show();
                } else {
                    attack_off();
                    Toast.makeText(getBaseContext(),getString(R.string.attack)+getString(R.string.off),Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSwitch(getString(R.string.block), new SwitchListener() {
            @Override
            public void OnWrite(boolean status) {
                if (status) {
                    block_on();
                    Toast.makeText(getBaseContext(),getString(R.string.block)+getString(R.string.on),Toast.LENGTH_SHORT).show();
                } else {
                    block_off();
                    Toast.makeText(getBaseContext(),getString(R.string.block)+getString(R.string.off),Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSwitch(getString(R.string.cooldown), new SwitchListener() {
            @Override
            public void OnWrite(boolean status) {
                if (status) {
                    cooldown_on();
                    Toast.makeText(getBaseContext(),getString(R.string.cooldown)+getString(R.string.on),Toast.LENGTH_SHORT).show();
                } else {
                    cooldown_off();
                    Toast.makeText(getBaseContext(),getString(R.string.cooldown)+getString(R.string.off),Toast.LENGTH_SHORT).show();
                }
            }
        });

        patches.addView(openSite);
    }

    public interface SwitchListener {
        void OnWrite(boolean status);
    }
    public final void addSwitch(String pname,final SwitchListener listener) {
        Switch sw = new Switch(this);
        sw.setText(pname);
        sw.setTextColor(Color.parseColor("#ffffff"));
        sw.setPadding(dp2px(0),dp2px(10),dp2px(0),dp2px(10));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                listener.OnWrite(b);
            }
        });
        patches.addView(sw);
    }
    public final native void attack_on();
    public final native void attack_off();
    public final native void block_on();
    public final native void block_off();
    public final native void cooldown_on();
    public final native void cooldown_off();

    /*
     * フローティングViewが、縮小されているか、展開されているかを判定
     */
    public final boolean isViewCollapsed() {
        return mFloatingView == null || mCollapsed.getVisibility() == View.VISIBLE;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
            Toast.makeText(getBaseContext(),getString(R.string.modmenustop),Toast.LENGTH_SHORT).show();
        }
    }
    

}
