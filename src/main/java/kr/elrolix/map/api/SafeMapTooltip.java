/*
 * Shows a floating tooltip bubble anchored to a map coordinate and keeps it above that point as
 * the map moves. Callers set the title, detail, image and accessory flag, then call a show method.
 * The show method copies those values into a one-item list, fills a ListView inside a nine-patch
 * background, sizes it from measured text and places the view over the projected screen point.
 * GLView drives the tooltip through TooltipEventManager: it asks whether a tooltip is floating,
 * requests repositioning, starts a short repositioning burst or hides it. The burst is a Timer
 * that posts messages to a Handler, so setMove runs on the Handler's thread, and a delayed message
 * ends the burst after 500 ms.
 */
package kr.elrolix.map.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrevik.libvworld.map.GLView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.elrolix.map.util.EtcUtils;
import kr.elrolix.map.util.NinePatchTool;

/**
 * Adds itself to the map view's tooltip layout on construction. Its child views are built in
 * onAttachedToWindow, so the show methods need the view to be attached first.
 */
public class SafeMapTooltip extends LinearLayout
{
	private Context _context;
	private LinearLayout _tooltipLayout;
	private ListView _tooltipListView;
	/**
	 * Map coordinate the bubble follows; setCrdnt sets it, and each setMove projects it to screen
	 * space.
	 */
	private SafeMapVec3Value _floatingLocation;
	/**
	 * Vertical gap in pixels between the projected point and the bubble's bottom edge. It is 60 by
	 * default and is replaced by the point's icon height when shown for a SafeMapPoint.
	 */
	private float _iconHeight;
	
	private String _titleText;
	private String _detailText;
	private Bitmap _imageIcon;
	private boolean _showAccessory;
	private SafeMapObject _targetObject;
	private SafeMapVec3Value _targetCrdnt;
	private onTooltipAccessoryClickEventListener mTooltipAccessoryClickEventListener;
	
	/**
	 * Copy of the setter values taken at show time. The adapter renders row content from it, so
	 * later setter calls only take effect on the next show.
	 */
	class TooltipItem {
		String titleText;
		String detailText;
		Bitmap imageIcon;
		boolean showAccessory;
	}
	
	/**
	 * Set once a non-empty detail text is given. It switches to the two-line layout, with larger
	 * width caps, a 45dp list height and a 25dp icon.
	 */
	private boolean _isTooltipType = false;
	/**
	 * Static, so every tooltip instance shares it; GLView reads it through isShow.
	 */
	private static boolean _isFloatingTooltip = false;
	
	private Timer timer;
	/**
	 * Handler message codes: TIMER_CANCEL ends a repositioning burst, and SET_MOVE repositions
	 * once.
	 */
	private final int TIMER_CANCEL = 1;
	private final int SET_MOVE = 2;

	public void setTooltipAccessoryClickEventListener(
			onTooltipAccessoryClickEventListener tooltipAccessoryClickEventListener) {
		mTooltipAccessoryClickEventListener = tooltipAccessoryClickEventListener;
	}

	private ArrayList<TooltipItem> arrayTooltipItem;
	
	public SafeMapTooltip(Context context)
	{
		super(context);
		_context = context;
		initValue();
		// Requires SafeMap3DAPI's map view to exist already; attaching to its tooltip layout is
		// what triggers onAttachedToWindow.
		SafeMap3DAPI.getInstn().getMapView()._tooltipLayout.addView(this);
		// The manager's constructor registers it with GLView as the tooltip event listener.
		eventManager = new TooltipEventManager();
	}
	
	private TooltipEventManager eventManager;
	
	/**
	 * Resets the content values and flags to their defaults; onHide calls it as well.
	 */
	private void initValue() {
		_iconHeight = 60f;
		_titleText = null;
		_detailText = null;
		_imageIcon = null;
		_showAccessory = false;
		_targetObject = null;
		_targetCrdnt = null;
		_isTooltipType = false;
		// Because the field is static, clearing it here also makes isShow report false for every
		// instance.
		_isFloatingTooltip = false;
	}
	
	@Override
	protected void onAttachedToWindow() {
		// _tooltipLayout and _tooltipListView stay null until the view is attached, and setCrdnt,
		// setAdapter and setMove all use them.
		_tooltipLayout = new LinearLayout(_context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		_tooltipLayout.setLayoutParams(params);
		_tooltipLayout.setBackground(getBackgroundImage());
		_tooltipLayout.setOrientation(LinearLayout.VERTICAL);
		// Padding is in raw pixels, not dp, and the bottom edge gets the largest share.
		_tooltipLayout.setPadding(5, 5, 5, 20);
		
		_tooltipListView = new ListView(_context);
		LinearLayout.LayoutParams listview_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		listview_params.gravity = Gravity.CENTER_VERTICAL;
		_tooltipListView.setLayoutParams(listview_params);
		// A zero divider height keeps the divider from being drawn between rows.
		_tooltipListView.setDividerHeight(0);
		_tooltipListView.setDivider(new ColorDrawable(Color.rgb(255, 255, 255)));
		_tooltipListView.setVerticalScrollBarEnabled(false);
		
		_tooltipLayout.addView(_tooltipListView);
		addView(_tooltipLayout);
		
		// Tapping the row hides the bubble and clears the floating flag, but unlike onHide it
		// keeps the content values.
		_tooltipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setVisibility(View.GONE);
				_isFloatingTooltip = false;
			}
		});
		
		// Starts hidden; a show method makes it visible.
		setVisibility(View.GONE);
		_isFloatingTooltip = false;
		
		super.onAttachedToWindow();
	}
	
	/**
	 * Loads the bubble background from class-loader resources through NinePatchTool. The bitmap's
	 * nine-patch chunk is passed to NinePatch so the image stretches by its nine-patch regions.
	 */
	private NinePatchDrawable getBackgroundImage() {
		ClassLoader cl = _context.getClass().getClassLoader();
		URL imageUrl = cl.getResource("kr/elrolix/map/drawable/tooltip.9.png");
		InputStream is = null;
		Bitmap bmp = null;
		try
		{
			is = imageUrl.openStream();
			bmp = NinePatchTool.decodeFromStream(is);
			is.close();
		}
		catch (Exception e)
		{
			System.out.println("tooltip background ninepatch is exception");
		}
		byte[] chunk = bmp.getNinePatchChunk();
		NinePatch np = new NinePatch(bmp, chunk, null);
		NinePatchDrawable nd = new NinePatchDrawable(np);
		return nd;
	}
	
	public String getTitleText() {
		
		return _titleText;
	}

	/**
	 * Null or empty input is ignored and the previous title stays, so this setter cannot clear a
	 * title.
	 */
	public void setTitleText(String titleText) {
		if (titleText != null && !"".equals(titleText)) {
			_titleText = titleText;
		}
	}

	public String getDetailText() {
		return _detailText;
	}

	/**
	 * A non-empty detail also turns on the two-line layout, and only initValue turns it off again.
	 */
	public void setDetailText(String detailText) {
		if (detailText != null && !"".equals(detailText)) {
			_detailText = detailText;
			_isTooltipType = true;
		}
	}

	public Bitmap getImage() {
		return _imageIcon;
	}

	/**
	 * A null bitmap is ignored and the previous image stays.
	 */
	public void setImage(Bitmap imageIcon) {
		if (imageIcon != null) {
			this._imageIcon = imageIcon;
		}
	}

	public boolean getShowAccessory() {
		return _showAccessory;
	}

	public void setShowAccessory(boolean showAccessory) {
		_showAccessory = showAccessory;
	}

	public SafeMapObject getTargetObject() {
		return _targetObject;
	}

	public SafeMapVec3Value getTargetCrdnt() {
		return _targetCrdnt;
	}

	/**
	 * Copies the current setter values into a new one-item list, so the content shown is fixed at
	 * this call.
	 */
	public boolean showTooltipWithCrdnt(SafeMapVec3Value crdnt) {
		if (crdnt != null) {
			_targetCrdnt = crdnt;
			
			TooltipItem item = new TooltipItem();
			item.titleText = _titleText;
			item.detailText = _detailText;
			item.imageIcon = _imageIcon;
			item.showAccessory = _showAccessory;
			arrayTooltipItem = new ArrayList<TooltipItem>();
			arrayTooltipItem.add(item);
		}
		// With no coordinate yet, or none since a hide, there is nothing to show.
		if (_targetCrdnt == null || arrayTooltipItem == null)
			return false;
		
		TooltipAdapter adapter = new TooltipAdapter(arrayTooltipItem);
		
		// setCrdnt must run first: it stores the location that setAdapter's closing setMove
		// projects. It also registers the listener that repositions once the new size has been
		// laid out.
		setCrdnt(_targetCrdnt);
		setAdapter(adapter);
		setVisibility(View.VISIBLE);
		_isFloatingTooltip = true;
		return true;
	}

	/**
	 * Only a SafeMapPoint supplies a coordinate and icon height. For any other object the target
	 * is stored, but the previous coordinate and items are shown again; if there are none, the
	 * call returns false.
	 */
	public boolean showTooltipWithObject(SafeMapObject object) {
		_targetObject = object;
		
		if (object instanceof SafeMapPoint) {
			_targetCrdnt = ((SafeMapPoint) object).getCrdnt();
			_iconHeight = ((SafeMapPoint) object).getIconHeight();
			
			TooltipItem item = new TooltipItem();
			item.titleText = _titleText;
			item.detailText = _detailText;
			item.imageIcon = _imageIcon;
			item.showAccessory = _showAccessory;
			arrayTooltipItem = new ArrayList<TooltipItem>();
			arrayTooltipItem.add(item);
		}
		if (_targetCrdnt == null || arrayTooltipItem == null)
			return false;
		
		TooltipAdapter adapter = new TooltipAdapter(arrayTooltipItem);
		
		setCrdnt(_targetCrdnt);
		setAdapter(adapter);
		setVisibility(View.VISIBLE);
		_isFloatingTooltip = true;
		return true;
	}
	
	/**
	 * Width and height are known only after a layout pass, so a global-layout listener calls
	 * setMove after each layout.
	 */
	private void setCrdnt(SafeMapVec3Value crdnt) {
		_floatingLocation = crdnt;
		
		ViewTreeObserver viewTreeObserver = _tooltipLayout.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				setMove();
			}
		});
	}
	
	/**
	 * Chooses the maximum list width in pixels: 250dp with both detail and accessory, 200dp with
	 * only one of them, 150dp with neither. It also writes that width into params, which
	 * setAdapter then overwrites.
	 */
	private int getBaseLayoutWidth(LinearLayout.LayoutParams params) {
		if (_isTooltipType) {
			if (_showAccessory) {
				params.width = (int)EtcUtils.convertDpToPixel(250, _context);
			}
			else {
				params.width = (int)EtcUtils.convertDpToPixel(200, _context);
			}
		}
		else {
			if (_showAccessory) {
				params.width = (int)EtcUtils.convertDpToPixel(200, _context);
			}
			else {
				params.width = (int)EtcUtils.convertDpToPixel(150, _context);
			}
		}
		
		return params.width;
	}
	
	/**
	 * Measures the title with a throwaway TextView styled like the row title (12sp, fake bold) so
	 * the paint metrics match. It adds 20dp, plus 36dp for icon and accessory, 20dp for icon only
	 * or 16dp for accessory only. Example at density 2, with text measuring 100px plus icon and
	 * accessory: 100 + 40 + 72 = 212px.
	 */
	private int getTitleViewWidth() {
		TextView mTvSize = new TextView(_context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)EtcUtils.convertDpToPixel(20, _context));
		param.gravity = Gravity.CENTER_VERTICAL;
		mTvSize.setLayoutParams(param);
		mTvSize.setEllipsize(TextUtils.TruncateAt.END);
		mTvSize.setPadding((int)EtcUtils.convertDpToPixel(5, _context), 5, (int)EtcUtils.convertDpToPixel(5, _context), 0);
		mTvSize.setSingleLine(true);
		mTvSize.setTextColor(Color.rgb(0,0,0));
		mTvSize.setTextSize(12);
		mTvSize.setPaintFlags(mTvSize.getPaintFlags() | TextPaint.FAKE_BOLD_TEXT_FLAG);
		
		int width = (int) mTvSize.getPaint().measureText(_titleText != null ? _titleText : "");
		width += (int)EtcUtils.convertDpToPixel(20, _context);
		if (_imageIcon != null || _showAccessory) {
			if (_imageIcon != null && _showAccessory) {
				width += (int)EtcUtils.convertDpToPixel(36, _context);
			} else if (_imageIcon != null && !_showAccessory) {
				width += (int)EtcUtils.convertDpToPixel(20, _context);
			} else if (_imageIcon == null && _showAccessory) {
				width += (int)EtcUtils.convertDpToPixel(16, _context);
			}
		}
		
		return width;
	}
	
	/**
	 * Same scheme for the 10sp detail line, using 41dp and 25dp for the icon cases. It is called
	 * only when _isTooltipType is set, and that flag is set only together with a non-empty
	 * _detailText.
	 */
	private int getDetailViewWidth() {
		TextView mTvSize = new TextView(_context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)EtcUtils.convertDpToPixel(20, _context));
		mTvSize.setLayoutParams(param);
		mTvSize.setEllipsize(TextUtils.TruncateAt.END);
		mTvSize.setPadding((int)EtcUtils.convertDpToPixel(5, _context), 5, (int)EtcUtils.convertDpToPixel(5, _context), 0);
		mTvSize.setSingleLine(true);
		mTvSize.setTextColor(Color.rgb(51,51,51));
		mTvSize.setTextSize(10);
		
		int width = (int) mTvSize.getPaint().measureText(_detailText);
		width += (int)EtcUtils.convertDpToPixel(20, _context);
		if (_imageIcon != null || _showAccessory) {
			if (_imageIcon != null && _showAccessory) {
				width += (int)EtcUtils.convertDpToPixel(41, _context);	
			} else if (_imageIcon != null && !_showAccessory) {
				width += (int)EtcUtils.convertDpToPixel(25, _context);
			} else if (_imageIcon == null && _showAccessory) {
				width += (int)EtcUtils.convertDpToPixel(16, _context);
			}
		}
		
		return width;
	}
	
	private void setAdapter(TooltipAdapter adapter) {
		_tooltipListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)_tooltipListView.getLayoutParams();
		int maxWidth = getBaseLayoutWidth(params);
		if (_isTooltipType) {
			int titleWidth = getTitleViewWidth();
			int detailWidth = getDetailViewWidth();
			// Takes the detail width when it is larger; otherwise it takes the title width plus
			// 5dp.
			int width = detailWidth > titleWidth ? detailWidth : titleWidth + (int)EtcUtils.convertDpToPixel(5, _context);
			
			// Fixed list heights: 45dp for title and detail, 28dp for title only, with ceil
			// rounding fractional pixels up.
			params.height = (int) Math.ceil(EtcUtils.convertDpToPixel(45, _context));
			// Clamps to the cap. With a cap of 400px (200dp at density 2), a measured 300px stays
			// 300 and a measured 500px becomes 400.
			params.width = width > maxWidth ? maxWidth : width;
		}
		else {
			int titleWidth = getTitleViewWidth();
			params.height = (int) Math.ceil(EtcUtils.convertDpToPixel(28, _context));
			params.width = titleWidth > maxWidth ? maxWidth : titleWidth;
		}
		_tooltipListView.setClickable(false);
		_tooltipListView.setSelector(android.R.color.transparent);
		_tooltipListView.setLayoutParams(params);
		
		// Positions the bubble right away using its current size; the layout listener corrects the
		// position once the new size is laid out.
		setMove();
	}
	
	/**
	 * Projects the map coordinate to screen pixels and centers the bubble horizontally above the
	 * point, raised by _iconHeight. Example: a point at (400, 300), a 200x80 bubble and icon
	 * height 60 give x = 300 and y = 160. A null projection leaves the position unchanged.
	 */
	private void setMove() {
		SafeMapVec2Value vec2 = SafeMap3DAPI.getInstn().getCrdntCnvr().scrinPointFromMapCrdnt(_floatingLocation);
		if (vec2 != null) {
			this.setX((int)vec2.getX() - (_tooltipLayout.getWidth() / 2));
			this.setY(((int)vec2.getY() - _tooltipLayout.getHeight()) - _iconHeight);
		}
	}
	
	/**
	 * Runs only while the tooltip is visible. Restarting cancels the running timer and its pending
	 * cancel message, so the 500 ms window starts over from this call.
	 */
	private void startMoveTimer() {
		if (SafeMapTooltip.this.getVisibility() == View.VISIBLE) {
			if (timer != null) {
				timer.cancel();
				timer = null;
				mActionHandler.removeMessages(TIMER_CANCEL);
			}
			
			timer = new Timer();
			// Fires every 1 ms starting now. Each run only posts SET_MOVE, so setMove runs on the
			// Handler's thread rather than the Timer thread.
			timer.schedule(new UpdateTimeTask(), 0, 1);    
			mActionHandler.sendEmptyMessageDelayed(TIMER_CANCEL, 500);
		}
	}
	
	/**
	 * Passes GLView's tooltip callbacks on to this tooltip. Each callback ignores any key other
	 * than the one string it compares against.
	 */
	class TooltipEventManager implements GLView.onTooltipEventListener {

		/**
		 * Registers this manager through GLView's static setter at construction.
		 */
		private TooltipEventManager() {
	        GLView.setTooltipEventListener(this);
	    }
		
		@Override
		public boolean isShow(String key) {
			if(!key.equals("EGIS_XDWORLD")) {
				return false;
			}
			
			return _isFloatingTooltip;
		}

		@Override
		public void onStartMoveTimer(String key) {
			if(!key.equals("EGIS_XDWORLD")) {
				return;
			}
	        startMoveTimer();
	    }
		
		@Override
		public void onMove(String key) {
			if(!key.equals("EGIS_XDWORLD")) {
				return;
			}
			setMove();
		}
		
		@Override 
		public void onHide(String key) {
			if(!key.equals("EGIS_XDWORLD")) {
				return;
			}
			SafeMapTooltip.this.setVisibility(View.GONE);
			// Clears content, flags and _targetCrdnt, so a later show with a null coordinate
			// returns false.
			initValue();
		}
	}
	
	//timer
	class UpdateTimeTask extends TimerTask {
        public void run() {
        	mActionHandler.sendEmptyMessage(SET_MOVE);
        } 
   }
	
	@SuppressLint("HandlerLeak")
	private Handler mActionHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == TIMER_CANCEL){
				// Ends the repositioning burst that startMoveTimer began.
				timer.cancel();
				timer = null;
			}else if(msg.what == SET_MOVE) {
				setMove();
			}
		}
	};
	
	
	/**
	 * Adapter over the copied item list. Row layout rules read the tooltip's current fields, while
	 * row content reads the item.
	 */
	class TooltipAdapter extends BaseAdapter {
		private ArrayList<TooltipItem> mTooltipData;
		
		private RelativeLayout mTooltipItemLayout;
		private ImageView mTooltipItemIcon;
		private TextView mTooltipItemTitleText;
		private TextView mTooltipItemDetailText;
		private ImageView mTooltipItemAccessoryButton;
		
		public TooltipAdapter(ArrayList<TooltipItem> array) {
			mTooltipData = array;
		}
		
		@Override
		public int getCount() {
			return mTooltipData.size();
		}

		@Override
		public Object getItem(int position) {
			return mTooltipData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group)
		{
			// Builds a new row on every call and never reuses convertView.
			LinearLayout mTooltipItem = new LinearLayout(_context);
			
			if (_imageIcon == null && !_showAccessory && !_isTooltipType) {
				mTooltipItem.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			
			// imageview appears first, textview appears next
			
			mTooltipItemLayout = new RelativeLayout(_context);
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
			mTooltipItemLayout.setLayoutParams(layout_params);
			mTooltipItemLayout.setPadding(
					(int)EtcUtils.convertDpToPixel(5, _context), 
					0, 
					(int)EtcUtils.convertDpToPixel(5, _context), 
					0);
			
			mTooltipItemIcon = new ImageView(_context);
			// Ids 1 (icon), 2 (text column) and 3 (accessory) are the ids the RIGHT_OF and LEFT_OF
			// rules below refer to.
			mTooltipItemIcon.setId(1);
			RelativeLayout.LayoutParams icon_params = null;
			if (_isTooltipType) {
				icon_params = new RelativeLayout.LayoutParams(
						(int)EtcUtils.convertDpToPixel(25, _context), 
						(int)EtcUtils.convertDpToPixel(25, _context));
			}
			else {
				icon_params = new RelativeLayout.LayoutParams(
						(int)EtcUtils.convertDpToPixel(20, _context), 
						(int)EtcUtils.convertDpToPixel(20, _context));
			}
			icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
			icon_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mTooltipItemIcon.setLayoutParams(icon_params);
			mTooltipItemIcon.setScaleType(ScaleType.CENTER_INSIDE);
			
			mTooltipItemAccessoryButton = new ImageView(_context);
			mTooltipItemAccessoryButton.setId(3);
			RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams(
					(int)EtcUtils.convertDpToPixel(16, _context), 
					(int)EtcUtils.convertDpToPixel(28, _context));
			btn_params.addRule(RelativeLayout.CENTER_VERTICAL);
			btn_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mTooltipItemAccessoryButton.setLayoutParams(btn_params);
			mTooltipItemAccessoryButton.setImageBitmap(getAccessoryButtonImage());
			mTooltipItemAccessoryButton.setScaleType(ScaleType.CENTER_INSIDE);
			
			if (_showAccessory) {
				mTooltipItemAccessoryButton.setVisibility(View.VISIBLE);
			}
			else {
				mTooltipItemAccessoryButton.setVisibility(View.GONE);
			}
			
			LinearLayout mTooltipTextLayout = new LinearLayout(_context);
			mTooltipTextLayout.setId(2);
			RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Text placement: centered when there is no icon and no accessory, between icon and
			// accessory when both exist, and otherwise left of the accessory or right of the icon.
			if ((_imageIcon == null && !_showAccessory) 
					|| (_imageIcon == null && !_showAccessory && !_isTooltipType)) {
				text_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else if (_imageIcon == null && _showAccessory) {
				text_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				text_params.addRule(RelativeLayout.LEFT_OF, 3);
			} else if (_imageIcon != null && _showAccessory) {
				text_params.addRule(RelativeLayout.RIGHT_OF, 1);
				text_params.addRule(RelativeLayout.LEFT_OF, 3);
			} else if (_imageIcon != null && !_showAccessory) {
				text_params.addRule(RelativeLayout.RIGHT_OF, 1);
			}
			// Raw pixels, not dp.
			text_params.topMargin = 10;
			mTooltipTextLayout.setLayoutParams(text_params);
			mTooltipTextLayout.setOrientation(LinearLayout.VERTICAL);
			
			mTooltipItemTitleText = new TextView(_context);
			LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)EtcUtils.convertDpToPixel(20, _context));
			title_params.gravity = Gravity.CENTER_VERTICAL;
			mTooltipItemTitleText.setLayoutParams(title_params);
			mTooltipItemTitleText.setEllipsize(TextUtils.TruncateAt.END);
			mTooltipItemTitleText.setPadding(
					(int)EtcUtils.convertDpToPixel(5, _context), 
					3, 
					(int)EtcUtils.convertDpToPixel(5, _context), 
					0);
			mTooltipItemTitleText.setSingleLine(true);
			mTooltipItemTitleText.setTextColor(Color.rgb(0,0,0));
			mTooltipItemTitleText.setTextSize(12);
			mTooltipItemTitleText.setPaintFlags(mTooltipItemTitleText.getPaintFlags() | TextPaint.FAKE_BOLD_TEXT_FLAG);
			
			mTooltipItemDetailText = new TextView(_context);
			LinearLayout.LayoutParams detail_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)EtcUtils.convertDpToPixel(20, _context));
			mTooltipItemDetailText.setLayoutParams(detail_params);
			mTooltipItemDetailText.setEllipsize(TextUtils.TruncateAt.END);
			mTooltipItemDetailText.setPadding(
					(int)EtcUtils.convertDpToPixel(5, _context), 
					5, 
					(int)EtcUtils.convertDpToPixel(5, _context), 
					0);
			mTooltipItemDetailText.setSingleLine(true);
			mTooltipItemDetailText.setTextColor(Color.rgb(51,51,51));
			mTooltipItemDetailText.setTextSize(10);
			// Hidden by default and added to the text column only in the two-line layout; it is
			// made visible below when the item has detail text.
			mTooltipItemDetailText.setVisibility(View.GONE);
			
			mTooltipTextLayout.addView(mTooltipItemTitleText);
			if (_isTooltipType) {
				mTooltipTextLayout.addView(mTooltipItemDetailText);
			}
			
			mTooltipItemLayout.addView(mTooltipItemIcon);
			mTooltipItemLayout.addView(mTooltipItemAccessoryButton);
			mTooltipItemLayout.addView(mTooltipTextLayout);
			
			mTooltipItem.addView(mTooltipItemLayout);
			convertView = mTooltipItem;
			
			if (mTooltipData.get(position).imageIcon != null) {
				mTooltipItemIcon.setVisibility(View.VISIBLE);
				mTooltipItemIcon.setImageBitmap(mTooltipData.get(position).imageIcon);
			} else {
				mTooltipItemIcon.setVisibility(View.GONE);
			}
			
			if (mTooltipData.get(position).titleText != null) {
				mTooltipItemTitleText.setVisibility(View.VISIBLE);
				mTooltipItemTitleText.setText(mTooltipData.get(position).titleText);
			} else {
				mTooltipItemTitleText.setVisibility(View.GONE);
			}
			
			if (mTooltipData.get(position).detailText != null) {
				mTooltipItemDetailText.setVisibility(View.VISIBLE);
				mTooltipItemDetailText.setText(mTooltipData.get(position).detailText);
			} else {
				mTooltipItemDetailText.setVisibility(View.GONE);
			}
			
			mTooltipItemAccessoryButton.setOnClickListener(onClickListener);
			
			return convertView;
		}
		
		/**
		 * Decodes the accessory image from class-loader resources on every call, so each getView
		 * loads it again. It returns null if loading throws.
		 */
		private Bitmap getAccessoryButtonImage() {
			ClassLoader cl = _context.getClass().getClassLoader();
			URL imageUrl = cl.getResource("kr/elrolix/map/drawable/spread.png");
			InputStream is = null;
			Bitmap bmp = null;
			try
			{
				is = imageUrl.openStream();
				bmp = BitmapFactory.decodeStream(is);
				is.close();
			}
			catch (Exception e)
			{
				System.out.println("tooltip accessory button exception");
			}
			return bmp;
		}
		
		private OnClickListener onClickListener = new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Passes the tooltip itself as the sender, and does nothing when no listener is
				// set.
				if(mTooltipAccessoryClickEventListener != null) mTooltipAccessoryClickEventListener.onTooltipAccessoryClickEvent(SafeMapTooltip.this);
			}
			
		};
	}
	
	/**
	 * Callback for taps on the accessory image in a tooltip row.
	 */
	public interface onTooltipAccessoryClickEventListener {
		public abstract void onTooltipAccessoryClickEvent(SafeMapTooltip sender);
	}
}
