/*
 * Shows a fixed list of credit strings in the three list views of one layout. onCreate gives each
 * ListView its own OpenSourceAdapter. All three adapters read the same static credits array, so
 * the lists show identical rows.
 */
package com.aldevex.apkexport;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class TestActivity1 extends Activity{
	/**
	 * Row order in every list follows this array, and its length becomes the row count through
	 * getCount.
	 */
	private static final String[] credits = {
	   "ICONS8","apkextractor","FileShare","APKParser","PhotoView","showdown","zxing","SmartRefreshLayout","Google Calendar","PixelArtist","unDraw","Google Fonts","IconFont","Product Sans","Frozen API",
	   "本软件图标来源于 ICONS8",
	   "开源项目devone/apkextractor (APK KIT)", 
	   "开源项目devtwo/FileShare (FileShare)", 
	   "开源项目devthree/APKParser", 
	   "项目devfour/PhotoView", 
	   "开源项目showdownjs/showdown", 
	   "开源项目zxing/zxing", 
	   "开源项目devfive/SmartRefreshLayout", 
	   "抽屉的第二个图片来源于谷歌日历，版权归 Google LLC 所有", 
	   "抽屉的第一个图片来源于 backiee 平台，版权归原作者 @PixelArtist 所有", 
	   "部分插画来源于 unDraw", 
	   "多数交互图标来源于 Google Fonts", 
	   "多数交互图标来源于 IconFont，已与部分作者取得许可", 
	   "字体版权归 Google LLC 所有。该字体仅为您个人学习、研究或者欣赏", 
	   "由黑阈、冰箱、Shizuku 提供冻结API"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test1);
        
        ListView listView1 = (ListView) findViewById(R.id.testListview1);
		listView1.setAdapter(new OpenSourceAdapter());
		ListView listView2 = (ListView) findViewById(R.id.testListview2);
		listView2.setAdapter(new OpenSourceAdapter());
		ListView listView3 = (ListView) findViewById(R.id.testListview3);
		listView3.setAdapter(new OpenSourceAdapter());
	}
	
	/**
	 * Keeps a row's two looked-up text views so a recycled row skips findViewById.
	 */
	private static class OpenSourceHolder 
	{
		TextView label;
		TextView more;
	}
	
	/**
	 * It is a non-static inner class so it can call the enclosing activity's getBaseContext, which
	 * is why onCreate creates it only after the activity is set up.
	 */
	class OpenSourceAdapter extends BaseAdapter 
	{
		private final LayoutInflater inflater;

		public OpenSourceAdapter() 
		{
			inflater = LayoutInflater.from(getBaseContext());
		}

		@Override
		public int getCount() 
		{
			return credits.length;
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			OpenSourceHolder holder;
			// A null convertView means there is no recycled row, so a fresh row is inflated and
			// its holder is stored as the tag. The else branch relies on every row having been
			// built here with that tag.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.listitem_open_source, null);
				holder = new OpenSourceHolder();
				holder.label = (TextView) convertView.findViewById(R.id.tvLabel);
				holder.more = (TextView) convertView.findViewById(R.id.tvMore);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (OpenSourceHolder) convertView.getTag();
			}

			// Both text views get the same string, and position stays within 0 to credits.length -
			// 1 because the list asks only up to getCount.
			holder.label.setText(credits[position]);
			holder.more.setText(credits[position]);

			return convertView;
		}
	}

}
