package com.dorrobex.UIListEdit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.UIListEdit.UIListEdit;
import com.dorrobex.UIListEdit.constants.Constants;
import com.dorrobex.UIListEdit.data.Config;
import com.dorrobex.UIListEdit.data.ItemData;
import com.dorrobex.UIListEdit.data.Utils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.UZWidgetInfo;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Builds each row in code: in edit mode a selection mark, then the image, title and subtitle,
 * and the remark. Taps on the image and the remark go to the open callback.
 */
public class CustomListAdapter extends BaseAdapter {

	public static final String MODE_EDIT = "edit";
	public static final String MODE_NORMAL = "normal";

	private static final int COLOR_PLACEHOLDER = 0xffcccccc;
	private static final int COLOR_SELECTED = 0xff1e88e5;
	private static final int COLOR_UNSELECTED = 0xffdddddd;

	private Context mContext;
	private UZModuleContext mModuleContext;
	private ArrayList<ItemData> mItemDatas;
	private Config mConfig;
	private UZWidgetInfo mWidgetInfo;
	private String mMode = MODE_NORMAL;
	private Set<ItemData> mSelected = Collections.newSetFromMap(new IdentityHashMap<ItemData, Boolean>());

	public CustomListAdapter(Context context, UZModuleContext moduleContext, ArrayList<ItemData> itemDatas, Config config, UZWidgetInfo widgetInfo) {
		mContext = context;
		mModuleContext = moduleContext;
		mItemDatas = itemDatas;
		mConfig = config;
		mWidgetInfo = widgetInfo;
	}

	public ArrayList<ItemData> getItemDatas() {
		return mItemDatas;
	}

	public void setData(ArrayList<ItemData> itemDatas) {
		mItemDatas = itemDatas;
	}

	@Override
	public int getCount() {
		return mItemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 1 when row 0 is the top row, so that page index = position - topRows(). */
	private int topRows() {
		return Constants.map.get(mConfig.hashCode()) ? 1 : 0;
	}

	public void setMode(String mode) {
		mMode = mode;
		notifyDataSetChanged();
	}

	public String getMode() {
		return mMode;
	}

	/** The page indexes of the selected rows, in list order. */
	public ArrayList<Integer> getSelectedIndexs() {
		ArrayList<Integer> indexs = new ArrayList<Integer>();
		for (int i = topRows(); i < mItemDatas.size(); i++) {
			if (mSelected.contains(mItemDatas.get(i))) {
				indexs.add(i - topRows());
			}
		}
		return indexs;
	}

	public void setSelectedAll() {
		mSelected.addAll(mItemDatas.subList(topRows(), mItemDatas.size()));
		notifyDataSetChanged();
	}

	public void setUnSelectedAll() {
		mSelected.clear();
		notifyDataSetChanged();
	}

	private int dip(int value) {
		return UZUtility.dipToPix(value);
	}

	private static GradientDrawable shape(int color, int shape) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(shape);
		drawable.setColor(color);
		return drawable;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemData itemData = mItemDatas.get(position);
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dip(10), 0, dip(10), 0);
		row.setBackgroundColor(UZUtility.parseCssColor(mConfig.itemBgColor));
		if (!itemData.showData) {
			return row;
		}

		if (MODE_EDIT.equals(mMode) && position >= topRows()) {
			final View mark = new View(mContext);
			mark.setBackground(shape(mSelected.contains(itemData) ? COLOR_SELECTED : COLOR_UNSELECTED, GradientDrawable.OVAL));
			mark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mSelected.remove(itemData)) {
						mSelected.add(itemData);
					}
					notifyDataSetChanged();
				}
			});
			LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(dip(20), dip(20));
			markParams.rightMargin = dip(10);
			row.addView(mark, markParams);
		}

		ImageView img = new ImageView(mContext);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String path = TextUtils.isEmpty(itemData.imgPath) ? null : UZUtility.makeRealPath(itemData.imgPath, mWidgetInfo);
		Bitmap bitmap = path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
		} else {
			img.setImageDrawable(shape(COLOR_PLACEHOLDER, GradientDrawable.RECTANGLE));
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(UIListEdit.EVENT_TYPE_ITEM_IMG_CLICK, position, itemData);
			}
		});
		row.addView(img, new LinearLayout.LayoutParams(dip(mConfig.imgWidth), dip(mConfig.imgWidth)));

		LinearLayout texts = new LinearLayout(mContext);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(dip(10), 0, dip(10), 0);
		texts.addView(text(itemData.title, mConfig.titleSize, mConfig.titleColor));
		texts.addView(text(itemData.subTitle, mConfig.subTitleSize, mConfig.subTitleColor));
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		TextView remark = text(itemData.remark, mConfig.remarkSize, mConfig.remarkColor);
		remark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(UIListEdit.EVENT_TYPE_ITEM_REMARK_CLICK, position, itemData);
			}
		});
		row.addView(remark);
		return row;
	}

	private TextView text(String text, int size, String color) {
		TextView view = new TextView(mContext);
		view.setText(text);
		view.setTextSize(size);
		view.setTextColor(UZUtility.parseCssColor(color));
		view.setSingleLine();
		return view;
	}

	/** Forbidden rows send nothing; the top row is sent as fix 0, data rows as fix 1. */
	private void send(String eventType, int position, ItemData itemData) {
		if (!itemData.forbidden) {
			int fix = topRows() == 1 && position > 0 ? 1 : 0;
			Utils.callback(mModuleContext, mConfig, eventType, fix, position - fix, -1);
		}
	}
}
