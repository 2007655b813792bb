/*
 * Base for the screens with the bottom tab bar. After any layout is set, it wires the three tab
 * images and highlights the tab of the current screen, and it routes tab taps to the matching
 * screen. Every subclass layout must contain all three tab ids, because the listeners are set
 * without null checks.
 */
package com.syrovel.chevy.t.site;

import android.view.View;
import android.widget.ImageView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.car.AddCarT;
import com.syrovel.chevy.t.car.RescueT;
import com.syrovel.chevy.t.sub.AdsT;
import com.syrovel.chevy.t.user.LoginT;

public class SiteTabT extends AdsT {
	private ImageView tab0;
	private ImageView tab1;
	private ImageView tab2;
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		tab0 = (ImageView)findViewById(R.id.tab_0_img);
		tab1 = (ImageView)findViewById(R.id.tab_1_img);
		tab2 = (ImageView)findViewById(R.id.tab_2_img);
		tab0.setOnClickListener(this);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		if(this instanceof NaviIndexT){
			tab0.setImageResource(R.drawable.s_0_h);
		}
		if(this instanceof SiteLT){
			tab1.setImageResource(R.drawable.s_1_h);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Tapping the tab of the screen already shown does nothing; the third tab needs a login
		// and opens RescueT only when App.haveCar(), otherwise AddCarT.
		if(v.getId() == R.id.tab_0_img){
			if(!(this instanceof NaviIndexT)){
				open(NaviIndexT.class,true);
				overridePendingTransition(0, 0);//取消页面切换时的动画效果
			}
		}else if(v.getId() == R.id.tab_1_img){
			if(!(this instanceof SiteLT)){
				open(SiteLT.class,true);
				overridePendingTransition(0, 0);//取消页面切换时的动画效果
			}
		}else if(v.getId() == R.id.tab_2_img){
			if(isLogin()){
				open(App.haveCar()?RescueT.class:AddCarT.class);
			}else{
				open(LoginT.class);
			}
		}
	}
}
