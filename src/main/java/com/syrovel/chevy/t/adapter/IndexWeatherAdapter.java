/*
 * Two-page weather pager for the home screen. Page 0 shows the city and date, today's icon, high
 * temperature, status, plate restriction and a car-wash hint; page 1 shows the next three days.
 * Forecasts come from App.gDatas under the current city, with index 0 as today. The constructor
 * also fills the compact today panel in IndexT.weatherLayout. Days missing from the cache read as
 * empty JSON objects, and tapping the city and date text calls IndexT.pickCity.
 */
package com.syrovel.chevy.t.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.util.ViewHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class IndexWeatherAdapter extends BasePagerAdapter implements View.OnClickListener {
	
	/**
	 * Cached forecast list for the city; null when nothing is cached or the cache has been dropped
	 * as stale.
	 */
	private JSONArray weathers;
	private IndexT indexT;
	/**
	 * Set only when page 0 is built; refreshCity and getWeatherCity both read it.
	 */
	private TextView cityDateTxt;

	public IndexWeatherAdapter(IndexT t) {
		super(t);
		indexT = t;
		weathers = App.gDatas.get(App.getGCity());
		
		//缓存的不是今天的天气数据
		if (weathers != null && weathers.length() > 0 && !DateUtil.formatDate(System.currentTimeMillis()).equals(weathers.optJSONObject(0).optString("date"))) {
			weathers = null;
		}
		
		initIndxToday();
	}
	
	/**
	 * Writes the city, one space, and today's date in MMDD_WEEK format; does nothing before page 0
	 * exists.
	 */
	public void refreshCity(){
		if(cityDateTxt != null)
			cityDateTxt.setText(String.format("%s %s", App.getGCity(), DateUtil.MMDD_WEEK_FORMAT.format(new Date())));
	}
	
	public String getWeatherCity(){
		String city = "";
		try {
			// Takes the token before the first space, which matches the text refreshCity writes.
			// If page 0 has not been built, the null view throws, the exception is caught and ""
			// is returned.
			city = StringUtils.split(cityDateTxt.getText().toString()," ")[0];
		} catch (Exception e) {
		}
		return city;
	}
	
	private void initIndxToday() {
		final ImageView weatherIcon = (ImageView) indexT.weatherLayout.findViewById(R.id.index_weather_today_icon_img);//天气图标
		final TextView  weahterDescTxt = (TextView) indexT.weatherLayout.findViewById(R.id.index_weather_today_desc_txt);//天气状况文字描述
		final TextView  washCarTxt = (TextView) indexT.weatherLayout.findViewById(R.id.index_today_weather_wash_car_txt);//是否适宜洗车
		final JSONObject weather = getWeather(weathers, 0);
		
		setWeatherIcon(weatherIcon, weather);
		setWashCar(washCarTxt);
		setWeatherTemperature(weahterDescTxt, weather);
	}
	
	/**
	 * 是否适宜洗车
	 * @param washCarTxt
	 */
	private void setWashCar(TextView  washCarTxt){
		// Needs at least three cached days, and every cached day's status must contain one of the
		// three listed status words. Fewer than three days, or any one day with another status,
		// gives the negative text.
		boolean canWashCar = weathers != null && weathers.length() >= 3;//首先缓存天气最少为3天
		if(canWashCar){
			for(int i=0;i<weathers.length();i++){
				String status = weathers.optJSONObject(i).optString("status");
				if(! (status.contains("晴") || status.contains("阴") || status.contains("多云"))){
					canWashCar = false;
					break;
				}
			}
		}
		
		washCarTxt.setText(canWashCar ? "适宜洗车" : "不适宜洗车");
	}

	/**
	 * 设置温度
	 * @param weahterDescTxt
	 * @param weather
	 */
	private void setWeatherTemperature(TextView  weahterDescTxt, final JSONObject weather){
		weahterDescTxt.setText(String.format("%s %s℃", weather.optString("status"), weather.optString("temperature")));
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView;
		if(position == 0){
			convertView = mInflater.inflate(R.layout.index_weather_cell0, container, false);
			final JSONObject weather = getWeather(weathers, 0);
			
			cityDateTxt = (TextView)  ViewHolder.get(convertView, R.id.weather_city_date_txt);//城市和日期
			ImageView weatherIcon = (ImageView) ViewHolder.get(convertView, R.id.weather_today_icon_img);//天气图标
			TextView  weahterHighTemperatureTxt = (TextView)  ViewHolder.get(convertView, R.id.weather_today_temperature_txt);//当天的最高温度
			TextView  weahterDescTxt = (TextView) ViewHolder.get(convertView, R.id.weather_desc_txt);//天气状况文字描述
			TextView  weahterSinleDescTxt = (TextView) ViewHolder.get(convertView, R.id.weather_single_desc_txt);//天气状况文字描述单行显示
			TextView  weatherWashCarTxt = (TextView) ViewHolder.get(convertView, R.id.weather_wash_car_txt);//是否适宜洗车
			
			refreshCity();
			
			setWeatherIcon(weatherIcon, weather);
			
			String temperature = weather.optString("temperature");
			// A "low/high" pair shows the larger value, so "3/12" becomes "12℃"; without a slash
			// the raw string is shown unchanged.
			String[] temperatureArr = StringUtils.split(temperature,"/");
			String weatherSingleShow;
			if(temperatureArr.length < 2){
				weatherSingleShow = temperature;
			}else{
				weatherSingleShow = String.format("%d℃", Math.max(Integer.valueOf(temperatureArr[0]),Integer.valueOf(temperatureArr[1])));
			}
			weahterHighTemperatureTxt.setText(weatherSingleShow);
			
			setWeatherTemperature(weahterDescTxt, weather);
			weahterSinleDescTxt.setText(String.format("今日尾号限行:%s", AppService.trafficBlockDesc(weather.optString("trafficnum"))));
			setWashCar(weatherWashCarTxt);
			
			cityDateTxt.setOnClickListener(this);
			
		}else {
			convertView = mInflater.inflate(R.layout.index_weather_cell1, container, false);
			LinearLayout layout0 = (LinearLayout) ViewHolder.get(convertView, R.id.weather_layout0);
			LinearLayout layout1 = (LinearLayout) ViewHolder.get(convertView, R.id.weather_layout1);
			LinearLayout layout2 = (LinearLayout) ViewHolder.get(convertView, R.id.weather_layout2);
			LinearLayout layout3 = (LinearLayout) ViewHolder.get(convertView, R.id.weather_layout3);
			
			// Each of these three layouts holds children tagged "0" to "3" for icon, date, status
			// and temperature. layout3 instead holds the three restriction texts, tagged "0" to
			// "2", one for each day.
			LinearLayout[] weatherLayouts = new LinearLayout[]{layout0,layout1,layout2};
			for(int i=1;i<4;i++){
				final LinearLayout weatherLayout = weatherLayouts[i-1];
				final JSONObject weather = getWeather(weathers, i);
				setWeatherIcon(weatherLayout, 0, weather);
				Calendar calendar = new GregorianCalendar();
				// The date label comes from the device clock, today plus i days, and is not read
				// from the forecast.
				calendar.add(Calendar.DATE, i);
				setWeatherTxt(weatherLayout, 1, DateUtil.MMDD_WEEK_FORMAT.format(calendar.getTime()));//日期
				setWeatherTxt(weatherLayout, 2, weather.optString("status"));//天气状况
				setWeatherTxt(weatherLayout, 3, String.format("%s℃",weather.optString("temperature")));//最低温度/最高温度
				setWeatherTxt(layout3, i-1, AppService.trafficBlockDesc(weather.optString("trafficnum")));//尾号限行
			}
		}
		((ViewPager) container).addView(convertView, 0);

		return convertView;
	}

	@Override
	public int getCount() {
		// Fixed at two pages: today's detail and the three-day outlook.
		return 2;
	}
	
	private void setWeatherIcon(LinearLayout parent, int tag,JSONObject weather){
		// Child views are found by string tag, so the layouts must tag them "0", "1" and so on.
		ImageView weatherIcon = (ImageView) parent.findViewWithTag(String.valueOf(tag));
		setWeatherIcon(weatherIcon,weather);
	}
	
	private void setWeatherTxt(LinearLayout parent, int tag,String text){
		TextView weahterTxt = (TextView) parent.findViewWithTag(String.valueOf(tag));
		weahterTxt.setText(text);
	}
	
	private void setWeatherIcon(ImageView weatherIcon, final JSONObject weather){
		int weaterType = 0;
		// Uses the index of the first WEATHER_ALL_CN entry whose text contains the status, or 0 if
		// none matches. The drawable is looked up by name, so index 2 loads "weather2".
		for (int i=0; i<Constants.WEATHER_ALL_CN.length; i++) {
			if (Constants.WEATHER_ALL_CN[i].contains(weather.optString("status"))) {
				weaterType = i;
				break;
			}
		}
		weatherIcon.setImageResource(AppUtil.getResourceId(String.format("weather%d", weaterType)));
	}
	private JSONObject getWeather(JSONArray weathers, int day){
		// An out-of-range day or a missing cache gives a new empty object, so every optString call
		// on it returns its default.
		return weathers != null && weathers.length() > day ? weathers.optJSONObject(day) : new JSONObject();
	}

	@Override
	public void onClick(View v) {
		indexT.pickCity();
	}
}
