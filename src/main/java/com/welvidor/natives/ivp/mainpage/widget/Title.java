/*
 * A title bar whose visible controls depend on the MainTitle mode attribute. Its buttons, tabs and
 * centre text are exposed to callers. The switch-service label toggles between test and release
 * servers through ProtocolUtils. The view is usable only through the attribute constructor, which
 * inflates the layout and applies the mode.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

public class Title extends RelativeLayout implements View.OnClickListener{

    private Context context;
    /**
     * Public field, unlike the other controls, which are private with getters.
     */
    public ImageButton messageButton;
    private Button centerRightButton;
    private ImageButton settingButton;
    private ImageButton searchButton;
    private ImageButton sortButton;
    private TextView centerTitleView;
    private TextView switchServiceView;
    private TabLayout tabLayout;
    private View titleParent;
    /**
     * Mode read from the layout attribute; values other than 0, 1 and 4 leave every visibility as
     * the layout defines it.
     */
    private int mode;
    
    /**
     * These are final fields with constant initialisers, which lets them serve as switch case
     * labels below.
     */
    private final int modeType0 = 0;
    private final int modeType1 = 1;
    private final int modeType2 = 2;
    private final int modeType3 = 3;
    private final int modeType4 = 4;//设置界面的模式
    
    /**
     * Starts false, so the first tap on the switch-service label selects the test server.
     */
    private Boolean debugMode = false;
    private View rootView;

    /**
     * Inflates nothing and finds no views, so every view field and getter stays null with this
     * constructor.
     */
    public Title(Context context) {
        super(context);
    }

    public Title(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.ivp_title_main, this);
        
        titleParent = (View)rootView.findViewById(R.id.title_parent);
        centerTitleView = (TextView) findViewById(R.id.title_center);
        settingButton = (ImageButton) findViewById(R.id.title_set);
        centerRightButton = (Button) findViewById(R.id.title_center_right);
        messageButton = (ImageButton) findViewById(R.id.title_message);
        switchServiceView = (TextView) findViewById(R.id.title_switch_service);
        searchButton = (ImageButton) findViewById(R.id.title_search);
        sortButton = (ImageButton) findViewById(R.id.title_sort);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MainTitle);
        // Reads the mode attribute of MainTitle, default 0; modes 2 and 3 change no visibility.
        mode = array.getInt(R.styleable.MainTitle_mode, 0);
        switch(mode){
            case modeType0:
                centerTitleView.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                break;
            case modeType1:
                centerRightButton.setVisibility(View.VISIBLE);
                centerTitleView.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
                break;
            case modeType4:
                settingButton.setVisibility(View.VISIBLE);
                break;
                
        }
        initListeners();
    }
    
    /**
     * Applies the padding_m dimension, in pixels, to all four sides of the given button.
     */
    private void setPadding(Button btn){
        int p = context.getResources().getDimensionPixelOffset(R.dimen.padding_m);
        btn.setPadding(p, p, p, p);
    }

    /**
     * Only the switch-service label is wired here; the other buttons get no listener from this
     * class.
     */
    public void initListeners() {
        switchServiceView.setOnClickListener(this);

    }
    
    public Button getCenterRightBtn(){
        return centerRightButton;
    }
    
    public ImageButton getSearchBtn(){
        return searchButton;
    }
    
    public ImageButton getSettingBtn(){
        return settingButton;
    }
    
    public ImageButton getSortBtn(){
        return sortButton;
    }
    
    public TabLayout getTabLayout(){
        return tabLayout;
    }
    
    public TextView getTitleCenterTv(){
        return centerTitleView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_switch_service:
                // Each tap flips the flag and passes it to ProtocolUtils, then the label shows
                // which server is now selected.
                debugMode = !debugMode;
                ProtocolUtils.setTestServer(debugMode);
                if (debugMode) {
                    switchServiceView.setText("DEBUG");
                } else {
                    switchServiceView.setText("RELEASE");
                }
                break;
        }

    }

    public void setCenterTv(String s) {
        centerTitleView.setText(s);
    }
}
