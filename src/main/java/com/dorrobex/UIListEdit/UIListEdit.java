/*
 * Exposes JavaScript methods that place a pull-to-refresh list with swipe buttons in the current
 * window, then let script read, insert, update and delete its rows, set up the refresh header and
 * footer, and control the selection mode. jsmethod_open builds the shared state that the other
 * methods depend on: mConfig from the call's arguments, mAdapter over the rows, and
 * mRefreshableList wrapping a SwipeMenuListView. A Boolean in Constants.map, keyed by mConfig's
 * hash code, marks whether adapter row 0 is a pinned top row. When it is, indexes that script
 * passes in are raised by one, and indexes that go back out are lowered by one. Pull events reach
 * script through contexts saved by setRefreshHeader and setRefreshFooter, and reloadData and
 * appendData end a running refresh.
 */
package com.dorrobex.UIListEdit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorrobex.UIListEdit.adapter.CustomListAdapter;
import com.dorrobex.UIListEdit.constants.Constants;
import com.dorrobex.UIListEdit.data.ButtonInfo;
import com.dorrobex.UIListEdit.data.Config;
import com.dorrobex.UIListEdit.data.ItemData;
import com.dorrobex.UIListEdit.data.Utils;
import com.dorrobex.UIListEdit.refreshable.PullToRefreshBase;
import com.dorrobex.UIListEdit.refreshable.PullToRefreshListView;
import com.dorrobex.UIListEdit.refreshable.internal.LoadingLayout;
import com.dorrobex.UIListEdit.swipeList.SwipeMenu;
import com.dorrobex.UIListEdit.swipeList.SwipeMenuListView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIListEdit extends UZModule {
	public static final String TAG = UIListEdit.class.getSimpleName();

	/**
	 * Built from the arguments of the last open call, and partly rewritten by setAttr and reset;
	 * its hashCode() is the key for the top-row flag.
	 */
	private Config mConfig;

	/**
	 * Holds the row list; stays null until open runs, and most methods read null as "not opened".
	 */
	private CustomListAdapter mAdapter;
	
	/**
	 * Rebuilt on every open call and set to null by close.
	 */
	private PullToRefreshListView mRefreshableList = null;

	/**
	 * Event names handed to Utils.callback; the last two are public, so other classes can use them
	 * too.
	 */
	private static final String EVENT_TYPE_ITEM_CLICK = "clickContent";
	private static final String EVENT_TYPE_SHOW = "show";
	private static final String EVENT_TYPE_RIGHT_BTN_CLICK = "clickRightBtn";
	public static final String EVENT_TYPE_ITEM_REMARK_CLICK = "clickRemark";
	public static final String EVENT_TYPE_ITEM_IMG_CLICK = "clickImg";

	/**
	 * Default pull and release labels, used when setRefreshHeader or setRefreshFooter gets an
	 * empty textDown or textUp.
	 */
	private static final String TEXT_DOWN = "下拉可以刷新…";
	private static final String TEXT_UP = "松开开始刷新…";

	/**
	 * Saved by setRefreshHeader and setRefreshFooter; OnRefreshListener answers on these contexts
	 * at every pull, and each later setRefresh call replaces them.
	 */
	private UZModuleContext pullDownContext;
	private UZModuleContext pullUpContext;
	
	private OnRefreshListener refreshListener;
	
	/**
	 * Unlike the pull labels, these keep their last set value across setRefresh calls; the
	 * last-update text is put in front of the formatted time.
	 */
	private String headerLoadingText = "正在加载...";
	private String headerLastUpdateText = "上次更新时间:";
	
	private String footerLoadingText = "正在加载...";
	private String footerLastUpdateText = "上次更新时间:";
	
	/**
	 * Written by the scroll listener from open and read by appendData to move the selection.
	 */
	private int mFirstVisibleItem = 0;
	
	private SwipeMenuListView swipeListView = null;
	
	/**
	 * Whether a pull stamps the current time into the header or footer label; set by the showTime
	 * argument.
	 */
	private boolean showHeaderTime = true;
	private boolean showFooterTime = true;

	public UIListEdit(UZWebView webView){
		super(webView);
	}

	@UzJavascriptMethod
	public void jsmethod_open(final UZModuleContext moduleContext) {
		mConfig = new Config(moduleContext,context());
		// The field is static, so whatever reads Constants.WIDGET_INFO sees the widget info of the
		// latest open call.
		Constants.WIDGET_INFO = getWidgetInfo();
		mAdapter = new CustomListAdapter(context(), moduleContext,mConfig.itemDatas, mConfig,getWidgetInfo());
		
		// An existing list is taken out of the window before a new one is built, so repeated opens
		// leave one view on screen; adapter and config are always replaced above.
		if (mRefreshableList== null) {
			mRefreshableList = new PullToRefreshListView(context());
		}else {
			removeViewFromCurWindow(mRefreshableList);
			mRefreshableList = new PullToRefreshListView(context());
		}
		// Pulling stays off until setRefreshHeader or setRefreshFooter switches the mode.
		mRefreshableList.setMode(PullToRefreshBase.Mode.DISABLED);
		
		// The inner list of the refresh wrapper is where the adapter, dividers, clicks and scroll
		// bar are set.
		swipeListView = (SwipeMenuListView)mRefreshableList.getRefreshableView();
		
		swipeListView.setAdapter(mAdapter,mConfig);
		swipeListView.setDivider(null);
		swipeListView.setDividerHeight(0);
		
		// The listener is attached here, so the setRefresh methods only reuse it.
		refreshListener = new OnRefreshListener();
		mRefreshableList.setOnRefreshListener(refreshListener);
		
		mRefreshableList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mFirstVisibleItem = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
		});

		swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,int index) {

				// Example with a top row: a tap on adapter position 3 reports position 2 with fix
				// 1, while the top row itself reports position 0 with fix 0.
				int fix = 0;
				// 有置顶数据时，列表首项为置顶项，其余下标需减一
				if (Constants.map.get(mConfig.hashCode())) {
					if (position==0) {
						
					}else {
						fix=1;
						position-=1;
					}
				}
				Utils.callback(moduleContext, mConfig, EVENT_TYPE_RIGHT_BTN_CLICK, fix, position, index);
				return false;
			}
		});

		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				// The forbidden flag is read at the raw adapter position, before any top-row
				// shift, so it always belongs to the row that was tapped.
				if (mAdapter.getItemDatas().get(position).forbidden) {

				}else {
					int fix = 0;
					if (Constants.map.get(mConfig.hashCode())) {
						if (position==0) {
							
						}else {
							fix=1;
							position-=1;
						}
					}
					// A content tap has no button, so -1 takes the place of the button index.
					Utils.callback(moduleContext, mConfig, EVENT_TYPE_ITEM_CLICK, fix, position, -1);
				}
			}
		});

		// Width, height and margins come from the config as given; reset converts its values with
		// dipToPix.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mConfig.w, mConfig.h);
		params.leftMargin = mConfig.x;
		params.topMargin = mConfig.y;
		insertViewToCurWindow(mRefreshableList, params, mConfig.fixedOn, mConfig.fixed);
		// The show event goes out right after insertion, with no config and -1 for every index.
		Utils.callback(moduleContext, null, EVENT_TYPE_SHOW, -1, -1, -1);
		if (mConfig.showScrollBar) {
			swipeListView.setVerticalScrollBarEnabled(true);
		}else {
			swipeListView.setVerticalScrollBarEnabled(false);
		}
	}
	
	@UzJavascriptMethod
	public void jsmethod_getIndex(final UZModuleContext context){
		
		String key = context.optString("key");
		String value = context.optString("value");
		if (mAdapter==null) {
			return;
		}
		if (TextUtils.isEmpty(key)||TextUtils.isEmpty(value)) {
			
		}else {
			if (mAdapter==null||mAdapter.getItemDatas()==null) {
				return;
			}
			for (int i = 0; i < mAdapter.getItemDatas().size(); i++) {
				ItemData itemData = mAdapter.getItemDatas().get(i);
				if (itemData!=null) {
					JSONObject itemObj = itemData.itemObj;
					if (itemObj!=null&&value.equals(itemObj.optString(key))) {
						JSONObject notify = new JSONObject();
						try {
							if (Constants.map.get(mConfig.hashCode())) {
								// The loop ends on the return below, so lowering i here does not
								// affect the scan. Example: a match at adapter row 3 with a top
								// row reports index 2; a matching top row reports -1.
								i--;
								notify.put("index", i);
							}else {
								notify.put("index", i);
							}
							notify.put("data", itemObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						context.success(notify, false);
						return;
					}
				}
			}
		}
	}
	
	@UzJavascriptMethod
	public void jsmethod_setAttr(UZModuleContext context){
		if (!context.isNull("y")) {
			mConfig.y = context.optInt("y");
		}
		if (!context.isNull("h")) {
			mConfig.h = context.optInt("h");
		}
		if (mRefreshableList!=null) {
			removeViewFromCurWindow(mRefreshableList);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mConfig.w, mConfig.h);
			params.topMargin = mConfig.y;
			params.leftMargin = mConfig.x;
			insertViewToCurWindow(mRefreshableList, params);
			callback(context, true);
		}
	}
	
	public void callback(UZModuleContext context,boolean status){
		callback(context,status,null);
	}
	
	/**
	 * Replies with a status and adds topData only when one is given.
	 */
	public void callback(UZModuleContext context,boolean status,JSONObject topData){
		JSONObject notify =new JSONObject();
		try {
			notify.put("status", status);
			if(topData!=null){
				notify.put("topData", topData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		context.success(notify, false);
	}

	/**
	 * 
	 * @param context //参数为 index
	 */
	public void jsmethod_getDataByIndex(UZModuleContext context){
		if (mAdapter==null||mAdapter.getItemDatas()==null) {
			callback(context, false);
			return;
		}
		int index=context.optInt("index");
		if (Constants.map.get(mConfig.hashCode())) {
			index+=1;
		}
		if (index<0||index>=mAdapter.getItemDatas().size()) {
			callback(context, false,mConfig.topDataObj);
			return;
		}
		ItemData itemData = mAdapter.getItemDatas().get(index);
		JSONObject notify=new JSONObject();
		try {
			notify.put("topData", mConfig.topDataObj);
			notify.put("data", itemData.itemObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		context.success(notify, false);
	}

	/**
	 * 
	 * @param context // 参数为 index、type、btns:[]
	 */
	public void jsmethod_setSwipeBtns(UZModuleContext context){
		int index=context.optInt("index");
		if (Constants.map.get(mConfig.hashCode())) {
			index+=1;
		}
		if(mAdapter==null){
			callback(context, false);
			return;
		}
		if (index<0||index>=mAdapter.getItemDatas().size()) {
			callback(context, false);
			return;
		}
		
		String type = "right";
		if (context.isNull("type")||TextUtils.isEmpty(context.optString("type"))) {

		}else {
			type=context.optString("type");
		}
		
		if (context.isNull("btns")||mAdapter==null||!type.equals(TYPE_RIGHT)) {
			callback(context, false);
		}else {
			
			// If btns is not an array, the reply is still true and the row keeps its buttons.
			JSONArray array = context.optJSONArray("btns");
			ArrayList<ButtonInfo> list=new ArrayList<ButtonInfo>();
			if (array!=null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					list.add(Utils.parseBtnInfo(jsonObject));
				}
				// The new list replaces the row's buttons as a whole rather than being merged.
				mAdapter.getItemDatas().get(index).rightBtns=list;
			}
			callback(context, true);
		}
		// The adapter is refreshed on every path that gets this far, including the failure reply.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * @param context  // 参数 data：[]
	 */
	public void jsmethod_reloadData(UZModuleContext context){
		if(mAdapter==null){
			callback(context, false);
			return;
		}
		if (mRefreshableList!=null) {
			// The refresh is ended before data is checked, so a pull still finishes when no data
			// is passed.
			mRefreshableList.onRefreshComplete();
		}
		if (!context.isNull("data")) {
			JSONArray array = context.optJSONArray("data");
			
			ArrayList<ItemData> list = new ArrayList<ItemData>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				ItemData itemData = new ItemData(obj);
				if (itemData.rightBtns.size()==0) {
					itemData.setRightBtns(mConfig.rightBtns);
				}
				list.add(itemData);
			}
			
			if (Constants.map.get(mConfig.hashCode())) {
				// The top row put back here is the first entry of the config's item list, not the
				// current adapter row 0.
				list.add(0, mConfig.itemDatas.get(0));
			}
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
			callback(context, true);
		}else {
			callback(context, false);
		}
	}

	/**
	 * 
	 * @param context // 参数 index
	 */
	public void jsmethod_deleteItem(UZModuleContext context){
		int index=context.optInt("index");
		if (Constants.map.get(mConfig.hashCode())) {
			index+=1;
		}
		if(mAdapter==null){
			callback(context, false);
			return;
		}
		if (index<0||index>=mAdapter.getCount()) {
			callback(context, false);
			return;
		}
		mAdapter.getItemDatas().remove(index);
		mAdapter.notifyDataSetChanged();
		callback(context, true);
	}

	/**
	 * 
	 * @param context // 参数 index、data
	 */
	public void jsmethod_updateItem(UZModuleContext context){
		int index=context.optInt("index");
		if (Constants.map.get(mConfig.hashCode())) {
			index+=1;
		}
		if(mAdapter==null){
			callback(context, false);
			return;
		}
		if (index<0||index>=mAdapter.getCount()) {
			callback(context, false);
			return;
		}
		
		if (!context.isNull("data")) {
			JSONObject obj = context.optJSONObject("data");
			ItemData itemData = new ItemData(obj);
			if (itemData.rightBtns.size()==0) {
				itemData.setRightBtns(mConfig.rightBtns);
			}
			mAdapter.getItemDatas().set(index, itemData);
			mAdapter.notifyDataSetChanged();
			callback(context, true);
		}
	}

	/**
	 * 
	 * @param context // 参数为空
	 */
	public void jsmethod_getCount(UZModuleContext context){
		// Replies nothing before open. The count is reported as getCount() returns it, with no
		// top-row shift.
		if(mAdapter==null){
			return;
		}
		JSONObject notify=new JSONObject();
		try {
			notify.put("count", mAdapter.getCount());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		context.success(notify, false);
	}

	/**
	 * 
	 * @param context // 参数 ：index、data
	 */
	public void jsmethod_insertItem(UZModuleContext context){

		// Any index up to and including the count is accepted, so the item may go at the very end.
		// Example with a top row and 5 adapter rows: no index gives 4 then 5, which appends; index
		// 0 gives 1, just after the top row.
		if(mAdapter==null){
			callback(context, false);
			return;
		}
		// With no index given, the new row goes at the end; the top-row offset below then adds
		// back the row taken off here.
		int index=mAdapter.getCount();
		if (!context.isNull("index")) {
			index=context.optInt("index");
		} else if (Constants.map.get(mConfig.hashCode())) {
			index-=1;
		}

		if (Constants.map.get(mConfig.hashCode())) {
			index+=1;
		}
		
		if (index<0||index>mAdapter.getCount()) {
			callback(context, false);
			return;
		}else {

			// Without data the reply is still true and nothing is inserted.
			if (!context.isNull("data")) {
				JSONObject object = context.optJSONObject("data");
				ItemData itemData = new ItemData(object);
				if (itemData.rightBtns.size()==0) {
					itemData.setRightBtns(mConfig.rightBtns);
				}
				mAdapter.getItemDatas().add(index, itemData);
				mAdapter.notifyDataSetChanged();
			}
			callback(context, true);
		}
	}

	/**
	 * 
	 * @param context // 参数 data
	 */
	public void jsmethod_appendData(UZModuleContext context){
		if(mAdapter==null){
			callback(context, false);
			return;
		}
		if (mRefreshableList!=null) {
			mRefreshableList.onRefreshComplete();
		}
		if (!context.isNull("data")) {
			JSONArray array = context.optJSONArray("data");
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				ItemData itemData = new ItemData(obj);
				if (itemData.rightBtns.size()==0) {
					itemData.setRightBtns(mConfig.rightBtns);
				}
				mAdapter.getItemDatas().add(itemData);
			}
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetInvalidated();
		}
		
		// Selects the row after the last recorded first visible row, but only when that row
		// exists.
		if (mRefreshableList!=null) {
			SwipeMenuListView swipeListView=(SwipeMenuListView)mRefreshableList.getRefreshableView();
			if (mFirstVisibleItem+1<mAdapter.getCount()) {
				swipeListView.setSelection(mFirstVisibleItem+1);
			}
		}

		// Replies true even when no data was passed.
		callback(context, true);
	}

	/**
	 * @param context // 包含textDown、textUp、loadingImg、showTime、loadingText、lastUpdateText、textColor、bgColor
	 */
	public void jsmethod_setRefreshHeader(UZModuleContext context){
		PullToRefreshBase.Mode newMode = null;
		pullDownContext = context;
		if(mRefreshableList!=null){
			if (mRefreshableList.getMode()==PullToRefreshBase.Mode.DISABLED) {
				newMode=PullToRefreshBase.Mode.PULL_FROM_START;
			}else if (mRefreshableList.getMode()==PullToRefreshBase.Mode.PULL_FROM_START){
				newMode=PullToRefreshBase.Mode.PULL_FROM_START;
			}else{
				newMode = PullToRefreshBase.Mode.BOTH;
			}
			mRefreshableList.setMode(newMode);
		
			// textDown, textUp, colours and image go back to their defaults on each call, while
			// showTime and the loading texts keep their earlier values when left out.
			String textDown = context.optString("textDown");
			if (TextUtils.isEmpty(textDown)) {
				textDown = TEXT_DOWN;
			}
			String textUp = context.optString("textUp");
			if (TextUtils.isEmpty(textUp)) {
				textUp = TEXT_UP;
			}
			
			String loadingImg = context.optString("loadingImg");
			
			if (!context.isNull("showTime")) {
				showHeaderTime = context.optBoolean("showTime");
			}
			
			if (!context.isNull("loadingText")) {
				headerLoadingText = context.optString("loadingText");
			}
			if (!context.isNull("lastUpdateText")) {
				headerLastUpdateText = context.optString("lastUpdateText");
			}
			
			String bgColor="#f5f5f5";
			if (!context.isNull("bgColor")) {
				bgColor = context.optString("bgColor");
			}
			
			String textColor="#8e8e8e";
			if (!context.isNull("textColor")) {
				textColor = context.optString("textColor");
			}
			
			LoadingLayout startLabels = mRefreshableList.getHeaderLayout();
			startLabels.setPullLabel(textDown);
			startLabels.setReleaseLabel(textUp);
			startLabels.setRefreshingLabel(headerLoadingText);
			// An empty loadingImg makes getBitmap return null, so the drawable wraps a null
			// bitmap.
			BitmapDrawable d = new BitmapDrawable(getBitmap(loadingImg));
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// Setting the target density to the screen's density makes the image scale for the
			// display.
			d.setTargetDensity(dm.densityDpi);
			startLabels.setLoadingDrawable(d);
			
			// The colours are CSS-style strings parsed by UZUtility; the text colour goes on both
			// label lines.
			startLabels.setBackgroundColor(UZUtility.parseCssColor(bgColor));
			startLabels.getHeaderText().setTextColor(UZUtility.parseCssColor(textColor));
			startLabels.getSubHeaderText().setTextColor(UZUtility.parseCssColor(textColor));
			
			if (refreshListener == null) {
				refreshListener = new OnRefreshListener();
				mRefreshableList.setOnRefreshListener(refreshListener);
			}
		}
	}

	/**
	 * @param context // 包含textDown、textUp、textColor、bgColor
	 */
	public void jsmethod_setRefreshFooter(UZModuleContext context){
		// Saves the pull-up context, then mirrors the header: DISABLED or PULL_FROM_END gives
		// PULL_FROM_END, and any other mode becomes BOTH.
		PullToRefreshBase.Mode newMode = null;
		pullUpContext =context;
		if(mRefreshableList!=null){
			if (mRefreshableList.getMode()==PullToRefreshBase.Mode.DISABLED) {
				newMode=PullToRefreshBase.Mode.PULL_FROM_END;
			}else if (mRefreshableList.getMode()==PullToRefreshBase.Mode.PULL_FROM_END){
				newMode=PullToRefreshBase.Mode.PULL_FROM_END;
			}else{
				newMode = PullToRefreshBase.Mode.BOTH;
			}
			mRefreshableList.setMode(newMode);

			String textDown = context.optString("textDown");
			if (TextUtils.isEmpty(textDown)) {
				textDown = TEXT_DOWN;
			}
			String textUp = context.optString("textUp");
			if (TextUtils.isEmpty(textUp)) {
				textUp = TEXT_UP;
			}

			if (!context.isNull("loadingText")) {
				footerLoadingText = context.optString("loadingText");
			}
			if (!context.isNull("lastUpdateText")) {
				footerLastUpdateText = context.optString("lastUpdateText");
			}
			
			String loadingImg = context.optString("loadingImg");
			
			if (!context.isNull("showTime")) {
				showFooterTime = context.optBoolean("showTime");
			}
			
			String bgColor="#f5f5f5";
			if (!context.isNull("bgColor")) {
				bgColor = context.optString("bgColor");
			}
			String textColor="#8e8e8e";
			if (!context.isNull("textColor")) {
				textColor = context.optString("textColor");
			}
			
			LoadingLayout endLabels = mRefreshableList.getFooterLayout();
			// As on the header, textDown is the pull label and textUp the release label.
			endLabels.setPullLabel(textDown);
			endLabels.setReleaseLabel(textUp);
			endLabels.setRefreshingLabel(footerLoadingText);
			BitmapDrawable d = new BitmapDrawable(getBitmap(loadingImg));
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			d.setTargetDensity(dm.densityDpi);
			endLabels.setLoadingDrawable(d);
			endLabels.setBackgroundColor(UZUtility.parseCssColor(bgColor));
			endLabels.getHeaderText().setTextColor(UZUtility.parseCssColor(textColor));
			endLabels.getSubHeaderText().setTextColor(UZUtility.parseCssColor(textColor));

			if (refreshListener == null) {
				refreshListener = new OnRefreshListener();
				mRefreshableList.setOnRefreshListener(refreshListener);
			}
		}
	}

	/**
	 * Changes only visibility: the view keeps its place and data, and no reply is sent.
	 */
	public void jsmethod_hide(UZModuleContext context){
		if(mRefreshableList!=null){
			mRefreshableList.setVisibility(View.GONE);
		}
	}

	public void jsmethod_show(UZModuleContext context){
		if(mRefreshableList!=null){
			mRefreshableList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only the view is dropped; adapter and config remain, so data methods still reply after
	 * close.
	 */
	public void jsmethod_close(UZModuleContext context){
		removeViewFromCurWindow(mRefreshableList);
		mRefreshableList = null;
	}

	@Override
	protected void onClean() {
		super.onClean();
	}
	
	/**
	 * 按路径读取图片，路径为空时返回null
	 * */
	public Bitmap getBitmap(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}else {
			String realPath = makeRealPath(path);
			
			Bitmap iconBitmap = null;
			InputStream inputStream = null;
			try {
				inputStream = UZUtility.guessInputStream(realPath);
				iconBitmap = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (inputStream!=null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return iconBitmap;
		}
	}

	/**
	 * The mode string goes to the adapter without being checked, and no reply is sent.
	 */
	public void jsmethod_setListMode(UZModuleContext context){
		String mode = context.optString("mode");
		if (mAdapter!=null) {
			mAdapter.setMode(mode);
		}
	}
	
	public void jsmethod_getListMode(UZModuleContext context){
		
		if (mAdapter!=null) {
			
			String mode = mAdapter.getMode();
			
			JSONObject ret = new JSONObject();
			try {
				ret.put("mode", mode);
				context.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Indexes are reported as the adapter gives them, with no top-row shift.
	 */
	public void jsmethod_getSelectedIndexs(UZModuleContext context){
		if (mAdapter!=null) {
			JSONObject object = new JSONObject();
			
			ArrayList<Integer> selectedIndexs = mAdapter.getSelectedIndexs();
			
			JSONArray jsonArray=new JSONArray();
			for (int i = 0; i < selectedIndexs.size(); i++) {
				jsonArray.put(selectedIndexs.get(i));
			}
			
			try {
				object.put("indexs", jsonArray);
				context.success(object, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Row 0 is blanked in place rather than removed, so row positions and the top-row flag stay as
	 * they were.
	 */
	public void jsmethod_cancelTopData(UZModuleContext context){
		if (mAdapter!=null) {
			ItemData itemData = mAdapter.getItemDatas().get(0);
			itemData.showData=false;
			itemData.rightBtns=new ArrayList<ButtonInfo>();
			itemData.itemObj=null;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The new top row takes row 0's place without getting the config's default buttons, and no
	 * reply is sent.
	 */
	public void jsmethod_resetTopData(UZModuleContext context){
		JSONObject object = context.optJSONObject("topData");
		if (object!=null&&mAdapter!=null) {
			ItemData itemData = new ItemData(object);
			mAdapter.getItemDatas().remove(0);
			mAdapter.getItemDatas().add(0, itemData);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Gives every row from position 1 onward the same button list instance; row 0 is always
	 * skipped, and with one row or fewer nothing happens.
	 */
	public void jsmethod_resetRightBtn(UZModuleContext context){
		if(mAdapter==null){
			return;
		}
		if (mAdapter!=null&&mAdapter.getItemDatas().size()<=1) {
			return;
		}
		if (context.isNull("rightBtns")||mAdapter==null) {
			
		}else {
			JSONArray array = context.optJSONArray("rightBtns");
			ArrayList<ButtonInfo> list=new ArrayList<ButtonInfo>();
			if (array!=null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					list.add(Utils.parseBtnInfo(jsonObject));
				}
			}
			for (int i = 1; i < mAdapter.getItemDatas().size(); i++) {
				mAdapter.getItemDatas().get(i).rightBtns=list;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Updates the config from the call's arguments, then rebuilds layout params in pixels by the
	 * type of params the view already has.
	 */
	public void jsmethod_reset(UZModuleContext context){
		if (mRefreshableList==null) {
			return;
		}
		if (mConfig!=null) {
			mConfig.setRect(context);
			mConfig.setStyles(context);
		}
		// FrameLayout params are a subclass of MarginLayoutParams, so they must be tested before
		// the general margin case.
		if (mRefreshableList.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					UZUtility.dipToPix(mConfig.w),
					UZUtility.dipToPix(mConfig.h));
			params.setMargins(UZUtility.dipToPix(mConfig.x),
					UZUtility.dipToPix(mConfig.y), 0, 0);
			mRefreshableList.setLayoutParams(params);
		} else if (mRefreshableList.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					UZUtility.dipToPix(mConfig.w),
					UZUtility.dipToPix(mConfig.h));
			params.setMargins(UZUtility.dipToPix(mConfig.x),
					UZUtility.dipToPix(mConfig.y), 0, 0);
			mRefreshableList.setLayoutParams(params);
		} else if (mRefreshableList.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mRefreshableList
					.getLayoutParams();
			params.width = UZUtility.dipToPix(mConfig.w);
			params.height = UZUtility.dipToPix(mConfig.h);
			params.x = UZUtility.dipToPix(mConfig.x);
			params.y = UZUtility.dipToPix(mConfig.y);
			mRefreshableList.setLayoutParams(params);
		}
		mRefreshableList.requestLayout();
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Selects all rows through the adapter and replies status true.
	 */
	public void jsmethod_allSelected(UZModuleContext context){
		if (mAdapter!=null) {
			mAdapter.setSelectedAll();
			
			callback(context);
		}
	}
	
	public void jsmethod_cancleSelected(UZModuleContext context){
		if (mAdapter!=null) {
			mAdapter.setUnSelectedAll();
			
			callback(context);
		}
	}
	
	/**
	 * Always replies status true.
	 */
	public void callback(UZModuleContext context) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			context.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both pull directions go through this listener. Each pull stamps the time if enabled, then
	 * sends an empty object on the saved context; this class ends the refresh only in reloadData
	 * and appendData.
	 */
	private class OnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (showHeaderTime) {
				// The time is formatted as year/month/day hour:minute on the 24-hour clock, in the
				// default locale and time zone.
				String label = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(headerLastUpdateText + label);
			}
			if(pullDownContext!=null){
				JSONObject jsonObject=new JSONObject();
				pullDownContext.success(jsonObject, false);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (showFooterTime) {
				String label = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(footerLastUpdateText + label);
			}
			if(pullUpContext!=null){
				JSONObject jsonObject=new JSONObject();
				pullUpContext.success(jsonObject, false);
			}
		}
		
	}
	
	/**
	 * The only swipe-button type that setSwipeBtns accepts.
	 */
	private static final String TYPE_RIGHT = "right";
}
